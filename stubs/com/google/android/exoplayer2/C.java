// Stand-in for ExoPlayer 2.10 (the code uses its 2.10 API, which no served version holds), a plain
// renderer stand-in: it does not decode; a prepared source becomes ready and its position follows the clock.
package com.google.android.exoplayer2;

public final class C {
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
