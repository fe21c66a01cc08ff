// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; the parts of a SmoothStreaming manifest the app reads.
package com.google.android.exoplayer.smoothstreaming;

public class SmoothStreamingManifest {
    public final boolean isLive;

    public SmoothStreamingManifest(boolean isLive) {
        this.isLive = isLive;
    }
}
