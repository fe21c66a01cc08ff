// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; a user text ID3 frame.
package com.google.android.exoplayer.metadata.id3;

public final class TxxxFrame {
    public final String description;
    public final String value;

    public TxxxFrame(String description, String value) {
        this.description = description;
        this.value = value;
    }
}
