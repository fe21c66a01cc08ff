package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.R;

/**
 * Kinds of traffic incident, each with its display name. Unplanned incidents are shown by the time
 * since they were reported; planned ones by their start and end.
 */
public enum TrafficIncidentType {
    ACCIDENT(R.string.traffic_incident_type_accident, true),
    CONGESTION(R.string.traffic_incident_type_congestion, true),
    HAZARD(R.string.traffic_incident_type_hazard, true),
    CONSTRUCTION(R.string.traffic_incident_type_construction, false),
    EVENT(R.string.traffic_incident_type_event, false);

    private final int mTypeStringNameResId;
    private final boolean mRelativeTimeUsed;

    TrafficIncidentType(int typeStringNameResId, boolean relativeTimeUsed) {
        mTypeStringNameResId = typeStringNameResId;
        mRelativeTimeUsed = relativeTimeUsed;
    }

    public int getTypeStringNameResId() {
        return mTypeStringNameResId;
    }

    public boolean isRelativeTimeUsed() {
        return mRelativeTimeUsed;
    }
}
