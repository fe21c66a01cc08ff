// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; picks DASH tracks.
package com.google.android.exoplayer.dash;

public interface DashTrackSelector {
}
