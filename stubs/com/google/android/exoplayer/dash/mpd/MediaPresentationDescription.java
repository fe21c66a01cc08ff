// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; the parts of a DASH manifest the app reads.
package com.google.android.exoplayer.dash.mpd;

public class MediaPresentationDescription {
    public final boolean dynamic;
    public final UtcTimingElement utcTiming;

    public MediaPresentationDescription(boolean dynamic, UtcTimingElement utcTiming) {
        this.dynamic = dynamic;
        this.utcTiming = utcTiming;
    }
}
