package com.belronor.android.framework.utils;

/**
 * A mutable holder, for values that anonymous listeners set and read.
 */
public class TypedWrapper<T> {
    public T value;
}
