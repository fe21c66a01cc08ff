// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; estimates the bandwidth from the transfers it is told of.
package com.google.android.exoplayer.upstream;

import android.os.Handler;
import android.os.SystemClock;

public final class DefaultBandwidthMeter implements BandwidthMeter {
    private final Handler eventHandler;
    private final EventListener eventListener;
    private long startMs;
    private long bytes;
    private long bitrateEstimate = NO_ESTIMATE;

    public DefaultBandwidthMeter() {
        this(null, null);
    }

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public void onTransferStart() {
        startMs = SystemClock.elapsedRealtime();
        bytes = 0;
    }

    @Override
    public void onBytesTransferred(int bytesTransferred) {
        bytes += bytesTransferred;
    }

    @Override
    public void onTransferEnd() {
        final int elapsedMs = (int) (SystemClock.elapsedRealtime() - startMs);
        if (elapsedMs > 0) {
            bitrateEstimate = bytes * 8000 / elapsedMs;
        }
        if (eventHandler != null && eventListener != null) {
            final long sampleBytes = bytes;
            final long bitrate = bitrateEstimate;
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onBandwidthSample(elapsedMs, sampleBytes, bitrate);
                }
            });
        }
    }
}
