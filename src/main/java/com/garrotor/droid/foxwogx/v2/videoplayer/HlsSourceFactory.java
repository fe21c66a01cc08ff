/*
 * Fetches an HLS playlist once and turns it into video, audio, ID3 metadata and text renderers,
 * most of which read from one HlsSampleSource. prepare creates an HlsManifestCallback that loads
 * on the listener's looper. onSingleManifest builds the renderer array and passes it to
 * listener.onRenderersReady, while onSingleManifestError forwards the failure to
 * listener.handleError. cancel flags the pending callback so that late results are dropped. Text
 * comes either from a separate subtitle chunk source or from captions carried in the main stream.
 */
package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.os.Handler;

import com.google.android.exoplayer.DefaultLoadControl;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.SampleSourceTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.hls.DefaultHlsTrackSelector;
import com.google.android.exoplayer.hls.HlsChunkSource;
import com.google.android.exoplayer.hls.HlsMasterPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylist;
import com.google.android.exoplayer.hls.HlsPlaylistParser;
import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.hls.PtsTimestampAdjusterProvider;
import com.google.android.exoplayer.metadata.MetadataTrackRenderer;
import com.google.android.exoplayer.metadata.id3.Id3Parser;
import com.google.android.exoplayer.text.TextTrackRenderer;
import com.google.android.exoplayer.text.eia608.Eia608TrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.IOException;

class HlsSourceFactory implements VideoPlayer2.Preparer
{

    /**
     * Two 64 KiB segments, 131072 bytes, buffer the sideloaded subtitle source.
     */
    private static final int TEXT_BUFFER_SEGMENTS = 2;

    /** The buffer segment size */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;

    /**
     * 256 * 65536 = 16777216 bytes, 16 MiB, for the main sample source that feeds video, audio,
     * metadata and possibly captions.
     */
    private static final int MAIN_BUFFER_SEGMENTS = 256;

    private final Context context;
    private final String userAgent;
    private final String url;

    /**
     * Holds the HlsManifestCallback from the latest prepare; cancel flags it and sets this field
     * to null.
     */
    private HlsManifestCallback manifestLoader;

    public HlsSourceFactory(Context context, String userAgent, String url)
    {
        this.context = context;
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void prepare(VideoPlayer2 listener)
    {
        manifestLoader = new HlsManifestCallback(context, userAgent, url, listener);
        manifestLoader.start();
    }

    @Override
    public void cancel()
    {
        // Null-safe, so repeated cancel calls or a cancel before prepare do nothing.
        if (manifestLoader != null)
        {
            manifestLoader.cancel();
            manifestLoader = null;
        }
    }

    /**
     * Single-use callback: all renderer construction happens inside onSingleManifest once the
     * playlist has arrived.
     */
    private static final class HlsManifestCallback implements ManifestFetcher.ManifestCallback<HlsPlaylist>
    {

        private final Context context;
        private final String userAgent;
        /**
         * Kept because each HlsChunkSource is given this URL along with the parsed playlist.
         */
        private final String url;
        private final VideoPlayer2 listener;

        private final ManifestFetcher<HlsPlaylist> manifestLoader;
        private boolean cancelled;

        public HlsManifestCallback(Context context, String userAgent, String url, VideoPlayer2 listener)
        {
            this.context = context;
            this.userAgent = userAgent;
            this.url = url;
            this.listener = listener;

            HlsPlaylistParser playlistParser = new HlsPlaylistParser();
            manifestLoader = new ManifestFetcher<HlsPlaylist>(url, new DefaultUriDataSource(context, null, userAgent, true), playlistParser);
        }

        public void start()
        {
            // Loads once on the listener handler's looper, so both callbacks run on that thread.
            manifestLoader.singleLoad(listener.getHandler().getLooper(), this);
        }

        public void cancel()
        {
            // Does not stop the fetch; it only makes the callbacks return early.
            cancelled = true;
        }

        @Override
        public void onSingleManifestError(IOException e)
        {

            if (cancelled)
                return;

            // The playlist failed to load, so no renderers are built and the listener gets the
            // exception.
            listener.handleError(e);
        }

        @Override
        public void onSingleManifest(HlsPlaylist playlist)
        {

            // After cancel the playlist is discarded and no renderers are created.
            if (cancelled)
                return;

            // loadControl and timestampAdjusterProvider are shared by every chunk source built below.
            Handler mainHandler = listener.getHandler();
            DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
            // This meter has no handler or listener, so it raises no bandwidth events. The data
            // sources and chunk sources still use it, and it is passed to onRenderersReady.
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

            // One provider is shared by the main chunk source and the subtitle chunk source, so
            // both map media timestamps through the same adjusters.
            PtsTimestampAdjusterProvider timestampAdjusterProvider = new PtsTimestampAdjusterProvider();

            DefaultUriDataSource videoReadDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent, true);
            // The leading true here and the false on the subtitle source mark which chunk source
            // is the main one.
            HlsChunkSource videoChunkSource = new HlsChunkSource(true, videoReadDataSource, url, playlist, DefaultHlsTrackSelector.newDefaultInstance(context), bandwidthMeter, timestampAdjusterProvider, 1);
            HlsSampleSource videoSampleSource = new HlsSampleSource(videoChunkSource, loadControl, MAIN_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, listener, VideoPlayer2.TYPE_VIDEO);
            MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, videoSampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, 5000, mainHandler, listener, 50);
            // Audio reads from videoSampleSource as well, because the main HLS segments carry both
            // tracks, so one sample source serves both renderers.
            MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(videoSampleSource, MediaCodecSelector.DEFAULT, null, true, listener.getHandler(), listener, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
            // ID3 metadata in the same stream is decoded by Id3Parser from the shared sample
            // source.
            MetadataTrackRenderer metadataRenderer = new MetadataTrackRenderer<>(videoSampleSource, new Id3Parser(), listener, mainHandler.getLooper());

            SampleSourceTrackRenderer textRenderer;
            // Text comes from a second chunk source only when the playlist is a master playlist with
            // subtitles. Otherwise the text renderer reads from videoSampleSource.
            if ((playlist instanceof HlsMasterPlaylist) && !((HlsMasterPlaylist) playlist).subtitles.isEmpty())
            {

                // Sideloaded text
                DefaultUriDataSource textDataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent, true);
                HlsChunkSource textChunkSource = new HlsChunkSource(false, textDataSource, url, playlist, DefaultHlsTrackSelector.newSubtitleInstance(), bandwidthMeter, timestampAdjusterProvider, 1);

                // The subtitle source shares loadControl with the main source, so both draw from
                // the same allocator.
                HlsSampleSource textSampleSource = new HlsSampleSource(textChunkSource, loadControl, TEXT_BUFFER_SEGMENTS * BUFFER_SEGMENT_SIZE, mainHandler, listener, VideoPlayer2.TYPE_TEXT);
                textRenderer = new TextTrackRenderer(textSampleSource, listener, mainHandler.getLooper());
            }
            else
            {
                // Captions are read from the main stream through videoSampleSource.
                textRenderer = new Eia608TrackRenderer(videoSampleSource, listener, mainHandler.getLooper());
            }

            // All four typed slots are filled here. Any other slot up to RENDERER_COUNT stays
            // null.
            TrackRenderer[] renderers = new TrackRenderer[VideoPlayer2.RENDERER_COUNT];
            renderers[VideoPlayer2.TYPE_VIDEO] = videoRenderer;
            renderers[VideoPlayer2.TYPE_AUDIO] = audioRenderer;
            renderers[VideoPlayer2.TYPE_METADATA] = metadataRenderer;
            renderers[VideoPlayer2.TYPE_TEXT] = textRenderer;
            listener.onRenderersReady(renderers, bandwidthMeter);
        }

    }

}
