/*
 * Builds renderers for media read directly from one URI by an ExtractorSampleSource, with no
 * manifest step. prepare therefore finishes synchronously and calls listener.onRenderersReady
 * before it returns. The video, audio and text renderers all read from the same sample source.
 */
package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;

import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

public class ProgressiveSourceFactory implements VideoPlayer2.Preparer
{
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;

    /**
     * 256 * 65536 = 16777216 bytes, 16 MiB, the buffer limit of the extractor source.
     */
    private static final int BUFFER_SEGMENT_COUNT = 256;

    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public ProgressiveSourceFactory(Context context, String userAgent, String url)
    {
        this.context = context;
        this.userAgent = userAgent;
        // Parsed once here and reused by every prepare call.
        uri = Uri.parse(url);
    }

    @Override
    public void prepare(VideoPlayer2 listener)
    {
        DefaultAllocator allocator = new DefaultAllocator(BUFFER_SEGMENT_SIZE);
        // The meter gets the handler but a null listener, so it raises no bandwidth events. It
        // still measures the data source and is passed to onRenderersReady.
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter(listener.getHandler(), null);
        DefaultUriDataSource readDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent, true);

        ExtractorSampleSource mediaSource = new ExtractorSampleSource(uri, readDataSource, allocator, BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, mediaSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, listener.getHandler(), listener, 50);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(mediaSource, MediaCodecSelector.DEFAULT, null, true, listener.getHandler(), listener, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
        TextTrackRenderer textRenderer = new TextTrackRenderer(mediaSource, listener, listener.getHandler().getLooper());

        // The slots not assigned below stay null.
        TrackRenderer[] renderers = new TrackRenderer[VideoPlayer2.RENDERER_COUNT];
        renderers[VideoPlayer2.TYPE_VIDEO] = videoRenderer;
        renderers[VideoPlayer2.TYPE_AUDIO] = audioRenderer;
        renderers[VideoPlayer2.TYPE_TEXT] = textRenderer;
        listener.onRenderersReady(renderers, bandwidthMeter);
    }

    /**
     * Empty, because prepare has already delivered the renderers by the time it returns.
     */
    @Override
    public void cancel()
    {
    }

}
