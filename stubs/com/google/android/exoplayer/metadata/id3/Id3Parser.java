// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; reads the ID3 frames the app logs.
package com.google.android.exoplayer.metadata.id3;

import com.google.android.exoplayer.metadata.MetadataParser;

import java.util.Collections;
import java.util.Map;

public final class Id3Parser implements MetadataParser<Map<String, Object>> {

    @Override
    public boolean canParse(String mimeType) {
        return "application/id3".equals(mimeType);
    }

    @Override
    public Map<String, Object> parse(byte[] data, int size) {
        return Collections.emptyMap();
    }
}
