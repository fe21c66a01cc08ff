package com.garrotor.advert.internal.action;

import android.content.Context;
import android.widget.Toast;

import com.garrotor.advert.R;

/**
 * Tells the user where a downloaded file was saved.
 */
public class ToastMessage {
    private final Context context;
    private final String filePath;

    public ToastMessage(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    public void show() {
        Toast.makeText(context, context.getString(R.string.verve_download_saved, filePath), Toast.LENGTH_LONG).show();
    }
}
