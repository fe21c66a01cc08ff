// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; a renderer for an unused slot.
package com.google.android.exoplayer;

public final class DummyTrackRenderer extends TrackRenderer {
}
