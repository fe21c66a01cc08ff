/*
 * Chooses implementations by API level, with KitKat as the dividing line in each method, for
 * activity controllers, session video controllers and fullscreen custom-view handlers.
 */
package com.garrotor.advert.internal.webview;

import android.content.Context;
import android.os.Build;

public class PlayerFactory {
    static VideoController createActivityController(Context context,AdWebView host) {
        // Example: API 19 and above get ActivityVideoController, while API 18 gets the Legacy
        // subclass, which also clears inline HTML5 video audio focus.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new ActivityVideoController(host);
        } else {
            return new LegacyActivityVideoController(host);
        }
    }

    static VideoController createVideoController(Context context, VideoWebChromeClient session) {
        // The test is written the other way round from the other two methods, but the split is the
        // same: below 19 gets the legacy class.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return new LegacyVideoController(context, session);
        } else {
            return new ModernVideoController(session);
        }
    }

    static CustomViewHandler createOverlayHelper(VideoWebChromeClient session) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new ContentVideoFullscreenHandler(session);
        } else {
            return new Html5FullscreenHandler(session);
        }
    }
}
