// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; DRM sessions; none are opened here.
package com.google.android.exoplayer.drm;

public interface DrmSessionManager {
}
