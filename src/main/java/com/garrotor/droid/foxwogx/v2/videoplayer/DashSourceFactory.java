/*
 * Loads a DASH manifest once, resolves a server clock value when a live manifest asks for one,
 * then builds video, audio and text renderers and hands them to the VideoPlayer2 listener. prepare
 * creates a DashManifestCallback that owns the manifest fetch and receives each result on the
 * listener handler's looper. Each callback path ends in buildRenderers or in listener.handleError,
 * unless the callback was cancelled first. cancel only sets a flag on the current callback, so a
 * load already in flight still completes but its results are ignored. Buffer limits are counts of
 * 64 KiB allocator segments.
 */
package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;

import com.garrotor.droid.ads.common.VerveLogger;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.DashChunkSource;
import com.google.android.exoplayer.dash.DefaultDashTrackSelector;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescriptionParser;
import com.google.android.exoplayer.dash.mpd.UtcTimingElement;
import com.google.android.exoplayer.dash.mpd.UtcTimingElementResolver;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.upstream.UriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

class DashSourceFactory implements VideoPlayer2.Preparer
{
    /**
     * Segment counts are multiplied by BUFFER_SEGMENT_SIZE to give each sample source its buffer
     * limit; two text segments are 2 * 65536 = 131072 bytes.
     */
    private static final int TEXT_BUFFER_SEGMENTS = 2;

    /**
     * 54 segments give audio 54 * 65536 = 3538944 bytes, about 3.4 MiB.
     */
    private static final int AUDIO_BUFFER_SEGMENTS = 54;

    /**
     * 200 segments give video 200 * 65536 = 13107200 bytes, 12.5 MiB, the largest share of the
     * allocator that all three sources use.
     */
    private static final int VIDEO_BUFFER_SEGMENTS = 200;

    /** The buffer segment size */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;

    /**
     * 30000 ms, passed unchanged to each of the three DashChunkSource instances.
     */
    private static final int LOAD_TIMEOUT_MS = 30 * 1000;

    private final Context context;
    private final String userAgent;
    private final String manifestUrl;

    /**
     * Holds the callback from the latest prepare. prepare overwrites this reference, so only the
     * most recent callback can be reached through cancel.
     */
    private DashManifestCallback callback;

    public DashSourceFactory(Context context, String userAgent, String manifestUrl)
    {
        this.context = context;
        this.userAgent = userAgent;
        this.manifestUrl = manifestUrl;
    }

    @Override
    public void prepare(final VideoPlayer2 listener)
    {

        // A new callback for each prepare, with its cancelled flag starting false.
        callback = new DashManifestCallback(context, userAgent, manifestUrl, listener);
        callback.start();
    }

    @Override
    public void cancel()
    {
        // Null when prepare never ran or cancel already ran, so repeated cancel calls do nothing.
        if (callback != null)
        {
            callback.cancel();
            callback = null;
        }
    }

    /**
     * Implements both the manifest callback and the UTC timing callback, so one object carries
     * state from the manifest fetch into the optional clock step. Each callback checks cancelled
     * first and returns without touching the listener once cancel has run.
     */
    private static final class DashManifestCallback implements ManifestFetcher.ManifestCallback<MediaPresentationDescription>, UtcTimingElementResolver.UtcTimingCallback
    {

        private final Context context;
        private final String userAgent;
        private final VideoPlayer2 listener;
        private final ManifestFetcher<MediaPresentationDescription> manifestLoader;
        /**
         * This data source has no bandwidth meter. It serves the manifest fetch and UTC timing
         * resolution, so those requests do not feed the bandwidth estimate used for video.
         */
        private final UriDataSource dataSource;

        /**
         * Stays 0 until onTimestampResolved sets it. buildRenderers passes the current value to
         * all three chunk sources, so it must be set before buildRenderers runs.
         */
        private long utcOffsetMs;
        private MediaPresentationDescription manifest;
        private boolean cancelled;

        public DashManifestCallback(Context context, String userAgent, String manifestUrl, VideoPlayer2 listener)
        {
            this.context = context;
            this.userAgent = userAgent;
            this.listener = listener;

            MediaPresentationDescriptionParser mpdParser = new MediaPresentationDescriptionParser();
            dataSource = new DefaultUriDataSource(context, null, userAgent, true);
            // The same fetcher is later given to every DashChunkSource in buildRenderers.
            manifestLoader = new ManifestFetcher<MediaPresentationDescription>(manifestUrl, dataSource, mpdParser);
        }

        /**
         * A single loadControl is shared by the video, audio and text sample sources. The trailing
         * TYPE_* arguments match each renderer's slot in the array below.
         */
        private void buildRenderers()
        {
            // The listener's handler receives the sample source and renderer events, and its
            // looper drives the text renderer.
            Handler mainHandler = listener.getHandler();

            DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
            // The meter reports to the listener and is shared by the three media data sources, so
            // video, audio and text downloads all feed the estimate that the video
            // AdaptiveEvaluator reads.
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, listener);

            // Video
            DefaultUriDataSource videoDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent, true);
            // Only video gets an adaptive format evaluator; the audio and text chunk sources pass
            // null.
            DashChunkSource videoChunkSource = new DashChunkSource(manifestLoader, DefaultDashTrackSelector.newVideoInstance(context, true, false), videoDataSource, new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter), LOAD_TIMEOUT_MS, utcOffsetMs, mainHandler, listener, VideoPlayer2.TYPE_VIDEO);
            ChunkSampleSource videoSampleSource = new ChunkSampleSource(videoChunkSource, loadControl, VIDEO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, listener, VideoPlayer2.TYPE_VIDEO);
            MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, videoSampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, null, true, mainHandler, listener, 50);

            // Audio
            DefaultUriDataSource audioDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent, true);
            DashChunkSource audioChunkSource = new DashChunkSource(manifestLoader, DefaultDashTrackSelector.newAudioInstance(), audioDataSource, null, LOAD_TIMEOUT_MS, utcOffsetMs, mainHandler, listener, VideoPlayer2.TYPE_AUDIO);
            ChunkSampleSource audioSampleSource = new ChunkSampleSource(audioChunkSource, loadControl, AUDIO_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, listener, VideoPlayer2.TYPE_AUDIO);
            MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(audioSampleSource, MediaCodecSelector.DEFAULT, null, true, mainHandler, listener, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);

            // Text
            DefaultUriDataSource textDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent, true);
            DashChunkSource textChunkSource = new DashChunkSource(manifestLoader, DefaultDashTrackSelector.newTextInstance(), textDataSource, null, LOAD_TIMEOUT_MS, utcOffsetMs, mainHandler, listener, VideoPlayer2.TYPE_TEXT);
            ChunkSampleSource textSampleSource = new ChunkSampleSource(textChunkSource, loadControl, TEXT_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, listener, VideoPlayer2.TYPE_TEXT);
            TextTrackRenderer textRenderer = new TextTrackRenderer(textSampleSource, listener, mainHandler.getLooper());

            // The array has RENDERER_COUNT slots. Any slot other than video, audio and text stays
            // null.
            TrackRenderer[] renderers = new TrackRenderer[VideoPlayer2.RENDERER_COUNT];
            renderers[VideoPlayer2.TYPE_VIDEO] = videoRenderer;
            renderers[VideoPlayer2.TYPE_AUDIO] = audioRenderer;
            renderers[VideoPlayer2.TYPE_TEXT] = textRenderer;
            listener.onRenderersReady(renderers, bandwidthMeter);
        }

        public void start()
        {
            // Fetches the manifest once on the listener handler's looper, so the callbacks below
            // run on that thread.
            manifestLoader.singleLoad(listener.getHandler().getLooper(), this);
        }

        public void cancel()
        {
            // The fetch is not stopped; later callbacks just return early.
            cancelled = true;
        }

        @Override
        public void onSingleManifest(MediaPresentationDescription manifest)
        {

            if (cancelled)
                return;

            this.manifest = manifest;
            // Only a dynamic manifest with a UTCTiming element goes through clock resolution. A
            // static manifest, or a live one without timing, builds at once with utcOffsetMs still
            // 0.
            if (manifest.dynamic && manifest.utcTiming != null)
            {
                UtcTimingElement utcTiming = manifest.utcTiming;
                // The manifest load completion time is the reference. The result arrives in
                // onTimestampResolved or onTimestampError, and either one then builds the
                // renderers.
                UtcTimingElementResolver.resolveTimingElement(dataSource, utcTiming, manifestLoader.getManifestLoadCompleteTimestamp(), this);
            }
            else
            {
                buildRenderers();
            }
        }

        @Override
        public void onSingleManifestError(IOException e)
        {

            if (cancelled)
                return;

            // A manifest load failure goes to the listener, and no renderers are built.
            listener.handleError(e);
        }

        @Override
        public void onTimestampResolved(UtcTimingElement timingElement, long elapsedSystemClockAtLoad)
        {
            if (cancelled)
                return;

            // Stored before buildRenderers so that the chunk sources built there receive it.
            this.utcOffsetMs = elapsedSystemClockAtLoad;
            buildRenderers();
        }

        @Override
        public void onTimestampError(UtcTimingElement timingElement, IOException e)
        {
            if (cancelled)
                return;
            // A timing failure is not fatal: it is logged and the renderers are built with
            // utcOffsetMs still 0.
            VerveLogger.error("Failed to resolve UtcTiming element [" + timingElement + "], " + e.getMessage());
            buildRenderers();
        }
    }

}
