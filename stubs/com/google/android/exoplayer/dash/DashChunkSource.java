// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; the chunks of a DASH manifest.
package com.google.android.exoplayer.dash;

import android.os.Handler;

import com.google.android.exoplayer.TimeRange;
import com.google.android.exoplayer.chunk.ChunkSource;
import com.google.android.exoplayer.chunk.FormatEvaluator;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.util.ManifestFetcher;

public class DashChunkSource implements ChunkSource {

    public interface EventListener {
        void onAvailableRangeChanged(int sourceId, TimeRange availableRange);
    }

    private final ManifestFetcher<MediaPresentationDescription> manifestFetcher;
    private final DashTrackSelector trackSelector;

    public DashChunkSource(ManifestFetcher<MediaPresentationDescription> manifestFetcher, DashTrackSelector trackSelector,
            DataSource dataSource, FormatEvaluator adaptiveFormatEvaluator, long liveEdgeLatencyMs,
            long elapsedRealtimeOffsetMs, Handler eventHandler, EventListener eventListener, int eventSourceId) {
        this.manifestFetcher = manifestFetcher;
        this.trackSelector = trackSelector;
    }

    public DashTrackSelector getTrackSelector() {
        return trackSelector;
    }
}
