// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; samples from a chunk source.
package com.google.android.exoplayer.chunk;

import android.os.Handler;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.SampleSource;

public class ChunkSampleSource implements SampleSource {

    public interface EventListener extends BaseChunkSampleSourceEventListener {
    }

    private final ChunkSource chunkSource;

    public ChunkSampleSource(ChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution,
            Handler eventHandler, EventListener eventListener, int eventSourceId) {
        this.chunkSource = chunkSource;
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }
}
