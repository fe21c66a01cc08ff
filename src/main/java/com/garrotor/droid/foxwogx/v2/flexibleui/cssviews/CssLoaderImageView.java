/*
 * An image view that runs a callback each time a non-null drawable is set. Clearing the image with
 * null does not run it, and with no listener set nothing runs.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.cssviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.garrotor.droid.ads.common.ActionCallback;

public class CssLoaderImageView extends CssImageView {

    public CssLoaderImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // This also fires when refresh in CssImageView restores a saved drawable that is not null,
        // not only on new loads.
        if (drawable != null && loadListener != null) {
            loadListener.run();
        }
    }

    /**
     * This starts as null, so a setImageDrawable call made from a superclass constructor finds no
     * listener and skips the callback.
     */
    private ActionCallback loadListener;

    public void setLoadListener(ActionCallback runnable) {
        this.loadListener =  runnable;
    }

    public CssLoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
