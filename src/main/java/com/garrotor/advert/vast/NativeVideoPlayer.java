/*
 * Plays one progressive video through an ExoPlayer instance held by this player view, and turns
 * player callbacks and control calls into numbered playback events. Each event goes through
 * dispatchEvent. It calls the matching method on every live, weakly held PlaybackListener, then
 * hands the same number to the tracker made by createController. A three-value play state gates
 * start, pause, resume and reset, so their events fire only on real transitions. startPlayback
 * needs setVideoSource to have run first. Volume keys are routed to a VolumeController. Below
 * Lollipop, a black-filled surface view covers the video until playback moves past a stored
 * position.
 */
package com.garrotor.advert.vast;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import com.garrotor.advert.AdLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * An wrapper around ExoPlayer.
 */
class NativeVideoPlayer extends PlayerView implements BaseVastTracker.DurationSource,
        ControlsListener, ControlsVisibilityListener, LifecycleListener {

    /**
     * Created once in initPlayer; most methods check it for null before use.
     */
    private SimpleExoPlayer player;
    /**
     * Weak references let a registered listener be collected without being removed; every loop
     * over this list skips cleared entries.
     */
    private List<WeakReference<PlaybackListener>> listeners = new ArrayList<>();
    /**
     * Saved by pausePlayback and consumed by resumePlayback, which then sets it back to 0, so a
     * resume without a pause seeks to 0.
     */
    private long resumePosition = 0;
    /**
     * Written by setAudioEnabled and by the mute flag in onProgressUpdate. It decides whether the
     * ready state mutes playback, is passed to the controls on first render, and is what
     * isAudioEnabled returns once the volume controller is gone.
     */
    private boolean controlsEnabled = true;
    /**
     * Receives every number dispatchEvent sends, plus codes 14 to 16 sent directly by the quartile
     * callbacks; nulled by releaseResources.
     */
    private BaseVastTracker controller;
    private DefaultVideoControlsView playerControls;
    private VolumeController<NativeVideoPlayer> volumeController;
    /**
     * Never set back to false once setVideoSource has run.
     */
    private boolean hasSource;
    private PlayerEventListener eventListener;
    /**
     * This and surfaceView are only created below Lollipop and stay null on newer API levels.
     */
    private NativeVideoPlayer2.SurfaceCallback surfaceCallback;
    private VideoSurfaceView surfaceView;
    /**
     * Typed as Object and cast at each use; it is only created at API 28 or higher, where
     * View.OnUnhandledKeyEventListener exists.
     */
    private Object unhandledKeyListener;
    /**
     * The 5000 default is overwritten by the loaded config in initPlayer, then passed to the
     * controls on first render.
     */
    private long autoHideDelay = 5000;

    /**
     * Player, tracker and volume handling are all built here, but no media is loaded until
     * setVideoSource.
     */
    public NativeVideoPlayer(Context context) {
        super(context);
        initPlayer();
    }

    /**
     * Play states: unknown before the first start and after resetPlayback, paused after
     * pausePlayback, playing after a start or a resume.
     */
    private static final int PS_UNKNOWN = 0;
    private static final int PS_PAUSED = 1;
    private static final int PS_PLAYING = 2;

    private int playState = PS_UNKNOWN;

    /**
     * Resets the playback state, notifying listeners of the stop if playback had begun.
     */
    @Override
    public void resetPlayback() {
        // From the unknown state nothing is sent, so repeated resets send event 4
        // (onPlaybackStopped) at most once.
        if (playState != PS_UNKNOWN) {
            notifyEvent(4);
            playState = PS_UNKNOWN;
        }
    }

    /**
     * The tracker and volume controller exist before the player, and the event listener is
     * attached before setPlayer hands the player to the view, so no early state change is missed.
     */
    private void initPlayer() {
        BandwidthMeter defaultBandwidthMeter = new DefaultBandwidthMeter();

        // The bandwidth meter only feeds adaptive track selection; this factory goes into the
        // track selector built below.
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(defaultBandwidthMeter);

        controller = createController();

        volumeController = new VolumeController<>(getContext(), this);

        // A key-down that the volume controller answers returns that answer. A null answer, or any
        // other action, returns false so the event keeps propagating.
        if (Build.VERSION.SDK_INT >= 28) {
            unhandledKeyListener = new OnUnhandledKeyEventListener() {
                @Override
                public boolean onUnhandledKeyEvent(View v, KeyEvent event) {
                    if (volumeController != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                        Boolean result = volumeController.onKeyEvent(event.getKeyCode());
                        if (result != null) {
                            return result;
                        }
                    }
                    return false;
                }
            };

            addOnUnhandledKeyEventListener((OnUnhandledKeyEventListener) unhandledKeyListener);
        }

        // The auto-hide delay comes from the SDK config.
        autoHideDelay = SdkLoader.loadConfig().getVideoPlayerConfig().getAutoHideDelay();

        // The listener holds this view weakly, so the player does not keep the view alive through
        // it.
        eventListener = new PlayerEventListener(this);

        playState = PS_UNKNOWN;

        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);

        // The built-in controller does not pop up on state changes; the custom controls are set up
        // on first render instead.
        setControllerAutoShow(false);

        player.addListener(eventListener);

        // Below Lollipop a custom SurfaceView is added to this view and given to the player as its
        // surface. Its holder callback is kept so releaseResources can remove it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            surfaceView = new VideoSurfaceView(this);
            SurfaceHolder holder = surfaceView.getHolder();
            if (holder != null) {
                surfaceCallback = new NativeVideoPlayer2.SurfaceCallback(surfaceView);
                holder.addCallback(surfaceCallback);
            }
            addView(surfaceView);
            player.setVideoSurfaceView(surfaceView);
        }

        setPlayer(player);
    }

    /**
     * Reached from the event listener each time the ready-and-playing state repeats after the
     * first render, and only below Lollipop.
     */
    private void retrySurfaceShow() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && surfaceView != null) {
            // getPosition() returns the playback position. The black fill turns off only once playback
            // is more than 1000 ms past the position stored when the fill was turned on. For
            // example, stored 4000 and now 5200 passes the check. Otherwise this re-checks every
            // 1000 ms through a Handler on the calling thread's looper.
            if (getPosition() > surfaceView.getLastPosition() + 1000) {
                // We can show the surface.
                surfaceView.setDrawingEnabled(false);
            } else {
                // Not yet caught up with the last position.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enters the same check, so it repeats until playback passes the stored
                        // mark.
                        retrySurfaceShow();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Maps player callbacks to event numbers on the view, which it reaches through referent. Each
     * callback does nothing once the view has been collected, and only the loading, state and
     * error callbacks act.
     */
    private static class PlayerEventListener extends WeakHolder<NativeVideoPlayer>
            implements Player.EventListener {
        /**
         * Set on the first ready-while-playing state, so controls setup and event 5 happen once
         * per listener instance.
         */
        private boolean started;

        PlayerEventListener(NativeVideoPlayer view) {
            super(view);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            NativeVideoPlayer view = referent.get();
            if (view != null) {
                // Loading maps to buffering start (8) or buffering end (9).
                view.notifyEvent(isLoading ? 8 : 9);
            }
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case Player.STATE_ENDED:
                    NativeVideoPlayer endedView = referent.get();
                    if (endedView != null) {
                        // Event 1 reaches listeners as onPlaybackCompleted.
                        endedView.notifyEvent(1);
                    }
                    break;
                case Player.STATE_READY:
                    // Report size before starting pings.
                    NativeVideoPlayer readyView = referent.get();
                    if (readyView != null) {
                        // The player reaches STATE_READY again after each seek or rebuffer, so
                        // this block repeats. Event 0 has no listener case and reaches only the
                        // tracker.
                        readyView.notifyEvent(0);
                        // With controlsEnabled true, onProgressUpdate(0, 0, true) sets volume 0,
                        // keeps controlsEnabled true and sends the muted event 10.
                        if (readyView.controlsEnabled) {
                            readyView.onProgressUpdate(0, 0, true);
                        }
                        // The size is only reported once the view has been laid out; a zero width
                        // or height skips it.
                        if (readyView.getWidth() > 0 && readyView.getHeight() > 0) {
                            readyView.notifySize(readyView.getWidth(), readyView.getHeight());
                        }
                    }
                    // A ready state while paused does not count as a render start.
                    if (playWhenReady) {
                        onRenderStart();
                    }
                    break;
            }
        }

        private void onRenderStart() {
            if (!started) {
                // OK, started playing
                NativeVideoPlayer view = referent.get();
                if (view != null) {
                    if (view.playerControls != null) {
                        // Start the UI rules for simple player controls
                        view.playerControls.setup(view.getVideoDuration(), view.autoHideDelay, view.controlsEnabled);
                    } else {
                        AdLog.logDebug("NativeVideoPlayer - RENDER START - No player controls to initialize!");
                    }
                    // Event 5 reaches listeners as onRenderStart.
                    view.notifyEvent(5);
                }
                started = true;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                NativeVideoPlayer view = referent.get();
                if (view != null) {
                    view.retrySurfaceShow();
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            NativeVideoPlayer view = referent.get();
            if (view != null) {
                // Listeners get the error as event 2 first, then the hosting activity gets a back
                // press.
                view.notifyError(error);
                view.goBack();
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onSeekProcessed() {

        }
    }

    void notifyEvent(int eventType) {
        dispatchEvent(eventType, null, null, null, null);
    }

    void notifyError(ExoPlaybackException error) {
        // Event 2 only reaches listeners when error is non-null.
        dispatchEvent(2, error, null, null, null);
    }

    void notifyVolume(float volume) {
        // Event 13 has no listener case; the volume goes to the tracker's two-argument trackEvent.
        dispatchEvent(13, null, null, null, volume);
    }

    void notifySize(int width, int height) {
        // Event 12 reaches listeners as onVideoSizeChanged.
        dispatchEvent(12, null, width, height, null);
    }

    /**
     * Calls the matching method on each live listener in registration order, then always passes
     * eventType to the tracker, even for numbers the switch has no case for, such as 0 and 13.
     */
    @SuppressLint("SwitchIntDef")
    private void dispatchEvent(int eventType, @Nullable ExoPlaybackException error, @Nullable Integer width,
                               @Nullable Integer height, @Nullable Float volume) {
        if (listeners != null) {
            for (WeakReference<PlaybackListener> listenerRef : listeners) {
                if (listenerRef != null) {
                    PlaybackListener listener = listenerRef.get();
                    if (listener != null) {
                        switch (eventType) {
                            case 1:
                                listener.onPlaybackCompleted();
                                break;
                            case 2:
                                if (error != null) {
                                    listener.onError(new PlaybackError(error));
                                }
                                break;
                            case 3:
                                listener.onPlaybackStarted();
                                break;
                            case 4:
                                listener.onPlaybackStopped();
                                break;
                            case 5:
                                listener.onRenderStart();
                                break;
                            case 6:
                                listener.onPaused();
                                break;
                            case 7:
                                listener.onResumed();
                                break;
                            case 8:
                                listener.onBufferingStart();
                                break;
                            case 9:
                                listener.onBufferingEnd();
                                break;
                            case 10:
                                listener.onMuted();
                                break;
                            case 11:
                                listener.onUnmuted();
                                break;
                            case 12:
                                if (width != null && height != null) {
                                    listener.onVideoSizeChanged(width, height);
                                }
                                break;
                        }
                    }
                }
            }
        }

        // update tracker
        if (controller == null) {
            return;
        }
        // Only notifyVolume supplies a volume, so event 13 is the only one tracked with the
        // two-argument call.
        if (volume != null) {
            controller.trackEvent(eventType, volume);
        } else {
            controller.trackEvent(eventType);
        }
    }

    @Override
    public void setTrackingUrls(List<String> urls) {
        if (controller != null) {
            // Goes straight to the tracker; ignored once releaseResources has nulled it.
            controller.setParameters(urls);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch returns false, so this view never consumes a touch gesture and the touch
        // handling in PlayerView is bypassed.
        return false;
    }

    /**
     * Removes the surface and key callbacks, clears listeners, releases the volume controller,
     * resets and releases the player, releases the tracker, and drops the event listener last.
     */
    public void releaseResources() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            SurfaceHolder holder = surfaceView.getHolder();
            if (holder != null && surfaceCallback != null) {
                holder.removeCallback(surfaceCallback);
            }
            surfaceCallback = null;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (unhandledKeyListener != null) {
                removeOnUnhandledKeyEventListener((OnUnhandledKeyEventListener) unhandledKeyListener);
            }
        }

        // Listeners are cleared before resetPlayback below runs. Its stop event (4) therefore
        // reaches only the tracker, which is released after it.
        listeners.clear();

        if (volumeController != null) {
            // After this, isAudioEnabled falls back to controlsEnabled, and the mute and key
            // methods do nothing.
            volumeController.release();
            volumeController = null;
        }

        if (player != null) {
            resetPlayback();
            player.stop();
            player.release();
            player.removeListener(eventListener);
        }

        if (controller != null) {
            controller.release();
            controller = null;
        }

        eventListener = null;
    }

    public BaseVastTracker createController() {
        // Called from initPlayer during construction, before the player exists.
        return BaseVastTracker.create(this);
    }

    @Override
    public void setVideoSource(String url) {
        if (player != null) {
            // Builds a progressive, non-adaptive source over the default data source factory with
            // a user agent from Util.getUserAgent. Preparing does not start playback;
            // startPlayback does.
            DataSource.Factory dataSourceFactory =
                    new DefaultDataSourceFactory(getContext(),
                            Util.getUserAgent(getContext(), "SampleAdSDK"));
            MediaSource videoSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(Uri.parse(url));

            player.prepare(videoSource);
            // Set only after prepare, and startPlayback refuses to start without it.
            hasSource = true;
        }
    }

    @Override
    public void goBack() {
        Context ctx = getContext();
        // Only an Activity context gets the back press; any other context makes this a no-op.
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            activity.onBackPressed();
        }
    }

    /**
     * Returns the current playback position.
     */
    @Override
    public long getPosition() {
        // 0 before the player exists.
        return player != null ? player.getCurrentPosition() : 0;
    }

    @Override
    public void release() {
        // Only switches the controls to show their mute button; nothing is freed here.
        if (playerControls != null) {
            playerControls.showMuteButton();
        }
    }

    @Override
    public void buildParameters() {
        // Only switches the controls to show their unmute button.
        if (playerControls != null) {
            playerControls.showUnmuteButton();
        }
    }

    /**
     * Starts playback if a source is prepared and the player is not already playing.
     */
    @Override
    public void startPlayback() {
        // A second call while playing does nothing. Event 3 (onPlaybackStarted) is only sent from
        // the unknown state, so a start after a pause sets playing without an event.
        if (player != null && hasSource && playState != PS_PLAYING) {
            player.setPlayWhenReady(true);

            if (playState == PS_UNKNOWN) {
                // Start
                notifyEvent(3);
            }
            playState = PS_PLAYING;
        }
    }

    @Override
    public void pausePlayback() {
        // Event 6 goes out before the state change and before the position is saved.
        if (player != null && playState == PS_PLAYING) {
            notifyEvent(6);
            playState = PS_PAUSED;
            resumePosition = getPosition();
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Resumes playback from the position stored on pause.
     */
    @Override
    public void resumePlayback() {
        // Also runs from the unknown state, sending event 7 and seeking to 0. For example, paused
        // at 12000 ms, it resumes at 12000 and the stored value returns to 0.
        if (player != null && playState != PS_PLAYING) {
            playState = PS_PLAYING;
            notifyEvent(7);
            seekTo(resumePosition);
            player.setPlayWhenReady(true);
            resumePosition = 0;
        }
    }

    /**
     * @param position Position to seek to, clamped to the duration
     */
    @Override
    public void seekTo(long position) {
        if (player != null) {
            // With a known duration the position is clamped to 0 through the duration: -500
            // becomes 0, and 90000 on a 30000 duration becomes 30000. An unknown duration seeks to
            // 0 whatever the position.
            long duration = player.getDuration() != C.TIME_UNSET
                    ? Math.min(Math.max(0, position), getVideoDuration())
                    : 0;

            player.seekTo(duration);
        }
    }

    @Override
    public void setAudioEnabled(boolean disabled) {
        // Stores the flag as given in controlsEnabled; the player volume is not touched here.
        controlsEnabled = disabled;
    }

    /**
     * Sets the player volume and notifies listeners of the mute state, or of the volume if no mute state is given.
     */
    @Override
    public void onProgressUpdate(float progress, int duration, @Nullable Boolean isMuted) {
        if (player != null) {
            // progress is the player volume, on ExoPlayer's 0 to 1 scale; duration is not read.
            player.setVolume(progress);
            if (isMuted != null) {
                // A mute flag overwrites controlsEnabled and sends 10 for muted or 11 for unmuted;
                // with no flag, event 13 carries the volume instead.
                controlsEnabled = isMuted;
                notifyEvent(isMuted ? 10 : 11);
            } else {
                notifyVolume(progress);
            }
        }
    }

    @Override
    public void addListener(PlaybackListener listener) {
        if (listener != null) {
            // Null is ignored. The same listener added twice is kept twice and gets every event
            // twice.
            listeners.add(new WeakReference<>(listener));
        }
    }

    @Override
    public void removeListener(PlaybackListener listener) {
        if (listener != null) {
            // Removes only the first entry with the same identity. Breaking right after the
            // removal keeps the loop from advancing over the changed list.
            for (WeakReference<PlaybackListener> ref : listeners) {
                if (ref != null && ref.get() != null && ref.get() == listener) {
                    listeners.remove(ref);
                    ref.clear();
                    break;
                }
            }
        }
    }

    @Override
    public void setControls(DefaultVideoControlsView controls) {
        playerControls = controls;
        // Links both ways by giving the controls this view as their player; a null argument throws
        // here.
        playerControls.setPlayer(this);
    }

    @Override
    public long getDuration() {
        return getVideoDuration();
    }

    @Override
    public boolean isPlaying() {
        // True whenever the player is set to play, even while it is buffering or not yet ready.
        return player != null && player.getPlayWhenReady();
    }

    @Override
    public long getVideoDuration() {
        // An unset duration (C.TIME_UNSET) reads as 0, which also feeds seekTo and the controls
        // setup.
        return this.player != null && this.player.getDuration() != C.TIME_UNSET
                ? this.player.getDuration() : 0;
    }

    @Override
    public boolean isAudioEnabled() {
        // Returns the volume controller's muted flag, or controlsEnabled once the controller has
        // been released.
        return volumeController != null ? volumeController.isMuted() : controlsEnabled;
    }

    @Override
    public void showControls() {
        if (playerControls != null) {
            playerControls.resumeControls();
        }
    }

    @Override
    public void hideControls() {
        if (playerControls != null) {
            playerControls.pauseControls();
        }
    }

    @Override
    public void stopAndRelease() {
        if (player != null) {
            // releaseResources stops the player again after the reset event.
            player.stop();
        }
        releaseResources();
    }

    @Override
    public void attachOverlay() {
        if (volumeController != null) {
            // Mutes through the volume controller; does nothing after release.
            volumeController.mute();
        }
    }

    @Override
    public void detachOverlay() {
        if (volumeController != null) {
            volumeController.unmute();
        }
    }

    @Override
    public void onKeyEventPassed(KeyEvent event) {
        if (volumeController != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Unlike the API 28 key listener, this ignores the controller's answer.
            volumeController.onKeyEvent(event.getKeyCode());
        }
    }

    @Override
    public void onFirstQuartile() {
        if (controller != null) {
            // Quartile codes 14 to 16 go only to the tracker and bypass listeners.
            controller.trackEvent(14);
        }
    }

    @Override
    public void onMidpoint() {
        if (controller != null) {
            controller.trackEvent(15);
        }
    }

    @Override
    public void onThirdQuartile() {
        if (controller != null) {
            controller.trackEvent(16);
        }
    }

    @Override
    public void notifyListenersClosed() {
        if (listeners != null) {
            for (WeakReference<PlaybackListener> ref : listeners) {
                if (ref != null) {
                    PlaybackListener listener = ref.get();
                    // Only listeners that are VideoAdPresenter instances get onAdEnd; the others
                    // are skipped.
                    if (listener instanceof VideoAdPresenter) {
                        ((VideoAdPresenter) listener).onAdEnd();
                    }
                }
            }
        }
    }

    /**
     * Surface that can paint a black fill over the video. Enabling the fill records the playback
     * position, which retrySurfaceShow must pass by 1000 before the fill is turned off.
     */
    private static class VideoSurfaceView extends SurfaceView implements MediaSourceHost {

        private WeakReference<NativeVideoPlayer> playerRef;
        private Paint paint = new Paint();
        private long lastPosition = 0;

        public VideoSurfaceView(NativeVideoPlayer playerView) {
            super(playerView.getContext());
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            playerRef = new WeakReference<>(playerView);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Draw the background
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            // While willNotDraw is set, onDraw is skipped, so the black rectangle only shows while
            // drawing is enabled.
            super.onDraw(canvas);
        }

        @Override
        public void setDrawingEnabled(final boolean isDrawing) {
            // Posted to the calling thread's looper, so the change applies after the current
            // message; any error thrown inside is swallowed.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (isDrawing) {
                            NativeVideoPlayer player = playerRef.get();
                            if (player != null) {
                                // The mark is only taken while the owning view is still reachable;
                                // otherwise the previous mark stays.
                                lastPosition = player.getPosition();
                            }

                            setWillNotDraw(false);
                            invalidate();
                        } else {
                            setWillNotDraw(true);
                        }
                    } catch (Throwable t) {
                        // Ignore
                    }
                }
            });
        }

        long getLastPosition() {
            return lastPosition;
        }
    }
}
