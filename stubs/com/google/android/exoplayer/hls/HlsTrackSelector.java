// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; picks HLS variants.
package com.google.android.exoplayer.hls;

public interface HlsTrackSelector {
}
