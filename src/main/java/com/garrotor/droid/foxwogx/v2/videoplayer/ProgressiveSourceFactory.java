package com.garrotor.droid.foxwogx.v2.videoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;

import e.b.b.b.g0;
import e.b.b.b.v;

/**
 * Single-file source. One media source feeds the video, audio and text renderers, and everything
 * is built synchronously in prepare.
 */
public class ProgressiveSourceFactory implements MediaSourceHost.MediaSourceFactory
{
    private static final int BUFFER_SIZE_BYTES = 64 * 1024;

    private static final int MIN_LOAD_BYTES = 256;

    private final Context context;
    private final String userAgent;
    private final Uri uri;

    public ProgressiveSourceFactory(Context context, String userAgent, String url)
    {
        this.context = context;
        this.userAgent = userAgent;
        uri = Uri.parse(url);
    }

    @Override
    public void prepare(MediaSourceHost listener)
    {
        e.b.b.b.r0.l allocator = new e.b.b.b.r0.l(BUFFER_SIZE_BYTES);
        e.b.b.b.r0.m eventListener = new e.b.b.b.r0.m(listener.getHandler(), null);
        e.b.b.b.r0.o readDataSource = new e.b.b.b.r0.o(context, eventListener, userAgent, true);

        // 16777216 bytes = 256 × 65536.
        e.b.b.b.m0.h_2 mediaSource = new e.b.b.b.m0.h_2(uri, readDataSource, allocator, 16777216);
        v videoRenderer = new v(context, mediaSource, e.b.b.b.s.a, 1, 5000, listener.getHandler(), listener, 50);
        e.b.b.b.r audioRenderer = new e.b.b.b.r(mediaSource, e.b.b.b.s.a, null, true, listener.getHandler(), listener, e.b.b.b.i0.a_2.a(context), AudioManager.STREAM_MUSIC);
        e.b.b.b.q0.j textRenderer = new e.b.b.b.q0.j(mediaSource, listener, listener.getHandler().getLooper());

        g0[] renderers = new g0[4];
        renderers[0] = videoRenderer;
        renderers[1] = audioRenderer;
        renderers[2] = textRenderer;
        listener.setRenderers(renderers, eventListener);
    }

    /**
     * prepare starts no asynchronous loading here, so there is nothing to stop.
     */
    @Override
    public void cancel()
    {
    }

}
