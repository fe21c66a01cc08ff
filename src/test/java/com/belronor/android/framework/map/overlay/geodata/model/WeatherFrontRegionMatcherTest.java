package com.belronor.android.framework.map.overlay.geodata.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.belronor.android.framework.map.overlay.WSIMapProjection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WeatherFrontRegionMatcherTest {

    // Screen x = longitude, screen y = -latitude: the region (0,0)-(10,10) covers x 0..10, y -10..0.
    private static final WSIMapProjection PROJECTION = (geoPoint, onScreenPoint) ->
            onScreenPoint.set((float) geoPoint.longitude, (float) -geoPoint.latitude);
    private static final LatLngBounds REGION = new LatLngBounds(new LatLng(0, 0), new LatLng(10, 10));

    private static boolean matches(PointF from, PointF to) {
        AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher.AbstractTokenProcessor processor =
                (AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher.AbstractTokenProcessor)
                        ((AbstractTokenizedWeatherFrontGeoOverlayItemRegionMatcher) ColdWeatherFrontGeoOverlayItemRegionMatcherImpl.instance)
                                .getPolylineTokenProcessor(null, REGION, PROJECTION, 0, RuntimeEnvironment.getApplication());
        processor.doProcessToken(Arrays.asList(from, to), 0);
        return processor.isInRegion();
    }

    @Test
    public void tokenMatchesOnlyWhereItsLineCrossesTheRegion() {
        // Drawn right to left straight through the region.
        assertTrue(matches(new PointF(20, -5), new PointF(-20, -5)));
        // Its bounding box overlaps the region, the line itself passes outside.
        assertFalse(matches(new PointF(-10, -5), new PointF(5, -20)));
    }

    @Test
    public void everyFrontWithSymbolsToMatchHasADrawerForThem() {
        for (WeatherFrontType type : WeatherFrontType.values()) {
            assertEquals(type.name(), type.getRegionMatcher() != null, type.getDrawer() != null);
        }
    }
}
