/*
 * Wraps a first-generation ExoPlayer with four renderer slots and funnels its many callbacks into
 * a few listener interfaces. A caller sets a Preparer and calls prepare; the preparer builds the
 * renderers and hands them back through onRenderersReady, or reports failure through handleError,
 * while a three-value building state lets getPlaybackState report preparing during that gap.
 * Player state is merged with the building state and sent to PlayerStateListeners only when
 * playWhenReady or the reported state changes. Load, format, bandwidth and codec events go to the
 * error and video renderer listeners when they are set, and cues and metadata pass through only
 * while a track of that type is selected.
 */
package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.media.MediaCodec;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.CodecCounters;
import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioTrack;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.drm.StreamingDrmSessionManager;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.TextRenderer;
import com.google.android.exoplayer.upstream.BandwidthMeter;
import com.google.android.exoplayer.util.DebugTextViewHelper;
import com.google.android.exoplayer.util.PlayerControl;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A wrapper for {@link ExoPlayer} that makes use of interfaces
 */
public class VideoPlayer2 implements ExoPlayer.Listener, ChunkSampleSource.EventListener, HlsSampleSource.EventListener, BandwidthMeter.EventListener,
        MediaCodecVideoTrackRenderer.EventListener, MediaCodecAudioTrackRenderer.EventListener, StreamingDrmSessionManager.EventListener, DashChunkSource.EventListener, TextRenderer,
        MetadataTrackRenderer.MetadataRenderer<Map<String, Object>>, DebugTextViewHelper.Provider {

    // States of building the renderers
    private static final int BUILDING_STATE_IDLE = 1;
    /**
     * The state field holds these building values, while getPlaybackState reports the player's own
     * values.
     */
    private static final int BUILDING_STATE_BUILDING = 2;
    /**
     * Set only at the end of onRenderersReady; release, handleError and onPlayerError put the
     * state back to idle.
     */
    private static final int BUILDING_STATE_BUILT = 3;

    /**
     * getPlaybackState compares these directly with player.getPlaybackState results, so they must
     * share the player's numbering.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    /**
     * Passing this to selectTrack turns a track type off; onCues and onMetadata compare
     * getSelectedTrack against it.
     */
    public static final int TRACK_DISABLED = -1;

    /**
     * Slot count handed to the player and filled in onRenderersReady; the TYPE_ values index those
     * slots and are also the type arguments to the track methods.
     */
    public static final int RENDERER_COUNT = 4;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_METADATA = 3;

    private final ExoPlayer player;
    private final PlayerControl playerControl;
    private Preparer preparer;
    private Surface surface;
    private TrackRenderer videoRenderer;
    private CodecCounters codecCounters;
    private Format currentFormat;
    private BandwidthMeter bandwidthMeter;

    private final Handler handler;
    /**
     * Copy-on-write, so a listener may add or remove listeners during a notification; each loop
     * runs over a snapshot.
     */
    private final CopyOnWriteArrayList<PlayerStateListener> listeners;
    private boolean reportedPlayWhenReady;
    /**
     * reportedPlayWhenReady and reportedState hold the last pair sent to listeners, so
     * notifyStateIfChanged can skip repeats.
     */
    private int reportedState;
    /**
     * Holds a BUILDING_STATE_ value, not a player state.
     */
    private int state;

    private CueListener cueListener;
    private MetadataListener metadataListener;
    private ErrorListener errorListener;
    private VideoRendererListener videoRendererListener;

    public VideoPlayer2() {
        // Create the player core instance

        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT, 1000, 5000);
        // The factory call above takes the renderer count, then 1000 ms of buffer needed before
        // playback starts and 5000 ms after a rebuffer. Registering here routes
        // onPlayerStateChanged and onPlayerError back to this wrapper.
        player.addListener(this);

        playerControl = new PlayerControl(player);

        // new Handler() binds to the constructing thread's Looper, so the wrapper must be created
        // on a thread that has one; getHandler exposes it.
        handler = new Handler();
        listeners = new CopyOnWriteArrayList<>();
        // Starting reportedState at STATE_IDLE means the first notifyStateIfChanged only reaches
        // listeners once the reported state differs from idle or playWhenReady is true.
        reportedState = STATE_IDLE;
        state = BUILDING_STATE_IDLE;
    }

    public void clearCueListener() {
        cueListener = null;
    }

    /**
     * Stops the player only if renderers were built, then starts a new build right away. The state
     * is set to building before notifying, so listeners see STATE_PREPARING until onRenderersReady
     * runs.
     */
    public void prepare() {
        // Before the build finishes no renderers were given to the player, so there is nothing to
        // stop.
        if (state == BUILDING_STATE_BUILT) {
            player.stop();
        }
        // setPreparer must have been called first, since the preparer is used here without a null
        // check; any earlier build is cancelled before the new one starts.
        preparer.cancel();
        // Clearing the old format and renderer makes updateVideoSurface a no-op until the new
        // renderers arrive.
        currentFormat = null;
        videoRenderer = null;
        state = BUILDING_STATE_BUILDING;
        notifyStateIfChanged();
        preparer.prepare(this);
    }

    public void stop() {
        player.stop();
    }

    public void setCueListener(CueListener listener) {
        cueListener = listener;
    }

    public void clearMetadataListener() {
        metadataListener = null;
    }

    public void setMetadataListener(MetadataListener listener) {
        metadataListener = listener;
    }

    public void addListener(PlayerStateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlayerStateListener listener) {
        listeners.remove(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    /**
     * Unlike prepare, this tolerates a missing preparer. A released ExoPlayer cannot be reused,
     * and the field is final, so a new wrapper is needed afterwards.
     */
    public void release() {
        if (preparer != null) {
            preparer.cancel();
        }
        state = BUILDING_STATE_IDLE;
        surface = null;
        player.release();
    }

    public void setPreparer(Preparer preparer) {
        this.preparer = preparer;
    }

    /**
     * Non-blocking. Before the renderers exist the surface is only stored, and onRenderersReady
     * applies it.
     */
    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        updateVideoSurface(false);
    }

    /**
     * Blocking, so the renderer has let go of the surface before this returns and the caller can
     * then tear the surface down.
     */
    public void clearSurface() {
        surface = null;
        updateVideoSurface(true);
    }

    private void updateVideoSurface(boolean blocking) {
        if (videoRenderer == null) {
            return;
        }
        if (blocking) {
            player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        } else {
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
        }
    }

    /**
     * Returns the playback state of the player, reported as preparing while the renderers are being built.
     */
    public int getPlaybackState() {
        // Once built, the core may still report STATE_IDLE because it has not left idle yet, and
        // that is also shown as STATE_PREPARING.
        if (state == BUILDING_STATE_BUILDING) {
            return STATE_PREPARING;
        }
        int playbackState = player.getPlaybackState();
        if (state == BUILDING_STATE_BUILT && playbackState == STATE_IDLE) {
            return STATE_PREPARING;
        }
        return playbackState;
    }

    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    Handler getHandler() {
        return handler;
    }

    Looper getPlaybackLooper() {
        return player.getPlaybackLooper();
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    /**
     * Example: reported (false, STATE_IDLE); prepare sets building, getPlaybackState gives
     * STATE_PREPARING, the pair differs, and every listener gets (false, 2) once.
     */
    private void notifyStateIfChanged() {
        boolean playWhenReady = player.getPlayWhenReady();
        int playbackState = getPlaybackState();
        if (reportedPlayWhenReady != playWhenReady || reportedState != playbackState) {
            for (PlayerStateListener listener : listeners) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
            reportedPlayWhenReady = playWhenReady;
            reportedState = playbackState;
        }
    }

    /**
     * prepare receives this wrapper so the builder can later call onRenderersReady or handleError
     * on it; cancel is called before each new build and on release.
     */
    public interface Preparer {
        void prepare(VideoPlayer2 player);

        void cancel();
    }

    public interface PlayerStateListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onError(Exception error);

        void onStateChanged(boolean playWhenReady, int playbackState);
    }

    public interface CueListener {
        void onCues(List<Cue> cues);
    }

    public interface MetadataListener {
        void onMetadata(Map<String, Object> metadata);
    }

    public interface ErrorListener {
        void onUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

        void onError(Exception error);

        void onRendererBuildError(Exception error);

        void onLoadFailed(int sourceId, IOException error);

        void onCryptoError(MediaCodec.CryptoException error);

        void onDecoderError(MediaCodecTrackRenderer.DecoderInitializationException error);

        void onAudioInitError(AudioTrack.InitializationException error);

        void onAudioWriteError(AudioTrack.WriteException error);
    }

    public interface VideoRendererListener {

        void onLoadStart(int sourceId, long length, int type, int trigger, Format format,
                long mediaStartTimeMs, long mediaEndTimeMs);

        void onDecoderReady(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);

        void onVideoFormatChanged(Format format, int trigger, long mediaTimeMs);

        void onAudioFormatChanged(Format format, int trigger, long mediaTimeMs);

        void onFramesDropped(int count, long elapsedMs);

        void onRangeChanged(int sourceId, TimeRange range);

        void onLoadFinish(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onBandwidthEstimate(int elapsedMs, long bytes, long bitrateEstimate);
    }

    /**
     * Cues are dropped while the text track is disabled; selectTrack sends an empty list when text
     * is turned off.
     */
    @Override
    public void onCues(List<Cue> list) {
        if (cueListener != null) {
            if (getSelectedTrack(TYPE_TEXT) != TRACK_DISABLED) {
                cueListener.onCues(list);
            }
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The player's own arguments are not passed on; the state is recomputed through
        // getPlaybackState so the building state is merged in.
        notifyStateIfChanged();
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        if (errorListener != null) {
            errorListener.onUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
        }
    }

    @Override
    public void onDrmSessionManagerError(Exception error) {
        if (errorListener != null) {
            errorListener.onError(error);
        }
    }

    @Override
    public void onLoadError(int sourceId, IOException error) {
        if (errorListener != null) {
            errorListener.onLoadFailed(sourceId, error);
        }
    }

    @Override
    public void onCryptoError(MediaCodec.CryptoException error) {
        if (errorListener != null) {
            errorListener.onCryptoError(error);
        }
    }

    @Override
    public void onAudioTrackInitializationError(AudioTrack.InitializationException error) {
        if (errorListener != null) {
            errorListener.onAudioInitError(error);
        }
    }

    @Override
    public void onAudioTrackWriteError(AudioTrack.WriteException error) {
        if (errorListener != null) {
            errorListener.onAudioWriteError(error);
        }
    }

    /**
     * Order: errorListener first, then state listeners, then back to idle and a state
     * notification, after which getPlaybackState reports the player's own state again.
     */
    void handleError(Exception error) {
        if (errorListener != null) {
            errorListener.onRendererBuildError(error);
        }
        for (PlayerStateListener listener : listeners) {
            listener.onError(error);
        }
        state = BUILDING_STATE_IDLE;
        notifyStateIfChanged();
    }

    @Override
    public void onDecoderInitializationError(MediaCodecTrackRenderer.DecoderInitializationException error) {
        if (errorListener != null) {
            errorListener.onDecoderError(error);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Resets the building state and reports the error, but unlike handleError sends no state
        // notification from here.
        state = BUILDING_STATE_IDLE;
        for (PlayerStateListener listener : listeners) {
            listener.onError(error);
        }
    }

    /**
     * The renderers array must have at least four slots, and null slots are filled in place. The
     * codec counters come from slot 0 if that renderer is an MediaCodecTrackRenderer, otherwise from slot 1. The
     * surface is applied before the renderers reach the player, and state becomes built only at
     * the end.
     */
    void onRenderersReady(TrackRenderer[] renderers, BandwidthMeter bandwidthMeter) {
        // Fill unused renderer slots with dummy renderers
        for (int j = 0; j < RENDERER_COUNT; j++) {
            if (renderers[j] == null) {
                renderers[j] = new DummyTrackRenderer();
            }
        }
        // Example: if slot 0 holds a dummy because there is no video, the counters come from the
        // audio renderer in slot 1; if neither is a MediaCodecTrackRenderer they stay null.
        videoRenderer = renderers[TYPE_VIDEO];
        CodecCounters codecCounters = null;
        if (videoRenderer instanceof MediaCodecTrackRenderer) {
            codecCounters = ((MediaCodecTrackRenderer) videoRenderer).codecCounters;
        } else if (renderers[TYPE_AUDIO] instanceof MediaCodecTrackRenderer) {
            codecCounters = ((MediaCodecTrackRenderer) renderers[TYPE_AUDIO]).codecCounters;
        }
        this.codecCounters = codecCounters;
        this.bandwidthMeter = bandwidthMeter;
        // Non-blocking send of the stored surface, queued before the renderers are given to the
        // player.
        updateVideoSurface(false);
        player.prepare(renderers);
        state = BUILDING_STATE_BUILT;
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    @Override
    public void onDrmKeysLoaded() {
    }

    @Override
    public CodecCounters getCodecCounters() {
        return codecCounters;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (PlayerStateListener listener : listeners) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        if (videoRendererListener != null) {
            videoRendererListener.onBandwidthEstimate(elapsedMs, bytes, bitrateEstimate);
        }
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        if (videoRendererListener != null) {
            videoRendererListener.onFramesDropped(count, elapsedMs);
        }
    }

    @Override
    public BandwidthMeter getBandwidthMeter() {
        return bandwidthMeter;
    }

    @Override
    public Format getFormat() {
        return currentFormat;
    }

    /**
     * type is one of the TYPE_ values; the result is a track index or TRACK_DISABLED.
     */
    public int getSelectedTrack(int type) {
        return player.getSelectedTrack(type);
    }

    public MediaFormat getTrackFormat(int type, int index) {
        return player.getTrackFormat(type, index);
    }

    public int getTrackCount(int type) {
        return player.getTrackCount(type);
    }

    public void selectTrack(int type, int index) {
        player.setSelectedTrack(type, index);
        // A negative text index clears the cues on screen by sending an empty list.
        if (type == TYPE_TEXT && index < 0) {
            if (cueListener != null) {
                cueListener.onCues(Collections.<Cue>emptyList());
            }
        }
    }

    @Override
    public void onDownstreamFormatChanged(int rendererIndex, Format format, int trigger, long mediaTimeMs) {
        // Because of this early return, currentFormat is only tracked while a
        // videoRendererListener is set; otherwise getFormat stays null.
        if (videoRendererListener == null) {
            return;
        }
        if (rendererIndex == TYPE_VIDEO) {
            currentFormat = format;
            videoRendererListener.onVideoFormatChanged(format, trigger, mediaTimeMs);
        } else if (rendererIndex == TYPE_AUDIO) {
            videoRendererListener.onAudioFormatChanged(format, trigger, mediaTimeMs);
        }
    }

    @Override
    public void onDrawnToSurface(Surface surface) {

    }

    /**
     * Calling this again with the same value does nothing. Going to the background stores the
     * selected TYPE_VIDEO index, disables that slot and clears the surface. Coming back selects the
     * stored index again.
     */
    public void setBackgrounded(boolean backgrounded) {
        if (this.backgrounded == backgrounded) {
            return;
        }
        this.backgrounded = backgrounded;
        if (backgrounded) {
            // Example: with video track 2 selected, 2 is stored and the slot disabled; coming back
            // selects 2 again. If video was already disabled, -1 is stored and restored.
            videoTrackToRestore = getSelectedTrack(TYPE_VIDEO);
            selectTrack(TYPE_VIDEO, TRACK_DISABLED);
            clearSurface();
        } else {
            selectTrack(TYPE_VIDEO, videoTrackToRestore);
        }
    }

    /**
     * Both start at their defaults, false and 0, so a first setBackgrounded(false) returns at
     * once.
     */
    private boolean backgrounded;
    private int videoTrackToRestore;

    @Override
    public void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
            long mediaStartTimeMs, long mediaEndTimeMs) {
        if (videoRendererListener != null) {
            videoRendererListener.onLoadStart(sourceId, length, type, trigger, format, mediaStartTimeMs,
                    mediaEndTimeMs);
        }
    }

    @Override
    public void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
            long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
        if (videoRendererListener != null) {
            videoRendererListener.onLoadFinish(sourceId, bytesLoaded, type, trigger, format, mediaStartTimeMs,
                    mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs);
        }
    }

    @Override
    public void onLoadCanceled(int sourceId, long bytesLoaded) {
    }

    @Override
    public void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        if (videoRendererListener != null) {
            videoRendererListener.onDecoderReady(decoderName, elapsedRealtimeMs, initializationDurationMs);
        }
    }

    @Override
    public void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {
    }

    @Override
    public void onAvailableRangeChanged(int sourceId, TimeRange range) {
        if (videoRendererListener != null) {
            videoRendererListener.onRangeChanged(sourceId, range);
        }
    }

    @Override
    public void onMetadata(Map<String, Object> metadata) {
        // Like cues, metadata is dropped while the metadata track is disabled.
        if (metadataListener != null && getSelectedTrack(TYPE_METADATA) != TRACK_DISABLED) {
            metadataListener.onMetadata(metadata);
        }
    }
}
