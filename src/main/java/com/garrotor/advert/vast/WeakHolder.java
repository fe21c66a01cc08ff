/*
 * Base class holding its value only through a weak reference for subclasses.
 */
package com.garrotor.advert.vast;

import java.lang.ref.WeakReference;

public abstract class WeakHolder<T> {

    protected WeakReference<T> referent;

    public WeakHolder(T value)
    {
         referent = new WeakReference<>(value);
    }
}
