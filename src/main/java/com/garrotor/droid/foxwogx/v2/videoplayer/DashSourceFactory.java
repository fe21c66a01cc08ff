package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import com.garrotor.droid.ads.common.VerveLogger;

import e.b.b.b.g0;
import e.b.b.b.r0.x;
import e.b.b.b.v;

import java.io.IOException;

/**
 * Loads the DASH manifest asynchronously, then builds the renderers on the host's handler thread.
 */
class DashSourceFactory implements MediaSourceHost.MediaSourceFactory
{
    private static final int MAX_RETRY_COUNT = 2;

    private static final int MIN_RETRY_COUNT = 54;

    private static final int MIN_BUFFER_MS = 200;

    /** The buffer segment size */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;

    /**
     * 30 * 1000 = 30000 ms per chunk load.
     */
    private static final int LOAD_TIMEOUT_MS = 30 * 1000;

    private final Context context;
    private final String userAgent;
    private final String manifestUrl;

    private DashManifestCallback callback;

    public DashSourceFactory(Context context, String userAgent, String manifestUrl)
    {
        this.context = context;
        this.userAgent = userAgent;
        this.manifestUrl = manifestUrl;
    }

    /**
     * Each call replaces the previous callback without cancelling it. Call cancel first if a load
     * may still be running.
     */
    @Override
    public void prepare(final MediaSourceHost listener)
    {

        callback = new DashManifestCallback(context, userAgent, manifestUrl, listener);
        callback.start();
    }

    @Override
    public void cancel()
    {
        // Only flags the callback. An in-flight load still completes, and its results are ignored.
        if (callback != null)
        {
            callback.cancel();
            callback = null;
        }
    }

    private static final class DashManifestCallback implements e.b.b.b.s0.h_2.e_2<e.b.b.b.k0.f.d_2>, e.b.b.b.k0.f.l.c_2
    {

        private final Context context;
        private final String userAgent;
        private final MediaSourceHost listener;
        private final e.b.b.b.s0.h_2<e.b.b.b.k0.f.d_2> manifestLoader;
        private final x dataSource;

        private long utcOffsetMs;
        private e.b.b.b.k0.f.d_2 manifest;
        private boolean cancelled;

        public DashManifestCallback(Context context, String userAgent, String manifestUrl, MediaSourceHost listener)
        {
            this.context = context;
            this.userAgent = userAgent;
            this.listener = listener;

            e.b.b.b.k0.f.e_2 mpdParser = new e.b.b.b.k0.f.e_2();
            dataSource = new e.b.b.b.r0.o(context, null, userAgent, true);
            manifestLoader = new e.b.b.b.s0.h_2<e.b.b.b.k0.f.d_2>(manifestUrl, dataSource, mpdParser);
        }

        /**
         * A single loadControl is shared by the video, audio and text sample sources. The trailing
         * 0, 1 and 2 arguments match each renderer's slot in the array below.
         */
        private void buildRenderers()
        {
            Handler mainHandler = listener.getHandler();

            e.b.b.b.h_2 loadControl = new e.b.b.b.h_2(new e.b.b.b.r0.l(BUFFER_SEGMENT_SIZE));
            e.b.b.b.r0.m eventListener = new e.b.b.b.r0.m(mainHandler, listener);

            // Video
            e.b.b.b.r0.o videoDataSource = new e.b.b.b.r0.o(context, eventListener, userAgent, true);
            e.b.b.b.k0.a_2 videoChunkSource = new e.b.b.b.k0.a_2(manifestLoader, e.b.b.b.k0.e_2.a(context, true, false), videoDataSource, new e.b.b.b.j0.k.a_2(eventListener), LOAD_TIMEOUT_MS, utcOffsetMs, mainHandler, listener, 0);
            // 13107200 bytes = 200 × 65536, that is, 200 buffer segments.
            e.b.b.b.j0.f_2 videoSampleSource = new e.b.b.b.j0.f_2(videoChunkSource, loadControl, 13107200, mainHandler, listener, 0);
            v videoRenderer = new v(context, videoSampleSource, e.b.b.b.s.a, 1, 5000, null, true, mainHandler, listener, 50);

            // Audio
            e.b.b.b.r0.o audioDataSource = new e.b.b.b.r0.o(context, eventListener, userAgent, true);
            e.b.b.b.k0.a_2 audioChunkSource = new e.b.b.b.k0.a_2(manifestLoader, e.b.b.b.k0.e_2.a(), audioDataSource, null, LOAD_TIMEOUT_MS, utcOffsetMs, mainHandler, listener, 1);
            e.b.b.b.j0.f_2 audioSampleSource = new e.b.b.b.j0.f_2(audioChunkSource, loadControl, 3538944, mainHandler, listener, 1);
            e.b.b.b.r audioRenderer = new e.b.b.b.r(audioSampleSource, e.b.b.b.s.a, null, true, mainHandler, listener, e.b.b.b.i0.a_2.a(context), AudioManager.STREAM_MUSIC);

            // Text
            e.b.b.b.r0.o textDataSource = new e.b.b.b.r0.o(context, eventListener, userAgent, true);
            e.b.b.b.k0.a_2 textChunkSource = new e.b.b.b.k0.a_2(manifestLoader, e.b.b.b.k0.e_2.b(), textDataSource, null, LOAD_TIMEOUT_MS, utcOffsetMs, mainHandler, listener, 2);
            // 131072 bytes = 2 × 65536.
            e.b.b.b.j0.f_2 textSampleSource = new e.b.b.b.j0.f_2(textChunkSource, loadControl, 131072, mainHandler, listener, 2);
            e.b.b.b.q0.j textRenderer = new e.b.b.b.q0.j(textSampleSource, listener, mainHandler.getLooper());

            g0[] renderers = new g0[4];
            renderers[0] = videoRenderer;
            renderers[1] = audioRenderer;
            renderers[2] = textRenderer;
            listener.setRenderers(renderers, eventListener);
        }

        public void start()
        {
            // Callbacks are delivered on the host handler's looper.
            manifestLoader.a(listener.getHandler().getLooper(), this);
        }

        public void cancel()
        {
            cancelled = true;
        }

        @Override
        public void a(e.b.b.b.k0.f.d_2 manifest)
        {

            // Cancelled loads deliver nothing, so the host never receives renderers or errors from
            // an abandoned source.
            if (cancelled)
                return;

            this.manifest = manifest;
            // When both fields hold, timing is resolved before the renderers are built. Otherwise
            // they are built at once with utcOffsetMs still 0.
            if (manifest.d && manifest.g != null)
            {
                e.b.b.b.k0.f.k utcTiming = manifest.g;
                e.b.b.b.k0.f.l.a(dataSource, utcTiming, manifestLoader.d(), this);
            }
            else
            {
                buildRenderers();
            }
        }

        @Override
        public void a(IOException e)
        {

            if (cancelled)
                return;

            listener.onSourceError(e);
        }

        @Override
        public void a(e.b.b.b.k0.f.k timingElement, long elapsedSystemClockAtLoad)
        {
            if (cancelled)
                return;

            this.utcOffsetMs = elapsedSystemClockAtLoad;
            buildRenderers();
        }

        /**
         * A timing failure is logged but not fatal. Renderers are still built with utcOffsetMs
         * left at 0.
         */
        @Override
        public void a(e.b.b.b.k0.f.k timingElement, IOException e)
        {
            if (cancelled)
                return;
            VerveLogger.error("Failed to resolve UtcTiming element [" + timingElement + "], " + e.getMessage());
            buildRenderers();
        }
    }

}
