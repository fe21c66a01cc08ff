package com.belronor.android.framework.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RadarStatusTest {

    @Test
    public void savedRecordGivesTheRadarAndItsCoverage() {
        RadarStatus status = RadarStatus.createFrom("KTLX,online,2026-12-16 12:00,35.333,-97.278,230.6,tlx");

        assertEquals("tlx", status.tesseraId);
        assertEquals(231, status.rangeKm);
        // Range plus 19 km on each side: 250 km, about 2.25 degrees of latitude.
        LatLngBounds bounds = status.getBounds(true, 19);
        assertEquals(35.333 + 2.2458, bounds.northeast.latitude, 0.01);
        assertEquals(35.333 - 2.2458, bounds.southwest.latitude, 0.01);
        assertNull(RadarStatus.createFrom("KTLX,online,missing fields"));
    }
}
