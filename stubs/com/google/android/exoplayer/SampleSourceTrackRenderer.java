// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; a renderer of one sample source.
package com.google.android.exoplayer;

public abstract class SampleSourceTrackRenderer extends TrackRenderer {
    private final SampleSource[] sources;

    public SampleSourceTrackRenderer(SampleSource... sources) {
        this.sources = sources;
    }
}
