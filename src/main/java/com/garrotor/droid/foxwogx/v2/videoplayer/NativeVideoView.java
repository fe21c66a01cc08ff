/*
 * Wraps the platform VideoView so that playback runs either on the built-in media player or on a
 * cast player, chosen on each call by whether customPlayer is set. Start, pause, seek and
 * completion pass through beginPlayback, pause, seekAndNotify and onCompletion. These keep a
 * three-value PlaybackState and fan events out to the PlayerCallback list, the optional state
 * listener and the seek listener. setVideoPath compares each new path with expectedVideoPath to
 * treat it as main content or as a preroll ad, setting the controls mode and tracker event before
 * the VideoView gets the path. Completion sets restartPending, so the next start rewinds to zero,
 * or the next seek restarts playback.
 */
package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.garrotor.advert.video.VideoPlayer;
import com.garrotor.droid.foxwogx.managers.PageViewTracker;
import com.garrotor.droid.foxwogx.v2.videoplayer.cast.CastPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Video view that reports seeks and playback state to listeners and can delegate playback to a cast player.
 */
class NativeVideoView extends VideoView implements MediaPlayer.OnCompletionListener, VideoPlayer, PlayerControlsView.MediaPlayerControl {
    /**
     * Seek handler.
     */
    interface SeekListener {
        /**
         * Fired when seek action was requested.
         *
         * @param currentPosition Current position.
         * @param requestPosition Requested position.
         * @param ignorePlayback  Indicates if playback state should be preserved after the seek.
         */
        void onSeek(int currentPosition, int requestPosition, boolean ignorePlayback);
    }

    /**
     * Decides which callback beginPlayback sends: STOPPED leads to notifyPlay and PAUSED leads to
     * notifyResume. Starting while already PLAYING notifies neither.
     */
    private enum PlaybackState {
        STOPPED, PAUSED, PLAYING
    }

    /**
     * Called by beginPlayback and pause right after the player call and before the callback list.
     * start() always passes fromControls as true.
     */
    interface PlaybackStateListener {
        void onPlayStarted(boolean fromControls);
        void onPause();
    }

    interface StartListener {
        void onStartRequested();
    }

    /**
     * Callbacks are notified in the order they were added. Adding the same one twice makes it fire
     * twice, and remove drops only its first occurrence.
     */
    private final List<PlayerCallback> callbacks = new ArrayList<>(1);
    /**
     * The controller, event, start and ad listeners are held weakly, so this view does not keep
     * them alive. Once one is collected, its getter returns null and the matching step is skipped.
     */
    private WeakReference<PlayerControlsView> controllerRef;
    private WeakReference<PlayerEventListener> eventListenerRef;
    private WeakReference<StartListener> startListenerRef;
    private WeakReference<AdController> adControllerRef;
    private PlaybackStateListener stateListener;

    private SeekListener seekListener;
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * True if the player is inlined; playback controls are then left unchanged.
     */
    private boolean inlined;
    /**
     * setVideoPath sets this only to true, when it receives the expected path. Only setVideoReady
     * can clear it.
     */
    private boolean videoReady;
    /**
     * Path of the main content. Any other path given to setVideoPath counts as a preroll ad. While
     * this is null, every path counts as an ad.
     */
    private String expectedVideoPath;
    private String videoPath;
    /**
     * While non-null, start, pause, seek, position, duration and isPlaying go to the cast player
     * instead of the VideoView.
     */
    private CastPlayer customPlayer;

    private PlaybackState playbackState;
    /**
     * Set by onCompletion and cleared by the next beginPlayback or seekAndNotify, so it triggers
     * at most one rewind or restart.
     */
    private boolean restartPending;

    public NativeVideoView(Context context) {
        super(context);
        init();
    }

    public NativeVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NativeVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        playbackState = PlaybackState.STOPPED;
        // Registers this view as the VideoView's own completion listener. The overridden
        // setOnCompletionListener only stores a secondary listener, so callers cannot displace
        // onCompletion.
        super.setOnCompletionListener(this);
    }

    /**
     * Controls view may be missing so return null in this case.
     *
     * @return Media controls controller or null.
     */
    private PlayerControlsView getController() {
        return (controllerRef == null || controllerRef.get() == null) ? null : controllerRef.get();
    }

    /**
     * Get player start viewListener.
     *
     * @return Player start viewListener.
     */
    private StartListener getStartListener() {
        return (startListenerRef == null || startListenerRef.get() == null) ? null : startListenerRef.get();
    }

    public AdController getAdController() {
        return (adControllerRef == null || adControllerRef.get() == null) ? null : adControllerRef.get();
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean isVideoReady() {
        return videoReady;
    }

    /**
     * Mark playback as stopped and notify callbacks of completion.
     */
    public void markStopped() {
        // Unlike onCompletion, this does not set restartPending, so a later start continues from
        // the current position instead of rewinding.
        playbackState = PlaybackState.STOPPED;
        notifyCompleted();
    }

    public void setSeekListener(SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setRouteButtonVisible(boolean visible) {
        if (customPlayer != null) {
            customPlayer.setRouteButtonVisible(visible);
        }
    }

    @Override
    public void setCastPlayerEnabled(boolean enabled) {
        // Enabling stops local playback before creating the cast player. Enabling again while
        // already enabled does nothing.
        if (enabled && customPlayer == null) {
            stopPlayback();

            customPlayer = new CastPlayer();
        }

        if (!enabled && customPlayer != null) {
            // The cast position is read before the cast player is dropped. seekTo then reaches the
            // VideoView because customPlayer is already null; for example, cast at 42000 ms
            // resumes locally at 42000 ms.
            int position = customPlayer.getCurrentPosition();
            customPlayer = null;

            seekTo(position);
        }
    }

    public void beginPlayback(boolean fromControls) {
        if (restartPending) {
            // After completion, rewinds to 0 with ignorePlayback true, so seekAndNotify does not
            // itself call start and re-enter this method.
            seekAndNotify(0, true);

            restartPending = false;
        }

        if (customPlayer == null) {
            super.start();
        } else {
            customPlayer.start();
        }

        if (stateListener != null) {
            stateListener.onPlayStarted(fromControls);
        }

        // The old state is captured before it is overwritten. There is no case for PLAYING, so a
        // repeated start sends no play or resume callback.
        PlaybackState oldState = playbackState;
        playbackState = PlaybackState.PLAYING;

        switch (oldState) {
            case STOPPED:
                notifyPlay();
                break;

            case PAUSED:
                notifyResume();
                break;
        }
    }

    @Override
    public void disablePlaybackControls() {
        // When inlined, the controls' enabled state is left as it is.
        if (!inlined) {
            PlayerControlsView controller = getController();
            if (controller != null) {
                controller.setControlsEnabled(false);
            }
        }
    }

    @Override
    public void enablePlaybackControls() {
        if (!inlined) {
            PlayerControlsView controller = getController();
            if (controller != null) {
                controller.setControlsEnabled(true);
            }
        }
    }

    @Override
    public void addPlayerCallback(VideoPlayer.PlayerCallback callback) {
        callbacks.add(callback);
    }

    @Override
    public void removePlayerCallback(VideoPlayer.PlayerCallback callback) {
        callbacks.remove(callback);
    }

    public void notifyPlay() {
        for (PlayerCallback callback : callbacks) {
            callback.onPlay();
        }
    }

    public void notifyPause() {
        for (PlayerCallback callback : callbacks) {
            callback.onPause();
        }
    }

    public void notifyResume() {
        for (PlayerCallback callback : callbacks) {
            callback.onResume();
        }
    }

    public void notifyError() {
        for (PlayerCallback callback : callbacks) {
            callback.onError();
        }
    }

    public void notifyCompleted() {
        for (PlayerCallback callback : callbacks) {
            callback.onCompleted();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Set before the external listener runs, so that listener already sees restartPending true
        // while playbackState still holds its previous value.
        restartPending = true;

        if (completionListener != null) {
            completionListener.onCompletion(mp);
        }

        playbackState = PlaybackState.STOPPED;
        notifyCompleted();
    }

    @Override
    public void pause() {
        if (customPlayer == null) {
            super.pause();
        } else {
            customPlayer.pause();
        }

        if (stateListener != null) {
            stateListener.onPause();
        }

        // Only PLAYING becomes PAUSED. From STOPPED the state stays STOPPED, so the next start
        // reports play, not resume. notifyPause fires in every state.
        if (playbackState == PlaybackState.PLAYING) {
            playbackState = PlaybackState.PAUSED;
        }

        notifyPause();
    }

    @Override
    public void play() {
        // Goes through start(), so the start listener is also told.
        start();
    }

    @Override
    public void seekTo(int mSec) {
        seekAndNotify(mSec, false);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        // Stores the listener for onCompletion to call; the VideoView keeps this view as its
        // listener.
        completionListener = l;
    }

    @Override
    public void setVideoPath(String path) {
        videoPath = path;

        // Update controls
        PlayerControlsView controller = getController();
        // Non-inlined controls are disabled and reset to mixed-media mode first. The main-content
        // or ad branch below then sets the final mode.
        if (controller != null && !inlined) {
            controller.setControlsEnabled(false);
            controller.setControlsMode(PlayerControlsView.ControlsMode.TYPE_MIXED_MEDIA);
        }

        // Update ads
        AdController adController = getAdController();
        if (adController != null) {
            // The ad controller is prepared for every path, whether main content or ad.
            adController.prepare();
        }

        // path must not be null, because equals is called on it.
        if (path.equals(expectedVideoPath)) {
            // Main content
            if (eventListenerRef != null && eventListenerRef.get() != null) {
                eventListenerRef.get().onPlayerEvent(PageViewTracker.VideoPlayEvent.VIDEO_START);
            }
            videoReady = true;
            if (controller != null) {
                // Only inlined main content switches to TYPE_INLINED; non-inlined keeps the
                // mixed-media mode set above.
                if (inlined) {
                    controller.setControlsMode(inlined ? PlayerControlsView.ControlsMode.TYPE_INLINED : PlayerControlsView.ControlsMode.TYPE_MIXED_MEDIA);
                }
            }
        } else {
            // Preroll ad
            if (eventListenerRef != null && eventListenerRef.get() != null) {
                eventListenerRef.get().onPlayerEvent(PageViewTracker.VideoPlayEvent.PREROLL_AD_START);
            }

            if (controller != null) {
                // The ad mode depends only on inlined.
                controller.setControlsMode(inlined ? PlayerControlsView.ControlsMode.TYPE_AD_PLAYING_INLINED : PlayerControlsView.ControlsMode.TYPE_AD_PLAYING);
            }
        }

        // Update controls after changes
        if (controller != null) {
            controller.refresh();
        }
        // Handed to the VideoView last, so the controls, ad controller and event listener are
        // already set up before loading begins.
        super.setVideoPath(path);
    }

    @Override
    public void start() {
        // Playback is requested first; the start listener is told afterwards.
        beginPlayback(true);

        StartListener startListener = getStartListener();
        if (startListener != null) {
            startListener.onStartRequested();
        }
    }

    public void setInlined(boolean inlined) {
        this.inlined = inlined;
    }

    /**
     * Set event viewListener using weak references. Note: listener reference will be cleaned up when garbage collector
     * hits.
     *
     * @param eventListener Listener.
     */
    public void setEventListener(PlayerEventListener eventListener) {
        // Each call replaces the reference. Passing null makes every later lookup return null.
        eventListenerRef = new WeakReference<>(eventListener);
    }

    /**
     * Set start viewListener using weak references. Note: listener reference will be cleaned up when garbage collector
     * hits.
     *
     * @param startListener Listener.
     */
    public void setStartListener(StartListener startListener) {
        startListenerRef = new WeakReference<>(startListener);
    }

    /**
     * Set controller using weak references. Note: controller reference will be cleaned up.
     *
     * @param controller Controller.
     */
    public void setController(PlayerControlsView controller) {
        controllerRef = new WeakReference<>(controller);
    }

    /**
     * Set ad controller using weak references. Note: controller reference will be cleaned up.
     *
     * @param controller Controller.
     */
    public void setAdController(AdController controller) {
        adControllerRef = new WeakReference<>(controller);
    }

    /**
     * Set expected video path.
     *
     * @param path Video path.
     */
    public void setExpectedVideoPath(String path) {
        expectedVideoPath = path;
    }

    public void setStateListener(PlaybackStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public int getCurrentPosition() {
        // Both the position and the playing state below come from whichever player is active, so
        // the seek listener and restart logic see the cast player's values while casting.
        if (customPlayer == null) {
            return super.getCurrentPosition();
        } else {
            return customPlayer.getCurrentPosition();
        }
    }

    @Override
    public int getDuration() {
        if (customPlayer == null) {
            return super.getDuration();
        } else {
            return customPlayer.getDuration();
        }
    }

    @Override
    public boolean isPlaying() {
        if (customPlayer == null) {
            return super.isPlaying();
        } else {
            return customPlayer.isPlaying();
        }
    }

    public void setVideoReady(boolean videoReady) {
        this.videoReady = videoReady;
    }

    public void seekAndNotify(int position, boolean ignorePlaybackState) {
        // Playing state and restartPending are read before the seek, and restartPending is cleared
        // so a restart happens at most once.
        boolean playing = isPlaying();
        boolean wasRestartPending = restartPending;
        restartPending = false;

        if (seekListener != null) {
            // The listener gets the position before the move, the target, and the flag passed in.
            seekListener.onSeek(getCurrentPosition(), position, ignorePlaybackState);
        }

        if (customPlayer == null) {
            super.seekTo(position);
        } else {
            customPlayer.seekTo(position);
        }

        // Restart playback when seeking after completion
        if (wasRestartPending && !ignorePlaybackState && !playing) {
            start();
        }
    }
}
