package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.content.Context;
import android.media.AudioManager;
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

/**
 * Loads the HLS playlist first, then builds the renderers in the playlist callback.
 */
class HlsSourceFactory implements VideoPlayer2.Preparer
{

    private static final int MAX_RETRY_COUNT = 2;

    /** The buffer segment size */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;

    private static final int MIN_LOAD_BYTES = 256;

    private final Context context;
    private final String userAgent;
    private final String url;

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

    /**
     * Only flags the loader. A playlist arriving afterwards is dropped rather than reaching the
     * host.
     */
    @Override
    public void cancel()
    {
        if (manifestLoader != null)
        {
            manifestLoader.cancel();
            manifestLoader = null;
        }
    }

    private static final class HlsManifestCallback implements ManifestFetcher.ManifestCallback<HlsPlaylist>
    {

        private final Context context;
        private final String userAgent;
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
            manifestLoader.singleLoad(listener.getHandler().getLooper(), this);
        }

        public void cancel()
        {
            cancelled = true;
        }

        @Override
        public void onSingleManifestError(IOException e)
        {

            // After cancel, errors are swallowed as well, not only results.
            if (cancelled)
                return;

            listener.handleError(e);
        }

        @Override
        public void onSingleManifest(HlsPlaylist playlist)
        {

            if (cancelled)
                return;

            // loadControl and trackSelectors are shared by every chunk source built below.
            Handler mainHandler = listener.getHandler();
            DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(BUFFER_SEGMENT_SIZE));
            DefaultBandwidthMeter eventListener = new DefaultBandwidthMeter();

            PtsTimestampAdjusterProvider trackSelectors = new PtsTimestampAdjusterProvider();

            DefaultUriDataSource videoReadDataSource = new DefaultUriDataSource(context, eventListener, userAgent, true);
            HlsChunkSource videoChunkSource = new HlsChunkSource(true, videoReadDataSource, url, playlist, DefaultHlsTrackSelector.newDefaultInstance(context), eventListener, trackSelectors, 1);
            // 16777216 bytes = 256 × 65536, that is, 256 segments of BUFFER_SEGMENT_SIZE.
            HlsSampleSource videoSampleSource = new HlsSampleSource(videoChunkSource, loadControl, 16777216, mainHandler, listener, 0);
            MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, videoSampleSource, MediaCodecSelector.DEFAULT, 1, 5000, mainHandler, listener, 50);
            MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(videoSampleSource, MediaCodecSelector.DEFAULT, null, true, listener.getHandler(), listener, AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);
            MetadataTrackRenderer metadataRenderer = new MetadataTrackRenderer<>(videoSampleSource, new Id3Parser(), listener, mainHandler.getLooper());

            SampleSourceTrackRenderer textRenderer;
            // Text comes from a second chunk source only when the playlist is a master playlist with
            // subtitles. Otherwise the text renderer reads from videoSampleSource.
            if ((playlist instanceof HlsMasterPlaylist) && !((HlsMasterPlaylist) playlist).subtitles.isEmpty())
            {

                // Sideloaded text
                DefaultUriDataSource audioReadDataSource = new DefaultUriDataSource(context, eventListener, userAgent, true);
                HlsChunkSource audioChunkSource = new HlsChunkSource(false, audioReadDataSource, url, playlist, DefaultHlsTrackSelector.newSubtitleInstance(), eventListener, trackSelectors, 1);

                HlsSampleSource audioSampleSource = new HlsSampleSource(audioChunkSource, loadControl, 131072, mainHandler, listener, 2);
                textRenderer = new TextTrackRenderer(audioSampleSource, listener, mainHandler.getLooper());
            }
            else
            {
                textRenderer = new Eia608TrackRenderer(videoSampleSource, listener, mainHandler.getLooper());
            }

            TrackRenderer[] renderers = new TrackRenderer[4];
            renderers[0] = videoRenderer;
            renderers[1] = audioRenderer;
            // Assignment order is irrelevant; each renderer's slot is fixed by its index.
            renderers[3] = metadataRenderer;
            renderers[2] = textRenderer;
            listener.onRenderersReady(renderers, eventListener);
        }

    }

}
