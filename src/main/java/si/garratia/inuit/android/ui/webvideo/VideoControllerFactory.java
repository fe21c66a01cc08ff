package si.garratia.inuit.android.ui.webvideo;

import android.content.Context;
import android.os.Build;

/**
 * Video controller factory. Returns video controllers with the element types
 * specific for the current SDK.
 */
public class VideoControllerFactory {
    /**
     * Creates a new session-specific controller. This is a video controller
     * that acts on video session objects.
     *
     * @param context Context to create controller for.
     * @param session Session that created the video.
     * @return Session-specific controller version for the current SDK.
     */
    static VideoController createSessionController(Context context, VideoWebView session) {
        // Each branch tests with >=, so the highest level must come first. KitKat and above only
        // dispatch. Honeycomb to JellyBean also release the video. Older versions act only on
        // destroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new SessionVideoController(session);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new HoneycombVideoController(session);
        } else {
            return new FallbackVideoController(session);
        }
    }

    /**
     * Creates a new host-based controller for the fullscreen video host.
     *
     * @param context   Context to create controller for.
     * @param videoHost Fullscreen video host that created the activity.
     * @return Host controller version for the current SDK.
     */
    static VideoController createHostController(Context context, VideoWebChromeClient videoHost) {
        // Before KitKat, the host controller also clears fullscreen audio focus listeners on
        // destroy.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return new PreKitKatVideoController(context, videoHost);
        } else {
            return new KitKatVideoController(videoHost);
        }
    }


    /**
     * Creates new video view event handler.
     *
     * @param videoHost Fullscreen host to set the handler to.
     * @return SDK-specific video view handler.
     */
    static FullscreenVideoHandler createChromeHandler(VideoWebChromeClient videoHost) {
        // The newest level is checked first. Each branch would also match every higher level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return new KitKatChromeClient(videoHost);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new JellyBeanChromeClient(videoHost);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new HoneycombChromeClient(videoHost);
        } else {
            return new FullscreenVideoController(videoHost);
        }
    }

    /**
     * Creates context wrapper based on the current SDK.
     *
     * @param base Base context to decorate using this version of the class.
     */
    static ActivityRedirectContext createContextWrapper(Context base) {
        // From JellyBean on, the wrapper also hooks HtmlVideoPatcher on WAKE_LOCK checks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return new ActivityRedirectContext(base);
        } else {
            return new WakeLockContext(base);
        }
    }
}
