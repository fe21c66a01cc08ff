/*
 * Moves a FrameLayout custom view from the web view into FullscreenVideoActivity and back.
 * showCustomView stores the view and its callback and starts the activity, and
 * addFullscreenVideoView hands the stored view to that activity. removeFullscreenVideoView
 * detaches the view and asks the host to hide it, and hideCustomView notifies the callback and
 * clears both fields. A non-null callback marks fullscreen as active, so clearing it lets the next
 * show begin.
 */
package si.garratia.inuit.android.ui.webvideo;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import si.garratia.inuit.android.log.InuitLog;

/**
 * Media element handler for KitKat and above devices.
 */
public class KitKatChromeClient implements FullscreenVideoHandler {
    private VideoWebChromeClient host;
    private View fullscreenView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public KitKatChromeClient(VideoWebChromeClient host) {
        this.host = host;
    }

    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        InuitLog.discard("VideoWebChromeClient - API 19+ - onShowCustomView");

        // Only FrameLayout custom views are shown in fullscreen.
        if (view instanceof FrameLayout) {
            // A second show while one is active hides the current one and drops the new view,
            // whose callback hears it was hidden.
            if (customViewCallback != null) {
                host.onHideCustomView();
                if (callback != null && !callback.getClass().getName().contains(".chromium.")) {
                    callback.onCustomViewHidden();
                }
                return;
            }

            this.fullscreenView = view;
            this.customViewCallback = callback;

            VideoWebView webView = host.getVideoWebView();
            // newIntent stores the host in a static field that the activity's onCreate reads, so
            // the host must be set before the activity starts.
            Intent intent = FullscreenVideoActivity.newIntent(webView.getContext(), host);

            // The activity is started from the activity context because the intent has no
            // FLAG_ACTIVITY_NEW_TASK, which a non-activity context would require.
            webView.getActivityContext().startActivity(intent);
        }
    }

    @Override
    public void removeFullscreenVideoView() {
        InuitLog.discard("VideoWebChromeClient - API 19+ - removeFullscreenVideoView");
        ViewGroup viewGroup;
        ViewParent viewParent;

        if (fullscreenView != null && ((viewParent = fullscreenView.getParent()) != null && viewParent instanceof ViewGroup)) {
            viewGroup = (ViewGroup) viewParent;
            // Only this view is removed, and any other children of its parent stay in place; a
            // view without a parent is skipped.
            viewGroup.removeView(fullscreenView);
        }

        host.onHideCustomView();
    }

    @Override
    public void hideCustomView() {
        InuitLog.discard("VideoWebChromeClient - API 19+ - onHideCustomView");

        // Chromium callbacks are not notified.
        if (customViewCallback != null && !customViewCallback.getClass().getName().contains(".chromium.")) {
            customViewCallback.onCustomViewHidden();
        }

        // Both fields are cleared even when no callback was notified, so fullscreen counts as
        // inactive afterwards.
        fullscreenView = null;
        customViewCallback = null;
    }

    @Override
    public void showFullscreenMediaControls() {
        InuitLog.discard("VideoWebChromeClient - API 19+ - showFullscreenMediaControls");

    }

    /**
     * Attaches fullscreen view to the activity content view.
     *
     * @param activity Activity that is to show the video.
     * @return Was adding the video view successful.
     */
    @Override
    public boolean addFullscreenVideoView(FullscreenVideoActivity activity) {
        InuitLog.discard("VideoWebChromeClient - API 19+ - addFullscreenVideoView");
        // A view that already has a parent cannot be added to a second one, so the method returns
        // false rather than adding it.
        if (fullscreenView == null || fullscreenView.getParent() != null) {
            return false;
        }

        // The activity is passed to the web view before the view goes into the activity's black
        // FrameLayout.
        host.getVideoWebView().setFullscreenActivityContext(activity);
        activity.setVideoView(fullscreenView);
        return true;
    }

    @Override
    public void pauseFullscreenVideoView() {
        InuitLog.discard("VideoWebChromeClient - API 19+ - pauseFullscreenVideoView");

        if (fullscreenView == null) {
            return;
        }

        View focusedChild = ((FrameLayout) fullscreenView).getFocusedChild();
        String videoViewClassName = "com.android.org.chromium.content.browser.ContentVideoView$VideoSurfaceView";
        // Call pause() on the video view that owns the focused surface view.
        try {
            Class<?> viewClazz = Class.forName(videoViewClassName);
            // this$0 is the field an inner class instance uses to reach its enclosing object, here
            // the ContentVideoView that owns the surface view.
            Field parent = viewClazz.getDeclaredField("this$0");
            parent.setAccessible(true);
            Class<?> parentClazz = parent.getType();
            Method pause = parentClazz.getMethod("pause");
            // With no focused child the field read throws, and like any reflective failure it is
            // logged as a warning rather than passed on.
            pause.invoke(parent.get(focusedChild));
        } catch (Exception e) {
            InuitLog.warn("Failed to pause fullscreen video. Not instance of ContentVideoView!?", e);

        }
    }
}
