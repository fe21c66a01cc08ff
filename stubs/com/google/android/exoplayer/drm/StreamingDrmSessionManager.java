// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; DRM session events.
package com.google.android.exoplayer.drm;

public final class StreamingDrmSessionManager implements DrmSessionManager {
    public interface EventListener {
        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);
    }
}
