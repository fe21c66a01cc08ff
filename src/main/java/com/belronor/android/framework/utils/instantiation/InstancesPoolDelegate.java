package com.belronor.android.framework.utils.instantiation;

/**
 * Makes and cleans the instances of one pool.
 */
public interface InstancesPoolDelegate<T> {
    T createInstance();

    String getInstancesPoolName();

    /** Called when an instance comes back, so the next taker gets it as new. */
    void restoreInstanceInitialState(T instance);
}
