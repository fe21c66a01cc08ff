/*
 * Image view that calls back a registered listener whenever a non-null drawable is set on it, so
 * callers learn when an image has arrived.
 */
package com.garrotor.droid.ads.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class LoaderImageView extends AppCompatImageView {
    private ActionCallback loadListener;

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Clearing the image with null never fires the listener. The listener runs after the base
        // class has stored the drawable, so it sees the new image.
        if (drawable != null && loadListener != null) {
            loadListener.run();
        }
    }

    public LoaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoaderImageView(Context context) {
        super(context);
    }

    public void setLoadListener(final ActionCallback listener) {
        loadListener = listener;
    }
}
