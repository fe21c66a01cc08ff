package com.garrotor.droid.foxwogx.cache;

import android.graphics.drawable.Drawable;

/**
 * Receives the outcome of an image load, keyed by the requested URL.
 */
public interface ImageLoadListener {

    /**
     * Called when the image was loaded.
     *
     * @param url image URL
     * @param result loaded image
     */
    public void onImageLoaded(String url, Drawable result);

    /**
     * Called when loading the image failed.
     *
     * @param url image URL
     * @param throwable cause of the failure
     */
    public void onImageFailed(String url, Throwable throwable);

}
