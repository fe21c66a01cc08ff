package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import e.b.b.b.c0;
import e.b.b.b.g0;
import e.b.b.b.v;

import java.io.IOException;

/**
 * Loads the HLS playlist first, then builds the renderers in the playlist callback.
 */
class HlsSourceFactory implements MediaSourceHost.MediaSourceFactory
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
    public void prepare(MediaSourceHost listener)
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

    private static final class HlsManifestCallback implements e.b.b.b.s0.h_2.e_2<e.b.b.b.n0.h_2>
    {

        private final Context context;
        private final String userAgent;
        private final String url;
        private final MediaSourceHost listener;

        private final e.b.b.b.s0.h_2<e.b.b.b.n0.h_2> manifestLoader;
        private boolean cancelled;

        public HlsManifestCallback(Context context, String userAgent, String url, MediaSourceHost listener)
        {
            this.context = context;
            this.userAgent = userAgent;
            this.url = url;
            this.listener = listener;

            e.b.b.b.n0.i playlistParser = new e.b.b.b.n0.i();
            manifestLoader = new e.b.b.b.s0.h_2<e.b.b.b.n0.h_2>(url, new e.b.b.b.r0.o(context, null, userAgent, true), playlistParser);
        }

        public void start()
        {
            manifestLoader.a(listener.getHandler().getLooper(), this);
        }

        public void cancel()
        {
            cancelled = true;
        }

        @Override
        public void a(IOException e)
        {

            // After cancel, errors are swallowed as well, not only results.
            if (cancelled)
                return;

            listener.onSourceError(e);
        }

        @Override
        public void a(e.b.b.b.n0.h_2 playlist)
        {

            if (cancelled)
                return;

            // loadControl and trackSelectors are shared by every chunk source built below.
            Handler mainHandler = listener.getHandler();
            e.b.b.b.h_2 loadControl = new e.b.b.b.h_2(new e.b.b.b.r0.l(BUFFER_SEGMENT_SIZE));
            e.b.b.b.r0.m eventListener = new e.b.b.b.r0.m();

            e.b.b.b.n0.l trackSelectors = new e.b.b.b.n0.l();

            e.b.b.b.r0.o videoReadDataSource = new e.b.b.b.r0.o(context, eventListener, userAgent, true);
            e.b.b.b.n0.c_2 videoChunkSource = new e.b.b.b.n0.c_2(true, videoReadDataSource, url, playlist, e.b.b.b.n0.b_2.a(context), eventListener, trackSelectors, 1);
            // 16777216 bytes = 256 × 65536, that is, 256 segments of BUFFER_SEGMENT_SIZE.
            e.b.b.b.n0.j videoSampleSource = new e.b.b.b.n0.j(videoChunkSource, loadControl, 16777216, mainHandler, listener, 0);
            v videoRenderer = new v(context, videoSampleSource, e.b.b.b.s.a, 1, 5000, mainHandler, listener, 50);
            e.b.b.b.r audioRenderer = new e.b.b.b.r(videoSampleSource, e.b.b.b.s.a, null, true, listener.getHandler(), listener, e.b.b.b.i0.a_2.a(context), AudioManager.STREAM_MUSIC);
            e.b.b.b.o0.d_2 metadataRenderer = new e.b.b.b.o0.d_2<>(videoSampleSource, new e.b.b.b.o0.b_2(), listener, mainHandler.getLooper());

            c0 textRenderer;
            // Text comes from a second chunk source only when the playlist is an e_2 with a
            // non-empty f. Otherwise the text renderer reads from videoSampleSource.
            if ((playlist instanceof e.b.b.b.n0.e_2) && !((e.b.b.b.n0.e_2) playlist).f.isEmpty())
            {

                // Sideloaded text
                e.b.b.b.r0.o audioReadDataSource = new e.b.b.b.r0.o(context, eventListener, userAgent, true);
                e.b.b.b.n0.c_2 audioChunkSource = new e.b.b.b.n0.c_2(false, audioReadDataSource, url, playlist, e.b.b.b.n0.b_2.a(), eventListener, trackSelectors, 1);

                e.b.b.b.n0.j audioSampleSource = new e.b.b.b.n0.j(audioChunkSource, loadControl, 131072, mainHandler, listener, 2);
                textRenderer = new e.b.b.b.q0.j(audioSampleSource, listener, mainHandler.getLooper());
            }
            else
            {
                textRenderer = new e.b.b.b.q0.k.f_2(videoSampleSource, listener, mainHandler.getLooper());
            }

            g0[] renderers = new g0[4];
            renderers[0] = videoRenderer;
            renderers[1] = audioRenderer;
            // Assignment order is irrelevant; each renderer's slot is fixed by its index.
            renderers[3] = metadataRenderer;
            renderers[2] = textRenderer;
            listener.setRenderers(renderers, eventListener);
        }

    }

}
