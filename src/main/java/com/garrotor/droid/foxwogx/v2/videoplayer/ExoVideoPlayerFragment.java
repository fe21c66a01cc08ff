/*
 * Plays a preroll ad and then the content video through a VideoPlayer2 wrapper that draws onto a
 * SurfaceView, and also acts as the ad code's VideoPlayer. setVideoPath compares each URL with
 * videoParams to tell content from ad. restartPlayer tears down and rebuilds the player and its
 * ExoPlayerControl, and startPlayback then attaches a media source from createMediaSource and
 * starts it. Player reports come back through onStateChanged and onError, which drive the progress
 * view, the controls and the registered PlayerCallbacks. Lifecycle hooks pause, save and restore
 * currentPosition, and a popup menu built from text-track formats selects subtitles.
 */
package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.CaptioningManager;
import android.widget.PopupMenu;

import com.garrotor.advert.video.VideoPlayer;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.PageViewTracker;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.BaseAdActivity;
import com.garrotor.droid.foxwogx.v2.videoplayer.cast.CastManager;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.drm.UnsupportedDrmException;
import com.google.android.exoplayer.metadata.id3.GeobFrame;
import com.google.android.exoplayer.metadata.id3.PrivFrame;
import com.google.android.exoplayer.metadata.id3.TxxxFrame;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.util.MimeTypes;
import com.google.android.exoplayer.util.Util;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * getVideoPlayer returns this instance, so ad code drives playback through play, pause and seekTo
 * and hears back through the PlayerCallback list. The class also receives its own surface, cue,
 * metadata and audio-capability events.
 */
public class ExoVideoPlayerFragment extends BaseVideoFragment implements SurfaceHolder.Callback, VideoPlayer2.PlayerStateListener, VideoPlayer2.CueListener, VideoPlayer2.MetadataListener, AudioCapabilitiesReceiver.Listener, VideoPlayer {
    private static final String AUTO_PLAY_KEY = "ExoPlayerAutoPlay";
    private static final int TRACK_TYPE_AUDIO = 1;
    /**
     * Index passed as the track type to hasTracks, getTrackCount and populateTrackMenu when text
     * tracks are meant.
     */
    private static final int TRACK_TYPE_TEXT = 2;
    /**
     * One cookie manager shared by every instance; the static block below sets its policy to
     * accept cookies only from the server that was contacted.
     */
    private static final CookieManager COOKIE_MANAGER = new CookieManager();

    private SurfaceView surfaceView;
    private View shutterView;
    private ExoPlayerControl playerView;
    /**
     * Set on STATE_BUFFERING and never cleared here, so once any buffering has happened, each
     * later STATE_READY calls onBufferingEnded and keeps the screen on.
     */
    private boolean retryPending;
    /**
     * Filled by onVideoSizeChanged; it stays 0 until then, which makes getVideoSize return null.
     */
    private int videoWidth;
    private int videoHeight;
    private boolean autoPlay;
    /**
     * True between onPauseHook and onResumeHook, so a STATE_READY report that arrives while in the
     * background pauses the player instead of showing it.
     */
    private boolean pausedInBackground;
    /**
     * Last value applied by setControlsVisible, which lets it skip the work when caption
     * availability has not changed.
     */
    private boolean controlsVisible;
    private VideoPlayer2 exoPlayer;
    /**
     * Set by preparePlayer and by onError; startPlayback calls prepare only while it is true and
     * then clears it.
     */
    private boolean needsPrepare;
    protected boolean contentMode;
    private SurfaceHolder surfaceHolder;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;
    /**
     * The fragment's own play state, separate from the integer ExoPlayer states passed to
     * onStateChanged; play() reads it to choose between onPlay and onResume.
     */
    private PlaybackState playbackState = PlaybackState.STOPPED;

    /**
     * Listeners registered through addPlayerCallback; releaseResources empties the list, so no
     * notifications follow a release.
     */
    private List<VideoPlayer.PlayerCallback> callbacks = new ArrayList<>(1);

    static {
        COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and the controls are wired before the ad-playing notice is sent.
        View contentView = inflateContentView();
        setupAdView(contentView);

        notifyAdPlaying();

        return contentView;
    }

    @Override
    protected void setupAdView(View view) {
        // The close button maps to the listener's onPreviousClicked and the fullscreen button maps
        // to onNextClicked. The play/pause handler only flips playbackState between PAUSED and
        // PLAYING; it calls no player method itself.
        playerControls = new PlayerControlsView(view.findViewById(R.id.video_controls), this, new PlayerControlsView.ControlsListener() {
            @Override
            public void onClose() {
                // The field is copied into a local, so the null check and the call both see the
                // same listener.
                BaseVideoFragment.ControlsListener listener = controlsListener;
                if (listener != null) {
                    listener.onPreviousClicked();
                }
            }

            @Override
            public void onPlayPause() {
                if (playbackState == PlaybackState.PAUSED) {
                    playbackState = PlaybackState.PLAYING;
                } else {
                    playbackState = PlaybackState.PAUSED;
                }
            }

            @Override
            public void onFullscreenToggle() {
                BaseVideoFragment.ControlsListener listener = controlsListener;
                if (listener != null) {
                    listener.onNextClicked();
                }
            }
        }, false);
    }

    @Override
    protected PlayerControlsView.MediaPlayerControl getMediaControl() {
        // Null until preparePlayer runs and again after releaseExoPlayer.
        return playerView;
    }

    @Override
    protected View createVideoView(View adView) {
        // The SurfaceView is built in code and the shutter comes from a ViewStub; a ViewStub can
        // be inflated only once, so this must run once per view.
        surfaceView = new SurfaceView(adView.getContext());
        shutterView = ((ViewStub) adView.findViewById(R.id.shutter)).inflate();

        surfaceHolder = surfaceView.getHolder();
        // Registering the callback lets surfaceCreated and surfaceDestroyed attach and detach the
        // player's output as the surface comes and goes.
        surfaceHolder.addCallback(this);

        return surfaceView;
    }

    @Override
    public void enablePlaybackControls() {
    }

    @Override
    public void disablePlaybackControls() {
    }

    @Override
    protected void setPlayingContent(boolean isPlaying) {
        contentMode = isPlaying;
    }

    @Override
    public void onAdStarted(boolean preLoaded) {
        // While adsEnabled is true, getDuration and getCurrentPosition read from playerView, and
        // the pause and resume hooks return early.
        adsEnabled = true;
        if (playerView != null)
            playerView.setAdsEnabled(true);
    }

    @Override
    protected void onRetry() {
        // Ads are turned off on the old control before restartPlayer replaces it. After that,
        // content starts directly if the ad has finished; otherwise the ads are requested again.
        if (playerView != null) {
            playerView.setAdsEnabled(false);
        }
        hideProgress();
        adsEnabled = false;
        restartPlayer();
        if (isAdFinished()) {
            isAdRequested = false;
            startPlayback(videoParams.getStreamType(), videoParams.getUrl());
        } else {
            adVideoView.requestAndPlayAds();
        }
    }

    @Override
    public Point getVideoSize() {
        if (exoPlayer == null) {
            return null;
        }
        // For example, a 1280 by 720 video gives Point(1280, 720); before the first size report
        // both fields are 0 and null is returned.
        return videoWidth > 0 && videoHeight > 0 ? new Point(videoWidth, videoHeight) : null;
    }

    @Override
    public Point getScreenSize() {
        int width = surfaceView.getWidth();
        int height = surfaceView.getHeight();
        // Before layout the surface measures 0 by 0, so null is returned.
        return width > 0 && height > 0 ? new Point(width, height) : null;
    }

    @Override
    public boolean isPlayerReady() {
        return exoPlayer != null && exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY;
    }

    @Override
    public int getDuration() {
        if (adsEnabled)
            return playerView.getDuration();
        // The player's long duration is cast to int, which would overflow past Integer.MAX_VALUE
        // milliseconds.
        return exoPlayer != null ? (int) exoPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        if (adsEnabled)
            return playerView.getCurrentPosition();
        return exoPlayer != null ? (int) exoPlayer.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferedPercent() {
        // Returns 0 when there is no player.
        return exoPlayer != null ? exoPlayer.getBufferedPercentage() : 0;
    }

    @Override
    public void setVideoPath(String url) {
        if(!isInlinedAd)
            playerControls.setControlsMode(PlayerControlsView.ControlsMode.TYPE_MIXED_MEDIA);
        showProgress();

        // videoParams.getUrl() must be non-null. A URL equal to it is content. Any other URL
        // is played as a preroll ad.
        if (videoParams.getUrl().equals(url)) {
            // Content path: it reports VIDEO_START, drops the player the ad used when an ad tag is
            // set, and then starts the content with its real stream type.
            BaseAdActivity activity = (BaseAdActivity) getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.onManagerEvent(PageViewTracker.VideoPlayEvent.VIDEO_START);
            }
            if (!TextUtils.isEmpty(getAdTagUrl())) {
                restartPlayer();
            }
            contentMode = true;
            startPlayback(videoParams.getStreamType(), url);
            if (isInlinedAd) {
                playerControls.setControlsMode(isInlinedAd ? PlayerControlsView.ControlsMode.TYPE_INLINED : PlayerControlsView.ControlsMode.TYPE_MIXED_MEDIA);
            }
        } else {
            // Ad path: it reports PREROLL_AD_START and always starts from a fresh player.
            BaseAdActivity activity = (BaseAdActivity) getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.onManagerEvent(PageViewTracker.VideoPlayEvent.PREROLL_AD_START);
            }
            notifyAdPlaying();
            restartPlayer();
            // STREAM_TYPE_OTHER matches no case in createMediaSource, so the ad always gets
            // ProgressiveSourceFactory.
            startPlayback(VideoPlayerParams.STREAM_TYPE_OTHER, url);
        }
    }

    @Override
    public void seekTo(int milliseconds) {
        // Does nothing while no player exists.
        if (playerView != null) {
            playerView.seekToPosition(milliseconds);
        }
    }

    @Override
    public void pause() {
        // Works as a toggle: a call made while PAUSED goes to play(), which fires onResume instead
        // of onPause.
        if (playerView == null) {
            return;
        }
        if (playbackState == PlaybackState.PAUSED) {
            play();
        } else {
            playerView.pause();
            notifyPause();
            playbackState = PlaybackState.PAUSED;
        }
    }

    @Override
    public void play() {
        if (playerView == null) {
            return;
        }
        // STOPPED leads to onPlay and PAUSED leads to onResume. A call while already PLAYING
        // restarts the control but fires no callback.
        playerView.start();
        switch (playbackState) {
            case STOPPED:
                notifyPlay();
                break;
            case PAUSED:
                notifyResume();
                break;
        }
        playbackState = PlaybackState.PLAYING;
    }

    @Override
    public void stopPlayback() {
    }

    /**
     * Fires onCompleted on every callback. It runs when STATE_ENDED is handled.
     */
    public void notifyCompleted() {
        if (callbacks != null) {
            for (VideoPlayer.PlayerCallback callback : callbacks) {
                callback.onCompleted();
            }
        }
    }

    /**
     * Fires onError on every callback, from handlePlaybackError.
     */
    public void notifyError() {
        if (callbacks != null) {
            for (VideoPlayer.PlayerCallback callback : callbacks) {
                callback.onError();
            }
        }
    }

    /**
     * Called from pause() after the control has been paused.
     */
    public void notifyPause() {
        if (callbacks != null) {
            for (VideoPlayer.PlayerCallback callback : callbacks) {
                callback.onPause();
            }
        }
    }

    /**
     * Called from play() when leaving STOPPED, and from startPlayback each time a source is
     * started.
     */
    public void notifyPlay() {
        if (callbacks != null) {
            for (VideoPlayer.PlayerCallback callback : callbacks) {
                callback.onPlay();
            }
        }
    }

    /**
     * Called from play() when leaving PAUSED.
     */
    public void notifyResume() {
        if (callbacks != null) {
            for (VideoPlayer.PlayerCallback callback : callbacks) {
                callback.onResume();
            }
        }
    }

    @Override
    public void addPlayerCallback(VideoPlayer.PlayerCallback callback) {
        if (callbacks != null) {
            callbacks.add(callback);
        }
    }

    @Override
    public void removePlayerCallback(VideoPlayer.PlayerCallback callback) {
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    @Override
    public long getPlaybackPosition() {
        // Unlike getCurrentPosition, this always reads the player, even while ads are enabled, and
        // returns the full long value.
        return exoPlayer.getCurrentPosition();
    }

    @Override
    public void endPlayback() {
        // Routes STATE_ENDED through onStateChanged first, so onCompleted fires and the state
        // becomes STOPPED before the inline cleanup. playerView must be non-null.
        onStateChanged(false, ExoPlayer.STATE_ENDED);
        if (contentMode) {
            playerView.setPlayWhenReady(false);
            playerView.setAdsEnabled(false);

            if (!isContentMode()) {
                CastManager.getInstance().disconnectDevice(true);
            }

            // Marking the ad as requested makes a later restartPlayback start the content stream
            // again.
            isAdRequested = true;
            playerView.pause();
        }
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();

        // While an ad is playing, backgrounding is left to the base class and the ad code.
        if (adsEnabled)
            return;

        // Makes a later STATE_READY report pause the player instead of resuming it.
        pausedInBackground = true;

        if (exoPlayer != null) {
            if (playerView != null && playerView.isPlaying()) {
                playbackState = PlaybackState.PAUSED;
                playerView.pause();
            }
            // The position is kept only when some media has buffered, so a player with nothing
            // loaded does not overwrite the saved currentPosition.
            if (exoPlayer.getBufferedPercentage() > 0) {
                currentPosition = exoPlayer.getCurrentPosition();
            }
        }

        if (isInlinedAd) {
            shutterView.setVisibility(View.VISIBLE);
        }

        // While the ad is still running, the ad view stores its own position for the resume.
        if( !isAdFinished() )
            adVideoView.savePosition();

        // audioCapabilitiesReceiver is assigned only in onCreateHook. Any throw here, including
        // from a null receiver, is ignored.
        try {
            audioCapabilitiesReceiver.register();
        } catch (Throwable t) {
            // Doesn't matter
        }
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();

        if(adsEnabled)
            return;

        pausedInBackground = false;

        // First resume with no player: one is built and the ad request starts. Otherwise, once the
        // ad has finished, content resumes at currentPosition. If the ad has not finished, the
        // player restarts at currentPosition with playWhenReady set.
        if (exoPlayer == null) {
            preparePlayer();
            adVideoView.requestAndPlayAds();
            isAdRequested = true;
        } else {
            if (isAdFinished()) {

                // While the error view is visible the screen is left as it is, so the error stays
                // on show.
                if (errorView == null || errorView.getVisibility() != View.VISIBLE) {
                    shutterView.setVisibility(View.GONE);
                    // The seek is done only when the control has not started, so a running control
                    // keeps its own position.
                    if (playerView != null && !playerView.isStarted()) {
                        playerView.seekToPosition((int) currentPosition);
                        hideProgress();
                    }
                    playerControls.resetHideTimer();
                }
            } else {
                showProgress();
                playerView.start();
                playerView.seekToPosition((int) currentPosition);
                exoPlayer.setPlayWhenReady(true);
            }
        }
        // The shutter is hidden after every branch, including the error-view branch that left it
        // as it was.
        shutterView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyHook() {
        super.onDestroyHook();

        // Both calls share one try, so a throw from unregister() also skips releaseExoPlayer.
        try {
            audioCapabilitiesReceiver.unregister();
            releaseExoPlayer();
        } catch (Throwable t) {
            // Doesn't matter, we're being destroyed
        }
    }

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities event) {
        if (exoPlayer == null) {
            return;
        }

        exoPlayer.setBackgrounded(false);
    }

    @Override
    public void onCreateHook(Bundle savedInstanceState) {
        super.onCreateHook(savedInstanceState);

        // With no bundle, the setting falls back to videoParams. Each call also replaces
        // audioCapabilitiesReceiver with a new instance.
        if (savedInstanceState != null) {
            autoPlay = savedInstanceState.getBoolean(AUTO_PLAY_KEY);
        } else {
            autoPlay = videoParams.isReady();
        }

        // The receiver is registered at once with this fragment as its listener, so events can
        // arrive before any player exists; onAudioCapabilitiesChanged returns early in that case.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(getContext(), this);
        audioCapabilitiesReceiver.register();
    }

    @Override
    public void onSaveInstanceStateHook(Bundle outState) {
        super.onSaveInstanceStateHook(outState);

        // Read back in onCreateHook when the fragment is recreated.
        outState.putBoolean(AUTO_PLAY_KEY, autoPlay);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // When the surface exists before the player, startPlayback hands it over instead; this
        // branch covers a surface recreated while a player is alive.
        if (exoPlayer != null) {
            exoPlayer.setVideoSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // do nothing
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaches the player from the surface once it is gone.
        if (exoPlayer != null) {
            exoPlayer.clearSurface();
        }
    }

    @Override
    public void onCues(List<Cue> cues) {
        // Relies on subtitleLayout from the base class being set before any cues arrive.
        subtitleLayout.setCues(cues);
    }

    @Override
    public void onMetadata(Map<String, Object> metadata) {
        // Each frame is cast by its key, so a TXXX entry must hold a TxxxFrame, and the same goes
        // for PRIV and GEOB. For example, a TXXX frame logs its description and value, and unknown
        // keys log only the key.
        for (Map.Entry<String, Object> entry : metadata.entrySet()) {
            if ("TXXX".equals(entry.getKey())) {
                TxxxFrame txxx = (TxxxFrame) entry.getValue();
                VerveLogger.log(String.format("Exo Player - ID3 TimedMetadata %s: description=%s, value=%s", "TXXX", txxx.description, txxx.value));
            } else if ("PRIV".equals(entry.getKey())) {
                PrivFrame priv = (PrivFrame) entry.getValue();
                VerveLogger.log(String.format("Exo Player - ID3 TimedMetadata %s: owner=%s", "PRIV", priv.owner));
            } else if ("GEOB".equals(entry.getKey())) {
                GeobFrame geob = (GeobFrame) entry.getValue();
                VerveLogger.log(String.format("Exo Player - ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s", "GEOB", geob.mimeType, geob.filename, geob.description));
            } else {
                VerveLogger.log(String.format("Exo Player - ID3 TimedMetadata %s", entry.getKey()));
            }
        }
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        VerveLogger.log(String.format(Locale.US,"ExoPlayer - onPlayerStateChanged: playWhenReady: %b, playbackState: %d", playWhenReady, playbackState));
        switch (playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                // retryPending is read on STATE_READY to call onBufferingEnded and keep the screen on.
                retryPending = true;
                showProgress();
                onBufferingStarted();
                break;
            case ExoPlayer.STATE_ENDED:
                // On end, the screen may sleep and the control is marked ended. The state becomes
                // STOPPED, so the next play() fires onPlay rather than onResume.
                setKeepScreenOn(false);
                playerView.setEnded(true);
                if(!isInlinedAd)
                    playerControls.resetHideTimer();
                this.playbackState = PlaybackState.STOPPED;
                notifyCompleted();
                onPlaybackEnded();
                break;
            case ExoPlayer.STATE_IDLE:
                // Idle means nothing is playing, so isPlayingContent is cleared.
                isPlayingContent = false;
                break;
            case ExoPlayer.STATE_READY:
                // READY is ignored while the player view is detached.
                if( isPlayerViewAttached() ) {
                    if (pausedInBackground) {
                        this.playbackState = PlaybackState.PAUSED;
                        playerView.pause();
                    } else {
                        hideProgress();
                        if(isInlinedAd || isContentMode()) {
                            playerControls.setControlsEnabled(true);
                        }
                        if (retryPending) {
                            onBufferingEnded();
                            setKeepScreenOn(true);
                        }
                        // READY during the ad does not count as content start; only after the ad
                        // finishes is onContentStarted called and loading cleared.
                        if( isAdFinished() ) {
                            isPlayingContent = true;
                            onContentStarted();
                            playerView.setLoading(false);
                        }
                    }
                }
                break;
        }

        // Caption availability is checked again after every state report; setControlsVisible
        // returns early when nothing changed.
        setControlsVisible(areCaptionsAvailable());
    }

    @Override
    public void onError(Exception error) {
        String errorString = error.getMessage();
        if (error instanceof UnsupportedDrmException) {
            UnsupportedDrmException drmError = (UnsupportedDrmException) error;
            // Below 18 the generic not-supported message is used. Otherwise REASON_UNSUPPORTED_SCHEME
            // selects the unsupported-scheme message.
            int errorStringId = Util.SDK_INT < 18 ? R.string.exo_player_error_drm_not_supported
                    : (drmError.reason == UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME ? R.string.exo_player_error_drm_unsupported_scheme : R.string.exo_player_error_drm_unknown);
            // For example, on API 21 with reason REASON_UNSUPPORTED_SCHEME, the unsupported-scheme
            // string is used; any other reason gives the unknown-DRM string.
            errorString = getString(errorStringId);
        } else if (error instanceof ExoPlaybackException && error.getCause() instanceof MediaCodecTrackRenderer.DecoderInitializationException) {
            MediaCodecTrackRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecTrackRenderer.DecoderInitializationException) error.getCause();
            // With no decoder name, no decoder could be found: a query failure, a missing secure
            // decoder, or a missing decoder for the mimeType. A name means the decoder was found
            // but could not be created.
            if (decoderInitializationException.decoderName == null) {
                if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                    errorString = getString(R.string.exo_player_error_querying_decoders);
                } else if (decoderInitializationException.secureDecoderRequired) {
                    errorString = getString(R.string.exo_player_error_no_secure_decoder, decoderInitializationException.mimeType);
                } else {
                    errorString = getString(R.string.exo_player_error_no_decoder, decoderInitializationException.mimeType);
                }
            } else {
                errorString = getString(R.string.exo_player_error_instantiating_decoder, decoderInitializationException.decoderName);
            }
        }
        // A "403" anywhere in this text routes to onNativePlayerFallback instead of the error view.
        handlePlaybackError("Player Error: " + errorString);
        // The next startPlayback calls prepare again.
        needsPrepare = true;
    }

    /**
     * Whether text tracks are available and, from API 19 on, system captioning is enabled.
     */
    @TargetApi(19)
    public boolean areCaptionsAvailable() {
        boolean haveSupportedTracks = hasTracks(TRACK_TYPE_TEXT);
        if (Util.SDK_INT >= 19) {
            CaptioningManager captioningManager = (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
            haveSupportedTracks = haveSupportedTracks && captioningManager.isEnabled();
            // A side effect: with system captioning off, the text track is disabled on the player,
            // which therefore must be non-null on API 19 and up.
            if (!captioningManager.isEnabled()) {
                exoPlayer.selectTrack(VideoPlayer2.TYPE_TEXT, VideoPlayer2.TRACK_DISABLED);
            }
        }
        return haveSupportedTracks;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        // Changes the state without firing any PlayerCallback.
        playbackState = playWhenReady ? PlaybackState.PLAYING : PlaybackState.PAUSED;
        playerView.setPlayWhenReady(playWhenReady);
    }

    @Override
    protected boolean isContentMode() {
        return contentMode;
    }

    @Override
    protected void restartPlayback() {
        hideErrorView();
        surfaceView.setVisibility(View.VISIBLE);
        shutterView.setVisibility(View.GONE);
        showProgress();
        // The player is rebuilt, and the content is started again only if an ad was requested. The
        // saved position is then applied to the new control.
        autoPlay = true;
        restartPlayer();
        if (isAdRequested) {
            startPlayback(videoParams.getStreamType(), videoParams.getUrl());
        }
        if (currentPosition > 0) {
            playerView.setStartPosition((int) currentPosition);
        }
    }

    @Override
    protected void releaseResources() {
        // The player is released before the callbacks are cleared and before the base class frees
        // its own resources.
        releaseExoPlayer();
        if (callbacks != null) {
            callbacks.clear();
        }
        super.releaseResources();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        shutterView.setVisibility(View.GONE);
        videoWidth = width;
        videoHeight = height;
        // For example, 1440 by 1080 pixels with a pixel ratio of 1.3333 gives (1440 × 1.3333) /
        // 1080 ≈ 1.778. A height of 0 gives 1.
        float aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
        adVideoView.setAspectRatio(aspectRatio);
    }

    @Override
    public void onDurationChanged(int time) {
        super.onDurationChanged(time);
    }

    public static ExoVideoPlayerFragment newInstance(VideoPlayerParams videoParams) {
        // The params are attached before the fragment is returned, so onCreateHook can read
        // videoParams.
        ExoVideoPlayerFragment fragment = new ExoVideoPlayerFragment();
        fragment.setVideoParams(videoParams);
        return fragment;
    }

    /**
     * The first argument is a stream type, not a track. The source is set before prepare, and the
     * surface is set on each call because it may have been created before this player.
     */
    private void startPlayback(int track, String videoPath) {
        exoPlayer.setPreparer(createMediaSource(track, videoPath));
        if (needsPrepare) {
            exoPlayer.prepare();
            needsPrepare = false;
        }
        exoPlayer.setVideoSurface(surfaceView.getHolder().getSurface());
        exoPlayer.setPlayWhenReady(true);
        playbackState = PlaybackState.PLAYING;
        notifyPlay();

        setControlsVisible(areCaptionsAvailable());

        onVideoLoaded(videoPath);
    }

    private void preparePlayer() {
        playbackState = PlaybackState.STOPPED;
        // Reuses a live player; after restartPlayer, a new one is always made. It seeks to the
        // saved position and creates a new ExoPlayerControl each call. No source or surface is set
        // here; startPlayback does that.
        if( exoPlayer == null ) {
            exoPlayer = new VideoPlayer2();
            exoPlayer.addListener(this);
            exoPlayer.setCueListener(this);
            exoPlayer.setMetadataListener(this);
        }
        exoPlayer.seekTo(currentPosition);
        needsPrepare = true;
        playerView = new ExoPlayerControl(exoPlayer.getPlayer(), new MediaPlayerFactory());

        playerControls.setMediaControl( playerView );
    }

    private void restartPlayer() {
        releaseExoPlayer();
        preparePlayer();
    }

    private void releaseExoPlayer() {
        // The controls are detached first, so they never reach a released player.
        if (playerControls != null) {
            playerControls.setMediaControl(null);
        }

        if (exoPlayer != null) {
            // The listener is removed before stop and release, so their state changes do not reach
            // onStateChanged.
            exoPlayer.removeListener(this);
            exoPlayer.selectTrack(VideoPlayer2.TYPE_TEXT, VideoPlayer2.TRACK_DISABLED);
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        playerView = null;
    }

    private void handlePlaybackError(String reason) {

        // Callbacks hear of every error. The screen handling below runs only once the ad has
        // finished or in content mode.
        notifyError();

        if( !isAdFinished() && !contentMode )
            return;

        // The check is a plain substring test, so for example "Player Error: Response code: 403"
        // falls back to the native player.
        if (!TextUtils.isEmpty(reason) && reason.contains("403")) {
            FragmentCallback callback = getCallback();
            if (callback != null) {
                callback.onNativePlayerFallback((BaseActivity) getActivity());
            }
        }

        else {
            hideProgress();
            logError(reason);

            reportError(reason);
        }

    }

    private void setControlsVisible(boolean hasSubtitles) {
        // The argument is the caption availability from areCaptionsAvailable. The first call with
        // true shows the CC button and sets the subtitle layout from the saved preference.
        if (hasSubtitles == controlsVisible) {
            return;
        }

        controlsVisible = hasSubtitles;
        if (hasSubtitles) {
            boolean isCcOn = AppPreferences.getInstance().isVideoPlayerCcOn();
            subtitleLayout.setVisibility( isCcOn ? View.VISIBLE : View.GONE);
            playerControls.setSubtitleChecked(isCcOn);
            playerControls.setSubtitleVisibility(View.VISIBLE);
            playerControls.setSubtitleClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isCcOn = AppPreferences.getInstance().isVideoPlayerCcOn();
                    // With several text tracks the CC button opens a track menu, otherwise it toggles captions.
                    if(hasMultipleTextTracks()) {
                        playerControls.setSubtitleChecked(isCcOn);
                        showTrackMenu(playerControls.getSubtitleToggle(), isCcOn);
                    } else {
                        // With one text track, turning captions on selects track 0 and turning
                        // them off disables the text track; the choice is saved to preferences.
                        isCcOn = !isCcOn;
                        AppPreferences.getInstance().setVideoPlayerCcOn(isCcOn);
                        playerControls.setSubtitleChecked(isCcOn);
                        exoPlayer.selectTrack(TRACK_TYPE_TEXT, isCcOn ? 0 : VideoPlayer2.TRACK_DISABLED);
                    }
                }
            });
        } else {
            subtitleLayout.setVisibility(View.GONE);
            playerControls.setSubtitleVisibility(View.GONE);
        }
    }

    private boolean hasMultipleTextTracks() {
        // Called only from the CC click handler, where a player is expected to exist.
        return exoPlayer.getTrackCount(TRACK_TYPE_TEXT) > 1;
    }

    private boolean hasTracks(int trackType) {
        // False when no player exists.
        return exoPlayer != null && exoPlayer.getTrackCount(trackType) > 0;
    }

    public VideoPlayer2.Preparer createMediaSource(int contentType, String path) {
        // Uses the platform's default HTTP user agent for every source type.
        String userAgent = System.getProperty("http.agent");
        // Anything else, including the ad's STREAM_TYPE_OTHER, is progressive.
        switch (contentType) {
            case VideoPlayerParams.STREAM_TYPE_DASH:
                return new DashSourceFactory(getContext(), userAgent, path);
            case VideoPlayerParams.STREAM_TYPE_SMOOTH:
                return new SmoothStreamingSourceFactory(getContext(), userAgent, path);
            case VideoPlayerParams.STREAM_TYPE_HLS:
                return new HlsSourceFactory(getContext(), userAgent, path);
            default:
                return new ProgressiveSourceFactory(getContext(), userAgent, path);
        }
    }

    /**
     * -1 in either field yields "". For example, width 1280 and height 720 give "1280x720".
     */
    private static String getResolutionLabel(MediaFormat format) {
        return format.width == -1 || format.height == -1
                ? "" : format.width + "x" + format.height;
    }

    private static String getBitrateLabel(MediaFormat format) {
        // For example, a bitrate of 2500000 gives "2.50Mbit".
        return format.bitrate == -1 ? ""
                : String.format(Locale.US, "%.2fMbit", format.bitrate / 1000000f);
    }

    private static String getAudioLabel(MediaFormat format) {
        // For example, 2 channels at a sample rate of 48000 give "2ch, 48000Hz".
        return format.channelCount == -1 || format.sampleRate == -1
                ? "" : format.channelCount + "ch, " + format.sampleRate + "Hz";
    }

    private static String getLanguageLabel(MediaFormat format) {
        // "und" is the ISO 639 code for an undetermined language, so it is treated like no
        // language.
        return TextUtils.isEmpty(format.language) || "und".equals(format.language) ? "" :
                format.language;
    }

    private static String getLabelSuffix(MediaFormat format) {
        return format.trackId == null ? "" : " (" + format.trackId + ")";
    }

    private static String joinNonEmpty(String first, String second) {
        // If both parts are empty, the empty second part is returned.
        if (first.length() == 0) {
            return second;
        } else if (second.length() == 0) {
            return first;
        } else {
            return first + ", " + second;
        }
    }

    /**
     * For example, a non-adaptive video track at 1280 by 720 with bitrate 2500000 and no trackId
     * gives "1280x720, 2.50Mbit". Adaptive formats give "auto", and formats where all parts are
     * empty give "unknown".
     */
    private static String describeFormat(MediaFormat format) {
        if (format.adaptive) {
            return "auto";
        }
        String res = "";
        if (MimeTypes.isVideo(format.mimeType)) {
            res = joinNonEmpty(getResolutionLabel(format), getBitrateLabel(format));
            res = joinNonEmpty(res, getLabelSuffix(format));
        } else if (MimeTypes.isAudio(format.mimeType)) {
            res = joinNonEmpty(getLanguageLabel(format), getAudioLabel(format) );
            res = joinNonEmpty(res, getBitrateLabel(format));
            res = joinNonEmpty(res, getLabelSuffix(format));
        } else {
            res = joinNonEmpty(getLanguageLabel(format), getBitrateLabel(format));
            res = joinNonEmpty(res, getLabelSuffix(format));
        }
        return res.length() == 0 ? "unknown" : res;
    }

    /**
     * enableSubs decides whether the current track or the Off entry starts out checked.
     */
    private void showTrackMenu(View anchor, final boolean enableSubs) {
        PopupMenu popup = new PopupMenu(getContext(), anchor);
        populateTrackMenu(popup, null, TRACK_TYPE_TEXT, enableSubs);
        popup.show();
    }

    /**
     * Item ids follow a fixed rule: 1 is Off and track i is i + 2. With two text tracks, the ids
     * are 1, 2 and 3. An external listener gets each click first, and onTrackSelected runs only if
     * it declines.
     */
    private void populateTrackMenu(PopupMenu menu, final PopupMenu.OnMenuItemClickListener externalListener,
                                   final int trackType, boolean enabled) {
        if (exoPlayer == null) {
            return;
        }
        int trackCount = exoPlayer.getTrackCount(trackType);
        if (trackCount == 0) {
            return;
        }
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return (externalListener != null && externalListener.onMenuItemClick(item))
                        || onTrackSelected(item, trackType);
            }
        });
        Menu popupMenu = menu.getMenu();
        popupMenu.add(Menu.FIRST, 1, Menu.NONE, R.string.exo_off);
        for (int i = 0; i < trackCount; i++) {
            popupMenu.add(Menu.FIRST, i + 2, Menu.NONE, describeFormat(exoPlayer.getTrackFormat(trackType, i)));
        }
        // One checkable group with exclusive choice, so only a single entry can show as checked.
        popupMenu.setGroupCheckable(Menu.FIRST, true, true);

        MenuItem item;

        if (enabled) {
            item = popupMenu.findItem(exoPlayer.getSelectedTrack(trackType) + 2);
        } else
            item = popupMenu.findItem(1);

        item.setChecked(true);
    }

    private boolean onTrackSelected(MenuItem item, int trackType) {
        // Reverses the id rule: id 3 is track 1, and the Off item, id 1, gives -1, which is passed
        // on to selectTrack. The caption preference, layout and CC button change only when the
        // shown state flips.
        if (exoPlayer == null || item.getGroupId() != Menu.FIRST) {
            return false;
        }
        int itemId = item.getItemId();
        int i = itemId - 2;

        boolean isChecked = i > -1;
        boolean isShown = subtitleLayout.getVisibility() == View.VISIBLE;

        if (!isShown && isChecked) {
            AppPreferences.getInstance().setVideoPlayerCcOn(true);
            subtitleLayout.setVisibility(View.VISIBLE);
            playerControls.setSubtitleChecked(true);
        }
        else if (isShown && !isChecked) {
            AppPreferences.getInstance().setVideoPlayerCcOn(false);
            subtitleLayout.setVisibility(View.GONE);
            playerControls.setSubtitleChecked(false);
        }
        exoPlayer.selectTrack(trackType, itemId - 2);
        return true;
    }

    @Override
    protected VideoPlayer getVideoPlayer() {
        return this;
    }

    /**
     * STOPPED marks a fresh or ended player, PAUSED marks a user or background pause, and PLAYING
     * is set by play(), setPlayWhenReady and startPlayback.
     */
    private enum PlaybackState {
        STOPPED, PAUSED, PLAYING
    }

}
