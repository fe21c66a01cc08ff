// Stand-in for the Moat analytics SDK (partner build com.moat.analytics.mobile.vrv), not served by the registry: video event types.
package com.moat.analytics.mobile.vrv;

public enum MoatAdEventType {
    AD_EVT_START, AD_EVT_STOPPED, AD_EVT_PAUSED, AD_EVT_PLAYING, AD_EVT_COMPLETE,
    AD_EVT_FIRST_QUARTILE, AD_EVT_MID_POINT, AD_EVT_THIRD_QUARTILE
}
