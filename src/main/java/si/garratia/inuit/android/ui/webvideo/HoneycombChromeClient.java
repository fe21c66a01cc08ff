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
 * Media element handler for pre-KK devices.
 */
public class HoneycombChromeClient implements FullscreenVideoHandler {
    /**
     * fullscreenView and customViewCallback are set together in onShowCustomView and cleared
     * together in onHideCustomView. A non-null callback means a fullscreen view is active.
     */
    private VideoWebChromeClient host;
    private View fullscreenView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public HoneycombChromeClient(VideoWebChromeClient host) {
        this.host = host;
    }

    @Override
    public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        InuitLog.discard("VideoWebChromeClient - API 11-18 - onShowCustomView");

        // Only FrameLayout custom views are shown in fullscreen.
        if (view instanceof FrameLayout) {
            // A second show while one is active hides the current one and drops the new view,
            // instead of switching; the new view's callback hears it was hidden.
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
            // newIntent stores the host statically. The activity is started from the web view's
            // activity context.
            Intent intent = FullscreenVideoActivity.newIntent(webView.getContext(), host);

            webView.getActivityContext().startActivity(intent);
        }
    }

    @Override
    public void removeFullscreenVideoView() {
        InuitLog.discard("VideoWebChromeClient - API 11-18 - removeFullscreenVideoView");
        host.onHideCustomView();
    }

    @Override
    public void hideCustomView() {
        InuitLog.discard("VideoWebChromeClient - API 11-18 - onHideCustomView");
        if (fullscreenView != null) {
            // The focused child is read before the views are removed. removeAllViews clears every
            // child of the parent, not only this view.
            View focusedChild = ((FrameLayout) fullscreenView).getFocusedChild();
            ViewParent viewParent = fullscreenView.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeAllViews();
            }

            if (focusedChild != null) {
                // Detach listeners from the video view.
                WebVideoCompat.resetViewListenerInfo(focusedChild);
            }
        }

        // Chromium callbacks are not notified.
        if (customViewCallback != null && !customViewCallback.getClass().getName().contains(".chromium.")) {
            customViewCallback.onCustomViewHidden();
        }

        // Cleared in every case, so the next show starts fresh.
        fullscreenView = null;
        customViewCallback = null;
    }

    /**
     * Attaches fullscreen view to the activity content view.
     *
     * @param activity Activity that is to show the video.
     * @return Was adding the video view successful.
     */
    @Override
    public boolean addFullscreenVideoView(FullscreenVideoActivity activity) {
        InuitLog.discard("VideoWebChromeClient - API 11-18 - addFullscreenVideoView");
        // Fails when there is nothing to show or the view is still attached elsewhere. The
        // activity then finishes.
        if (fullscreenView == null || fullscreenView.getParent() != null) {
            return false;
        }

        // The activity is registered as the fullscreen context before it receives the view.
        host.getVideoWebView().setFullscreenActivityContext(activity);
        activity.setVideoView(fullscreenView);
        return true;
    }

    @Override
    public void pauseFullscreenVideoView() {
        InuitLog.discard("VideoWebChromeClient - API 11-18 - pauseFullscreenVideoView");

        if (fullscreenView == null) {
            return;
        }

        // The focused child must be the platform's VideoSurfaceView. pause() is called on its
        // enclosing instance. A null child or another class ends in the logged warning.
        View focusedChild = ((FrameLayout) fullscreenView).getFocusedChild();
        String videoViewClassName = "android.webkit.HTML5VideoFullScreen$VideoSurfaceView";
        // Call pause() on the video view that owns the focused surface view.
        try {
            Class<?> viewClazz = Class.forName(videoViewClassName);
            Field parent = viewClazz.getDeclaredField("this$0");
            parent.setAccessible(true);
            // pause() is looked up on the superclass of this$0's declared type. getMethod finds
            // only public methods.
            Class<?> parentClazz = parent.getType().getSuperclass();
            Method pause = parentClazz.getMethod("pause");
            pause.invoke(parent.get(focusedChild));
        } catch (Exception e) {
            InuitLog.warn("Failed to pause fullscreen video. Not instance of HTML5VideoView!?", e);
        }
    }

    /**
     * Does nothing.
     */
    @Override
    public void showFullscreenMediaControls() {
    }
}
