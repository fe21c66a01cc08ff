package com.garrotor.advert;

import com.garrotor.advert.vrvtypes.ResizeBounds;

/**
 * Asked by an ad for new bounds; answers through the CompletionHandler.
 */
public interface AdRequestNewBoundsCallback {
    void onAdRequestNewBounds(ResizeBounds bounds, boolean animated, CompletionHandler handler);
}
