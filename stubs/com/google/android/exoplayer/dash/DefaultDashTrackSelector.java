// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; picks the DASH video, audio or text tracks.
package com.google.android.exoplayer.dash;

import android.content.Context;

public final class DefaultDashTrackSelector implements DashTrackSelector {
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_AUDIO = 1;
    private static final int TYPE_TEXT = 2;

    private final int adaptationSetType;

    private DefaultDashTrackSelector(int adaptationSetType) {
        this.adaptationSetType = adaptationSetType;
    }

    public static DefaultDashTrackSelector newVideoInstance(Context context, boolean filterVideoRepresentations,
            boolean filterProtectedHdContent) {
        return new DefaultDashTrackSelector(TYPE_VIDEO);
    }

    public static DefaultDashTrackSelector newAudioInstance() {
        return new DefaultDashTrackSelector(TYPE_AUDIO);
    }

    public static DefaultDashTrackSelector newTextInstance() {
        return new DefaultDashTrackSelector(TYPE_TEXT);
    }

    public int getAdaptationSetType() {
        return adaptationSetType;
    }
}
