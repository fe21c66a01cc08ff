package com.belronor.android.framework.utils.instantiation;

import java.util.ArrayDeque;

/**
 * Makes instances pools.
 */
public final class InstancesPoolFactory {
    private InstancesPoolFactory() {
    }

    public static <T> InstancesPool<T> createInstancesPool(int size, InstancesPoolDelegate<T> delegate) {
        return new SimpleInstancesPool<>(size, delegate);
    }

    private static final class SimpleInstancesPool<T> implements InstancesPool<T> {
        private final int mSize;
        private final InstancesPoolDelegate<T> mDelegate;
        private final ArrayDeque<T> mFree = new ArrayDeque<>();

        SimpleInstancesPool(int size, InstancesPoolDelegate<T> delegate) {
            mSize = size;
            mDelegate = delegate;
        }

        @Override
        public synchronized T takeInstance() {
            T instance = mFree.poll();
            return instance != null ? instance : mDelegate.createInstance();
        }

        @Override
        public synchronized void notifyInstanceNotInUse(T instance) {
            if (instance == null || mFree.size() >= mSize) {
                return;
            }
            mDelegate.restoreInstanceInitialState(instance);
            mFree.push(instance);
        }
    }
}
