package com.belronor.android.framework.radar;

import com.belronor.android.framework.map.settings.rasterlayer.SweepArmSpeed;

/**
 * How one radar site is shown: its title and its sweep arm (speed, transparency and tint).
 */
public class RadarAttributes {
    public final String siteId;
    public final String site;
    public final SweepArmSpeed sweepArmSpeed;
    public final float sweepArmTransparency;
    public final int sweepArmTint;

    RadarAttributes(String siteId, String title, SweepArmSpeed speed, float transparency, int tint) {
        this.siteId = siteId;
        this.site = title;
        this.sweepArmSpeed = speed;
        this.sweepArmTransparency = transparency;
        this.sweepArmTint = tint;
    }
}
