package com.garrotor.advert.internal;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Watches a view's place on screen, size and visibility; calls onChanged when one of them differs
 * from the last notifyChanged.
 */
public abstract class LayoutWatcher {

    private final WeakReference<View> viewRef;
    private final int[] lastLocation = new int[]{Integer.MIN_VALUE, Integer.MIN_VALUE};
    private int lastWidth = -1;
    private int lastHeight = -1;
    private int lastVisibility = -1;

    protected LayoutWatcher(View view) {
        viewRef = new WeakReference<>(view);
    }

    protected abstract void onChanged();

    public void notifyChanged() {
        View view = viewRef.get();
        if (view == null) {
            return;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int width = view.getWidth();
        int height = view.getHeight();
        int visibility = view.getVisibility();
        if (location[0] != lastLocation[0] || location[1] != lastLocation[1] || width != lastWidth
                || height != lastHeight || visibility != lastVisibility) {
            lastLocation[0] = location[0];
            lastLocation[1] = location[1];
            lastWidth = width;
            lastHeight = height;
            lastVisibility = visibility;
            onChanged();
        }
    }
}
