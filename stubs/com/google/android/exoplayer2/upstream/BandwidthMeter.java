// Stand-in for ExoPlayer 2.10 (the code uses its 2.10 API, which no served version holds), a plain
// renderer stand-in: it does not decode; a prepared source becomes ready and its position follows the clock.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
