// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; a master playlist with its subtitle renditions.
package com.google.android.exoplayer.hls;

import java.util.List;

public final class HlsMasterPlaylist extends HlsPlaylist {
    public final List<String> variants;
    public final List<String> subtitles;

    public HlsMasterPlaylist(String baseUri, List<String> variants, List<String> subtitles) {
        super(baseUri);
        this.variants = variants;
        this.subtitles = subtitles;
    }
}
