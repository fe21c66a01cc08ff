// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; buffer memory.
package com.google.android.exoplayer.upstream;

public interface Allocator {
    int getIndividualAllocationLength();
}
