package com.garrotor.advert;

import androidx.annotation.Nullable;

import com.garrotor.advert.vrvtypes.ResizeBounds;

import java.lang.ref.WeakReference;

/**
 * A class that provides a relevant callback method
 * for an ongoing request
 */
public class CompletionHandler {
    /**
     * Holds the AdView weakly so a pending resize does not keep the view alive.
     */
    private final boolean animated;
    private final ResizeBounds resizeBounds;
    private final String requestId;
    private final WeakReference<AdView> viewRef;

    /**
     * Reports the result of a resize request back to the
     * {@link com.garrotor.advert.AdView}, if it still exists.
     *
     * @param success true if resize request was performed successfully,
     *                false otherwise
     * @param bounds  actual state of the view<br/>
     *                NOTE: in some cases resize operation succeeds, yet reported
     *                bounds does not equal to bounds requested.
     */
    public void complete(boolean success, @Nullable ResizeBounds bounds) {
        // If the view has already been collected, the result is dropped silently.
        if (viewRef != null) {
            AdView view = viewRef.get();
            if (view != null) {
                // Passes both the reported bounds and the bounds first requested, since the two
                // can differ even on success.
                view.onResizeResult(requestId, success, bounds, resizeBounds, animated);
            }
        }
    }

    CompletionHandler(String requestId, AdView view, ResizeBounds resizeBounds, boolean animated) {
        this.requestId = requestId;
        this.viewRef = new WeakReference<>(view);
        this.resizeBounds = resizeBounds;
        this.animated = animated;
    }
}
