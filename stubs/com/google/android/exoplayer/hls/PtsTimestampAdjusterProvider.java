// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; shares timestamp adjusters between chunk sources.
package com.google.android.exoplayer.hls;

public final class PtsTimestampAdjusterProvider {
}
