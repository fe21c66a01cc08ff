// Stand-in for ExoPlayer r1 (com.google.android.exoplayer, not served by the registry): a plain
// stand-in; picks the video, audio or text stream elements.
package com.google.android.exoplayer.smoothstreaming;

import android.content.Context;

public final class DefaultSmoothStreamingTrackSelector implements SmoothStreamingTrackSelector {
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_AUDIO = 1;
    private static final int TYPE_TEXT = 2;

    private final int streamElementType;

    private DefaultSmoothStreamingTrackSelector(int streamElementType) {
        this.streamElementType = streamElementType;
    }

    public static DefaultSmoothStreamingTrackSelector newVideoInstance(Context context, boolean filterVideoRepresentations,
            boolean filterProtectedHdContent) {
        return new DefaultSmoothStreamingTrackSelector(TYPE_VIDEO);
    }

    public static DefaultSmoothStreamingTrackSelector newAudioInstance() {
        return new DefaultSmoothStreamingTrackSelector(TYPE_AUDIO);
    }

    public static DefaultSmoothStreamingTrackSelector newTextInstance() {
        return new DefaultSmoothStreamingTrackSelector(TYPE_TEXT);
    }

    public int getStreamElementType() {
        return streamElementType;
    }
}
