// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; the chunks of a SmoothStreaming manifest.
package com.google.android.exoplayer.smoothstreaming;

import com.google.android.exoplayer.chunk.ChunkSource;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

public class SmoothStreamingChunkSource implements ChunkSource {
    private final ManifestFetcher<SmoothStreamingManifest> manifestFetcher;
    private final SmoothStreamingTrackSelector trackSelector;

    public SmoothStreamingChunkSource(ManifestFetcher<SmoothStreamingManifest> manifestFetcher,
            SmoothStreamingTrackSelector trackSelector, DataSource dataSource, FormatEvaluator adaptiveFormatEvaluator,
            long liveEdgeLatencyMs) {
        this.manifestFetcher = manifestFetcher;
        this.trackSelector = trackSelector;
    }

    public SmoothStreamingTrackSelector getTrackSelector() {
        return trackSelector;
    }
}
