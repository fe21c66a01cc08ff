package si.garratia.inuit.android.ui.webvideo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Activity hosting a fullscreen video view. Once displayed,
 * it hands off its video controls to a VideoController.
 */
public class FullscreenVideoActivity extends Activity implements MediaPlayer.OnCompletionListener, FullscreenListener {
    /**
     * Video host that started the activity.
     */
    private static VideoWebChromeClient pendingVideoHost;

    /**
     * Created in onCreate only after the fullscreen view was added, and cleared in
     * releaseResources. While it is null, pause and resume do nothing.
     */
    private VideoController controller;
    /**
     * True between onPause and onResume. FullscreenLayout reads it to tell a hide while paused
     * from other visibility changes.
     */
    private boolean paused = false;

    /**
     * Can run more than once, from onPause while finishing and from FullscreenLayout. Both fields
     * are nulled, so a second call does nothing. Clearing the static host also makes a later start
     * without newIntent finish at once.
     */
    private void releaseResources() {
        if (controller != null) {
            controller.onDestroy();
            controller = null;
        }
        if (pendingVideoHost != null) {
            if (pendingVideoHost.isFullscreen()) {
                pendingVideoHost.onHideCustomView();
            }
            pendingVideoHost.removeListener(this);
            pendingVideoHost = null;
        }
    }

    /**
     * Overrides getSystemService() so that services other than the window
     * service are taken from the original context of the web view.
     *
     * @param name System service name.
     * @return Instance of the requested system service, or null.
     */
    @Override
    public Object getSystemService(String name) {
        // The window service always comes from this activity, so windows are tied to it. Other
        // services come from the web view's original context while a host with a web view exists.
        if (name.equals(WINDOW_SERVICE)) {
            return super.getSystemService(name);
        }

        if (pendingVideoHost != null) {
            VideoWebView session = pendingVideoHost.getWebView();
            if (session != null) {
                return session.getOriginalContext().getSystemService(name);
            }
        }

        return super.getSystemService(name);
    }

    /**
     * The video has ended, so close. Because isFinishing() is then true, onPause releases the
     * controller and the host.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        finish();
    }

    /**
     * Initializes UI and connects fullscreen video to the calling session.
     *
     * @param savedInstanceState The state bundle to restore the activity from.
     */
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Enable hardware-acceleration for the current window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // Set theme to fullscreen - with completely dark background.
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // With no host there is nothing to show. This covers a start without newIntent or a start
        // after release.
        if (pendingVideoHost == null) {
            finish();
        } else {
            // Add the fullscreen view to activity's content view.
            if (!pendingVideoHost.addFullscreenView(this)) {
                // Dropped so that getSystemService and releaseResources no longer touch a host
                // whose view was never added here.
                pendingVideoHost = null;
                finish();
            } else {
                // The controller, completion listener and fullscreen listener exist only once the
                // view was added.
                controller = VideoControllerFactory.createHostController(this, pendingVideoHost);
                pendingVideoHost.setCompletionListener(this);
                pendingVideoHost.addListener(this);
            }
        }

        // Keep the screen on and hide the status bar.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Forwards pause to controller for any last minute cleanup.
     */
    @Override
    protected void onPause() {
        // Set first, so any visibility change from here on counts as hidden while paused.
        paused = true;
        super.onPause();
        if (controller != null) {
            controller.onPause(false, isFinishing(), this.getChangingConfigurations());
        }

        // A plain pause keeps the host so onResume can continue playback. Only a finishing pause
        // releases.
        if (isFinishing()) {
            releaseResources();
        }
    }

    /**
     * Forwards resume to controller to resume video playback.
     */
    @Override
    protected void onResume() {
        // Cleared before super.onResume, so views shown again on resume do not trigger a release.
        paused = false;
        super.onResume();
        if (controller != null) {
            controller.onResume();
        }
    }

    /**
     * Adds the video view to activity content.
     *
     * @param videoView The video view to host.
     */
    public void setVideoView(View videoView) {
        // The black layout fills any area the video does not cover. The video is stretched to
        // match the parent.
        FrameLayout layout = new FullscreenLayout(this);
        layout.setBackgroundResource(android.R.color.black);
        layout.addView(videoView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setContentView(layout);
    }

    private class FullscreenLayout extends FrameLayout {
        public FullscreenLayout(Context context) {
            super(context);
        }

        @Override
        protected void onVisibilityChanged(View changedView, int visibility) {
            super.onVisibilityChanged(changedView, visibility);

            // The hide alone does nothing while the activity is resumed.
            if (visibility != View.VISIBLE) {
                // Hidden while the activity is paused: release the fullscreen
                // video immediately and close the activity.
                if (paused) {
                    releaseResources();
                    // The activity may already be finishing, for example after onCompletion.
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Creates the intent that starts FullscreenVideoActivity to display fullscreen video.
     *
     * @param context The context to use.
     * @param videoHost Video host that provides the video.
     * @return The newly created intent to start FullscreenVideoActivity.
     */
    public static Intent newIntent(Context context, VideoWebChromeClient videoHost) {
        // The host is passed through a static field, not the intent. Only one host can be pending,
        // and the last call wins. The returned intent must be started before another call.
        pendingVideoHost = videoHost;
        return new Intent(context, FullscreenVideoActivity.class);
    }

    @Override
    public void onFullscreenEntered() {
    }

    @Override
    public void onFullscreenExited() {
        // Avoids a second finish when the close comes from this activity's own release.
        if (!isFinishing()) {
            finish();
        }
    }
}
