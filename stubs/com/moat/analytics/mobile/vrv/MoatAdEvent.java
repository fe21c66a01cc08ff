// Stand-in for the Moat analytics SDK (partner build com.moat.analytics.mobile.vrv), not served by the registry: a video event at a playhead position.
package com.moat.analytics.mobile.vrv;

public class MoatAdEvent {
    public static final Double VOLUME_MUTED = 0.0;
    public static final Double VOLUME_UNMUTED = 1.0;

    private final MoatAdEventType type;
    private final int position;

    public MoatAdEvent(MoatAdEventType type, int position) {
        this.type = type;
        this.position = position;
    }

    public MoatAdEventType getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }
}
