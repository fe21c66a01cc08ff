package com.garrotor.advert.internal.intent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * Opens links to video files in the device's video player.
 */
public class VideoIntent extends UrlHandler {
    private static final String[] EXTENSIONS = {".mp4", ".3gp", ".webm", ".mkv", ".m4v", ".mov", ".m3u8"};

    private final Context context;

    public VideoIntent(Context context, Listener listener) {
        super(listener);
        this.context = context;
    }

    @Override
    public boolean handleUrl(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (path == null) return false;
        String lower = path.toLowerCase(Locale.US);
        boolean video = false;
        for (String extension : EXTENSIONS) {
            if (lower.endsWith(extension)) {
                video = true;
                break;
            }
        }
        if (!video) return false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "video/*");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            notifyCompleted();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
