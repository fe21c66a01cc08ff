package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrotor.advert.video.AdVideoView;
import com.garrotor.advert.video.VideoPlayer;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.core.R;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer.text.SubtitleLayout;

/**
 * Base of the two video players: ExoVideoPlayerFragment (ExoPlayer) and FoxVideoPlayerFragment
 * (the platform MediaPlayer, used when ExoPlayer falls back). It inflates the player layout, hands
 * the player to the AdVideoView that plays the pre-roll first, shows progress and errors, and
 * reports playback to the host and to the video play handlers of ContentApiManager.
 */
public abstract class BaseVideoFragment extends VideoPlayerFragment implements PlayerProgressListener {

    private static final String KEY_PARAMS = "BaseVideoFragment.params";
    private static final String KEY_INLINED = "BaseVideoFragment.inlined";
    private static final String KEY_FORCE_NATIVE = "BaseVideoFragment.forceNative";
    private static final String KEY_LIMITED_AD = "BaseVideoFragment.limitedAd";

    /**
     * The host recreates the player with the native player when ExoPlayer cannot play the stream.
     */
    public interface FragmentCallback {
        void onNativePlayerFallback(BaseActivity activity);
    }

    /**
     * The host's view of the player; the play and pause requests of the controls are passed on.
     */
    public interface PlaybackControls {
        String getContentVideoPath();

        Point getScreenSize();

        boolean isLiveContent();

        boolean isPlayerReady();

        String getVideoId();

        float getPlaybackRate();

        float getBufferedPercent();

        Point getVideoSize();

        String getVideoUrl();

        void onPlaybackStopped();

        void closeVideo();

        default void onPlayRequested() {
        }

        default void onPauseRequested() {
        }
    }

    /**
     * Told when the previous or next control is used.
     */
    public interface ControlsListener {
        void onPreviousClicked();

        void onNextClicked();
    }

    /**
     * Keeps the screen on while the native player plays.
     */
    protected class PlayerStateListener implements NativeVideoView.PlaybackStateListener {
        @Override
        public void onPlayStarted(boolean fromControls) {
            setKeepScreenOn(true);
        }

        @Override
        public void onPause() {
            setKeepScreenOn(false);
        }
    }

    protected VideoPlayerParams videoParams;
    /** Played inside the details page rather than in its own activity. */
    protected boolean isInlinedAd;
    /** Created as the native fallback of ExoPlayer: the pre-roll is not requested again. */
    protected boolean isForceNativeCallback;
    private boolean limitedAdTracking;
    private boolean fullScreen;
    private float translationY;

    protected boolean isPlayingContent;
    protected boolean adsEnabled;
    protected boolean isAdRequested;
    protected long currentPosition;

    protected RelativeLayout rootContainer;
    protected AdVideoView adVideoView;
    protected View errorView;
    protected SubtitleLayout subtitleLayout;
    protected PlayerControlsView playerControls;
    protected PlaybackControls playbackListener;
    protected ControlsListener controlsListener;
    private View progressView;
    private TextView errorText;
    private FragmentCallback callback;

    /**
     * @param params      the video
     * @param inlined     played inside the details page
     * @param forceNative the native player, after ExoPlayer fell back
     * @param limitedAd   the user limits ad tracking
     */
    public static BaseVideoFragment newInstance(VideoPlayerParams params, boolean inlined, boolean forceNative, boolean limitedAd) {
        BaseVideoFragment fragment = forceNative ? FoxVideoPlayerFragment.newInstance(params) : ExoVideoPlayerFragment.newInstance(params);
        Bundle args = fragment.getArguments();
        args.putBoolean(KEY_INLINED, inlined);
        args.putBoolean(KEY_FORCE_NATIVE, forceNative);
        args.putBoolean(KEY_LIMITED_AD, limitedAd);
        fragment.readArguments(args);
        return fragment;
    }

    protected void setVideoParams(VideoPlayerParams params) {
        videoParams = params;
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putParcelable(KEY_PARAMS, params);
        setArguments(args);
    }

    private void readArguments(Bundle args) {
        videoParams = args.getParcelable(KEY_PARAMS);
        isInlinedAd = args.getBoolean(KEY_INLINED);
        isForceNativeCallback = args.getBoolean(KEY_FORCE_NATIVE);
        limitedAdTracking = args.getBoolean(KEY_LIMITED_AD);
    }

    @Override
    public void onCreateHook(Bundle savedInstanceState) {
        super.onCreateHook(savedInstanceState);
        if (getArguments() != null) {
            readArguments(getArguments());
        }
    }

    /** The player layout without controls; the video view is created and handed to the ad view. */
    protected View createPlayerView() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.video_player_fragment, null);
        rootContainer = (RelativeLayout) root.findViewById(R.id.videoRootContainer);
        progressView = root.findViewById(R.id.videoProgress);
        errorView = root.findViewById(R.id.videoErrorView);
        errorText = (TextView) root.findViewById(R.id.videoErrorText);
        subtitleLayout = (SubtitleLayout) root.findViewById(R.id.videoSubtitles);
        root.findViewById(R.id.videoRetryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorView();
                // A content error restarts the player; before the content an ad request is retried.
                if (isAdFinished()) {
                    restartPlayback();
                } else {
                    onRetry();
                }
            }
        });
        setupVideoPlayer(rootContainer, R.id.adVideoView);
        return root;
    }

    /** The player layout with the controls in it. */
    protected View inflateContentView() {
        View root = createPlayerView();
        LayoutInflater.from(root.getContext()).inflate(R.layout.video_player_controls, rootContainer, true);
        return root;
    }

    protected void setupVideoPlayer(ViewGroup rootContainer, int viewId) {
        adVideoView = (AdVideoView) rootContainer.findViewById(viewId);
        View videoView = createVideoView(rootContainer);
        adVideoView.setCustomVideoPlayer(videoView, getVideoPlayer());
        adVideoView.setContentVideoPath(getContentVideoPath());
        adVideoView.setAdTagUrl(getAdTagUrl());
        adVideoView.setOnAdEventListener(new AdVideoView.OnAdEvent() {
            @Override
            public void onAdEvent(AdEvent event) {
                switch (event.getType()) {
                    case CONTENT_PAUSE_REQUESTED:
                        setPlayingContent(false);
                        break;
                    case STARTED:
                        onAdStarted(false);
                        break;
                    case CONTENT_RESUME_REQUESTED:
                        adsEnabled = false;
                        setPlayingContent(true);
                        break;
                    case ALL_ADS_COMPLETED:
                    case SKIPPED:
                        adsEnabled = false;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAdError(AdErrorEvent errorEvent) {
                // The ad view goes on with the content by itself.
                adsEnabled = false;
            }

            @Override
            public void onAdNoNetwork() {
                hideProgress();
                showError(getString(R.string.video_error_no_connection));
            }

            @Override
            public void onAdTimeout() {
                adsEnabled = false;
            }
        });
    }

    /** The pre-roll ad tag, or null when none is configured. */
    protected String getAdTagUrl() {
        String template = getString(R.string.video_ad_tag_url);
        if (TextUtils.isEmpty(template)) {
            return null;
        }
        return String.format(template, limitedAdTracking ? 1 : 0);
    }

    protected boolean isPlayerViewAttached() {
        return rootContainer != null && isAdded();
    }

    protected boolean isAdFinished() {
        return adVideoView == null || adVideoView.adsFinished();
    }

    /** The ad plays: the controls show only what an ad allows. */
    protected void notifyAdPlaying() {
        if (playerControls != null) {
            playerControls.setControlsMode(isInlinedAd ? PlayerControlsView.ControlsMode.TYPE_AD_PLAYING_INLINED
                    : PlayerControlsView.ControlsMode.TYPE_AD_PLAYING);
        }
    }

    public void onAdStarted(boolean preLoaded) {
        adsEnabled = true;
    }

    public void setMuted(boolean muted) {
        VerveApplication.getInstance().getConfigManager().setVideoMuted(muted);
    }

    /** Pauses the player, and with it an ad that is playing. */
    public void pauseAd() {
        if (adVideoView != null) {
            adVideoView.savePosition();
        }
        VideoPlayer player = getVideoPlayer();
        if (player != null) {
            player.pause();
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        VideoPlayer player = getVideoPlayer();
        if (player == null) {
            return;
        }
        if (playWhenReady) {
            player.play();
        } else {
            player.pause();
        }
    }

    protected void setKeepScreenOn(boolean keepScreenOn) {
        if (rootContainer != null) {
            rootContainer.setKeepScreenOn(keepScreenOn);
        }
    }

    protected void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    protected void showError(String message) {
        if (errorView != null) {
            errorText.setText(message);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /** Shows a playback failure to the user. */
    protected void reportError(String reason) {
        showError(reason);
    }

    /** Logs the details of a playback failure. */
    protected void logError(String details) {
        AppLogger.log("Video player error: " + details);
        isPlayingContent = false;
    }

    /** A video was loaded into the player. */
    protected void onVideoLoaded(String path) {
        VerveApplication.getInstance().getConfigManager().notifyVideoUrl(path);
    }

    /** The content started playing. */
    protected void onContentStarted() {
        VerveApplication.getInstance().getConfigManager().startVideoPlayers();
    }

    /** Buffering started. */
    protected void onBufferingStarted() {
        VerveApplication.getInstance().getConfigManager().pauseVideoPlayers();
    }

    /** Buffering ended. */
    protected void onBufferingEnded() {
        VerveApplication.getInstance().getConfigManager().resumeVideoPlayers();
    }

    /** Playback reached its end. */
    protected void onPlaybackEnded() {
        VerveApplication.getInstance().getConfigManager().releaseVideoPlayers();
        if (playbackListener != null) {
            playbackListener.onPlaybackStopped();
        }
    }

    @Override
    public void onPositionChanged(int position) {
        currentPosition = position;
        VerveApplication.getInstance().getConfigManager().setVideoPosition(position);
    }

    @Override
    public void onDurationChanged(int totalDuration) {
        VerveApplication.getInstance().getConfigManager().onVideoProgress(totalDuration);
    }

    /** Frees the ad view and the controls; subclasses free their player first. */
    protected void releaseResources() {
        if (playerControls != null) {
            playerControls.release();
            playerControls = null;
        }
        if (adVideoView != null) {
            adVideoView.destroy();
            adVideoView = null;
        }
    }

    @Override
    public void onDestroyViewHook() {
        releaseResources();
        rootContainer = null;
        super.onDestroyViewHook();
    }

    @Override
    public void onDestroyHook() {
        VerveApplication.getInstance().getConfigManager().destroyVideoPlayers();
        super.onDestroyHook();
    }

    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    protected FragmentCallback getCallback() {
        return callback;
    }

    public void setPlaybackListener(PlaybackControls listener) {
        this.playbackListener = listener;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isLimitedAdTracking() {
        return limitedAdTracking;
    }

    /** The offset the host placed the player at, kept for a recreated host. */
    public float getTranslationY() {
        return translationY;
    }

    public void setTranslationY(float translationY) {
        this.translationY = translationY;
    }

    public boolean isLiveContent() {
        return videoParams.isHls();
    }

    @Override
    public float getPlaybackRate() {
        return isPlayerReady() ? 1f : 0f;
    }

    /*
     * The four getters below give back the params in the order VideoPlayerParams takes them
     * (title, url, subtitle, mime type), so that a fallback player is built with the same params.
     */
    public String getVideoTitle() {
        return videoParams.getTitle();
    }

    public String getContentVideoPath() {
        return videoParams.getUrl();
    }

    public String getVideoSubtitle() {
        return videoParams.getSubtitle();
    }

    public String getVideoMimeType() {
        return videoParams.getMimeType();
    }

    public abstract int getCurrentPosition();

    protected abstract View createVideoView(View rootView);

    protected abstract void setupAdView(View rootView);

    protected abstract PlayerControlsView.MediaPlayerControl getMediaControl();

    protected abstract VideoPlayer getVideoPlayer();

    protected abstract boolean isContentMode();

    protected abstract void setPlayingContent(boolean playing);

    /** Plays the content when the ads are done, else requests them again. */
    protected abstract void onRetry();

    /** Stops playback for good, as when the host closes the video. */
    public abstract void endPlayback();
}
