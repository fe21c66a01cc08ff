// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; decoder counters.
package com.google.android.exoplayer;

public final class CodecCounters {
    public int renderedOutputBufferCount;
    public int droppedOutputBufferCount;
}
