/*
 * Hooks the platform's inline HTML5 video player through reflection, so that this object receives
 * its MediaPlayer prepare and seek-complete events. The one shared instance resolves
 * HTML5VideoView and its mTimer field when it is built. attachListeners then captures the current
 * video view and installs itself on that view's MediaPlayer. onPrepared forwards the event to the
 * view's own onPrepared, onSeekComplete records the view's refresh timer, and cancelTimer stops
 * the timer last recorded. Reflective failures are swallowed, so without these internals the
 * methods do nothing.
 */
package si.garratia.inuit.android.ui.webvideo;

import android.media.MediaPlayer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;

/**
 * Patcher for inline HTML5 videos.
 * <p/>
 * Uses reflection to reach the platform's HTML5VideoView, hook its
 * MediaPlayer and cancel its refresh timer.
 */
public class HtmlVideoPatcher implements MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {
    /**
     * Created lazily by getInstance and never cleared afterwards.
     */
    private static HtmlVideoPatcher instance;

    private Class<?> htmlVideoViewClass;
    private Field timerField;
    /**
     * Both references are weak, so the patcher does not keep the video view or its timer alive.
     * They start empty, so onPrepared and cancelTimer do nothing until something has been
     * captured.
     */
    private WeakReference<Object> videoViewRef = new WeakReference<Object>(null);
    private WeakReference<Timer> timerRef = new WeakReference<Timer>(null);

    private HtmlVideoPatcher() {
        initReflection();
    }

    /**
     * Acquires a reference to the HTML5VideoView.
     */
    private boolean captureVideoView() throws NoSuchFieldException, IllegalArgumentException, IllegalAccessException, ClassNotFoundException {
        Class<?> proxyClass;
        Field proxyField;

        proxyClass = Class.forName("android.webkit.HTML5VideoViewProxy$VideoPlayer");
        proxyField = proxyClass.getDeclaredField("mHTML5VideoView");
        proxyField.setAccessible(true);

        // get(null) reads a static field, so the proxy holds a single current video view. Null
        // means there is no view to hook, and no listeners are attached.
        Object proxy = proxyField.get(null);
        if (proxy != null) {
            videoViewRef = new WeakReference<Object>(proxy);
            return true;
        }

        return false;
    }

    /**
     * Gets the shared patcher instance.
     *
     * @return Instance of HtmlVideoPatcher.
     */
    public static HtmlVideoPatcher getInstance() {
        if (instance == null) {
            instance = new HtmlVideoPatcher();
        }
        return instance;
    }

    /**
     * Reads the MediaPlayer held by HTML5VideoView.
     */
    private MediaPlayer findMediaPlayer() throws ClassNotFoundException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field mediaPlayerField = htmlVideoViewClass.getDeclaredField("mPlayer");
        mediaPlayerField.setAccessible(true);

        // This is also a static field, and a value that is not a MediaPlayer is treated as absent.
        Object player = mediaPlayerField.get(null);
        if (player != null) {
            if (player instanceof MediaPlayer) {
                return (MediaPlayer) player;
            }
        }

        return null;
    }

    private void updateTimer() {
        try {
            // Only a non-null timer replaces the recorded one, so a seek with no timer present
            // keeps the previous reference.
            Timer currentTimer = (Timer) timerField.get(null);
            if (currentTimer != null) {
                timerRef = new WeakReference<Timer>(currentTimer);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets up reflection access.
     */
    private void initReflection() {
        try {
            // If a lookup fails, the fields stay null and later reflective calls throw, which each
            // caller catches and ignores.
            htmlVideoViewClass = Class.forName("android.webkit.HTML5VideoView");
            timerField = htmlVideoViewClass.getDeclaredField("mTimer");
            timerField.setAccessible(true);
        } catch (Exception ignored) {
        }
    }

    /**
     * Cancels the last captured HTML5VideoView refresh timer.
     */
    public void cancelTimer() {
        Timer timer = timerRef.get();
        if (timer != null) {
            timer.cancel();
            // Clearing the reference after purging makes a repeated call do nothing until a later
            // seek records a new timer.
            timer.purge();
            timerRef = new WeakReference<Timer>(null);
        }
    }

    /**
     * Hooks listeners to native MediaPlayer.
     */
    public void attachListeners() {
        try {
            if (!captureVideoView()) {
                return;
            }

            MediaPlayer player = findMediaPlayer();
            if (player == null) {
                return;
            }

            player.setOnPreparedListener(this);
            player.setOnSeekCompleteListener(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Object videoView = videoViewRef.get();
        if (videoView == null) {
            return;
        }
        try {
            Method onPrepared = htmlVideoViewClass.getDeclaredMethod("onPrepared", MediaPlayer.class);
            onPrepared.invoke(videoView, mp);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        updateTimer();
    }

}
