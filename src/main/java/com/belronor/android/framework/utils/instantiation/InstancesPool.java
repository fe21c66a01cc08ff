package com.belronor.android.framework.utils.instantiation;

/**
 * Reusable instances of one kind, for drawing code that must not allocate on every frame.
 */
public interface InstancesPool<T> {
    /** A free instance, made by the delegate when none is free. */
    T takeInstance();

    /** Gives the instance back; beyond the pool size it is dropped. */
    void notifyInstanceNotInUse(T instance);
}
