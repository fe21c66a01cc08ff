// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; parses timed metadata.
package com.google.android.exoplayer.metadata;

import java.io.IOException;

public interface MetadataParser<T> {
    boolean canParse(String mimeType);

    T parse(byte[] data, int size) throws IOException;
}
