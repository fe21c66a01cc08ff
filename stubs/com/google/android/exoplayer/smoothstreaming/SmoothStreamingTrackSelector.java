// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; picks SmoothStreaming tracks.
package com.google.android.exoplayer.smoothstreaming;

public interface SmoothStreamingTrackSelector {
}
