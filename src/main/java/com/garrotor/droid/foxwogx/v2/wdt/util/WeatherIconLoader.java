package com.garrotor.droid.foxwogx.v2.wdt.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.loader.content.AsyncTaskLoader;

/**
 * Loads the bitmap of a weather icon or background resource off the main thread.
 */
public class WeatherIconLoader extends AsyncTaskLoader<Bitmap> {
    private final int resourceId;
    private Bitmap bitmap;

    public WeatherIconLoader(Context context, int resourceId) {
        super(context);
        this.resourceId = resourceId;
    }

    @Override
    protected void onStartLoading() {
        if (bitmap != null) {
            deliverResult(bitmap);
        } else {
            forceLoad();
        }
    }

    @Override
    public Bitmap loadInBackground() {
        if (resourceId == 0) {
            return null;
        }
        return BitmapFactory.decodeResource(getContext().getResources(), resourceId);
    }

    @Override
    public void deliverResult(Bitmap data) {
        bitmap = data;
        super.deliverResult(data);
    }
}
