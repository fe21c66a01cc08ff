// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; a source of data.
package com.google.android.exoplayer.upstream;

public interface DataSource {
}
