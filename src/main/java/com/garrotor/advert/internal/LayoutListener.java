/*
 * On each global layout pass of the view tree, notifies a LayoutWatcher; whenever the watcher
 * calls back onChanged, the ad view is fetched from a weak reference and its MRAID controller is
 * asked to refresh its position, doing nothing if the view is gone or has no controller.
 */
package com.garrotor.advert.internal;

import android.view.ViewTreeObserver;

import com.garrotor.advert.AdView;

import java.lang.ref.WeakReference;

public class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final LayoutWatcher watcher;

    public LayoutListener(final AdView view) {
        final WeakReference<AdView> viewRef = new WeakReference<>(view);
        watcher = new LayoutWatcher(view) {
            @Override
            protected void onChanged() {
                AdView adView = viewRef.get();
                if (adView == null) {
                    return;
                }
                MraidController mraidBridge = adView.getMraidBridge();

                if (mraidBridge != null) {
                    mraidBridge.refreshPosition();
                }
            }
        };
    }

    @Override
    public void onGlobalLayout() {
        watcher.notifyChanged();
    }
}
