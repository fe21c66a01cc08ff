// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; controls loading.
package com.google.android.exoplayer;

public interface LoadControl {
}
