package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.chunk.ChunkSampleSource;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.smoothstreaming.DefaultSmoothStreamingTrackSelector;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingChunkSource;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifest;
import com.google.android.exoplayer.smoothstreaming.SmoothStreamingManifestParser;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

/**
 * Loads the SmoothStreaming manifest asynchronously, then builds the renderers on the host's
 * handler thread, as DashSourceFactory does for DASH.
 */
class SmoothStreamingSourceFactory implements VideoPlayer2.Preparer
{
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int LIVE_EDGE_LATENCY_MS = 30 * 1000;

    private final Context context;
    private final String userAgent;
    private final String manifestUrl;

    private ManifestCallback callback;

    public SmoothStreamingSourceFactory(Context context, String userAgent, String manifestUrl)
    {
        this.context = context;
        this.userAgent = userAgent;
        this.manifestUrl = manifestUrl;
    }

    @Override
    public void prepare(VideoPlayer2 listener)
    {
        callback = new ManifestCallback(context, userAgent, manifestUrl, listener);
        callback.start();
    }

    @Override
    public void cancel()
    {
        if (callback != null)
        {
            callback.cancel();
            callback = null;
        }
    }

    private static final class ManifestCallback implements ManifestFetcher.ManifestCallback<SmoothStreamingManifest>
    {
        private final Context context;
        private final String userAgent;
        private final VideoPlayer2 listener;
        private final ManifestFetcher<SmoothStreamingManifest> manifestLoader;
        private boolean cancelled;

        ManifestCallback(Context context, String userAgent, String manifestUrl, VideoPlayer2 listener)
        {
            this.context = context;
            this.userAgent = userAgent;
            this.listener = listener;
            manifestLoader = new ManifestFetcher<SmoothStreamingManifest>(manifestUrl,
                    new DefaultUriDataSource(context, null, userAgent, true), new SmoothStreamingManifestParser());
        }

        void start()
        {
            manifestLoader.singleLoad(listener.getHandler().getLooper(), this);
        }

        void cancel()
        {
            cancelled = true;
        }

        @Override
        public void onSingleManifest(SmoothStreamingManifest manifest)
        {
            if (cancelled)
                return;

            Handler mainHandler = listener.getHandler();
            DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(mainHandler, listener);

            // Video
            DefaultUriDataSource videoDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent, true);
            SmoothStreamingChunkSource videoChunkSource = new SmoothStreamingChunkSource(manifestLoader,
                    DefaultSmoothStreamingTrackSelector.newVideoInstance(context, true, false), videoDataSource,
                    new FormatEvaluator.AdaptiveEvaluator(bandwidthMeter), LIVE_EDGE_LATENCY_MS);
            ChunkSampleSource videoSampleSource = new ChunkSampleSource(videoChunkSource, loadControl, 13107200, mainHandler, listener, VideoPlayer2.TYPE_VIDEO);
            MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, videoSampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, mainHandler, listener, 50);

            // Audio
            DefaultUriDataSource audioDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent, true);
            SmoothStreamingChunkSource audioChunkSource = new SmoothStreamingChunkSource(manifestLoader,
                    DefaultSmoothStreamingTrackSelector.newAudioInstance(), audioDataSource, null, LIVE_EDGE_LATENCY_MS);
            ChunkSampleSource audioSampleSource = new ChunkSampleSource(audioChunkSource, loadControl, 3538944, mainHandler, listener, VideoPlayer2.TYPE_AUDIO);
            MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(audioSampleSource, MediaCodecSelector.DEFAULT, null, true, mainHandler, listener, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);

            // Text
            DefaultUriDataSource textDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent, true);
            SmoothStreamingChunkSource textChunkSource = new SmoothStreamingChunkSource(manifestLoader,
                    DefaultSmoothStreamingTrackSelector.newTextInstance(), textDataSource, null, LIVE_EDGE_LATENCY_MS);
            ChunkSampleSource textSampleSource = new ChunkSampleSource(textChunkSource, loadControl, 131072, mainHandler, listener, VideoPlayer2.TYPE_TEXT);
            TextTrackRenderer textRenderer = new TextTrackRenderer(textSampleSource, listener, mainHandler.getLooper());

            TrackRenderer[] renderers = new TrackRenderer[VideoPlayer2.RENDERER_COUNT];
            renderers[VideoPlayer2.TYPE_VIDEO] = videoRenderer;
            renderers[VideoPlayer2.TYPE_AUDIO] = audioRenderer;
            renderers[VideoPlayer2.TYPE_TEXT] = textRenderer;
            listener.onRenderersReady(renderers, bandwidthMeter);
        }

        @Override
        public void onSingleManifestError(IOException e)
        {
            if (cancelled)
                return;
            listener.handleError(e);
        }
    }
}
