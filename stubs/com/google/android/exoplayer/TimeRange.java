// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; a range of media time.
package com.google.android.exoplayer;

public interface TimeRange {
    long[] getCurrentBoundsMs(long[] out);
}
