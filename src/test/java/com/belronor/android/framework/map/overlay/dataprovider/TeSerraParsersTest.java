package com.belronor.android.framework.map.overlay.dataprovider;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCell;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataCollection;
import com.belronor.android.framework.map.overlay.geodata.model.PressureCenter;
import com.belronor.android.framework.map.overlay.geodata.model.WeatherFront;
import com.belronor.android.framework.map.overlay.geodata.model.WeatherFrontType;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TeSerraParsersTest {

    private static final String POINT = "<gml:pointProperty xmlns:gml=\"http://www.opengis.net/gml\"><gml:Point>"
            + "<gml:coordinates>%s</gml:coordinates></gml:Point></gml:pointProperty>";

    @Test
    public void stormCellsAreBuiltOneEachAndMostSevereFirst() {
        String feed = "<FeatureCollection>"
                + "<EWSD><ID>A1</ID><ICON>0</ICON><TYPE>2</TYPE><VT>20261216120000</VT><DIR>90</DIR><SPD>25</SPD>"
                + String.format(POINT, "-97.5,35.4") + "</EWSD>"
                + "<EWSD><ID>B2</ID><ICON>4</ICON><DIR>bad</DIR>" + String.format(POINT, "-96.0,36.1") + "</EWSD>"
                + "</FeatureCollection>";

        GeoDataCollection cells = new TeSerraEWSDStormCellParser("ewsd", null, GeoDataType.EWSD_STORM_CELLS, false, null)
                .parse(feed);

        assertEquals(2, cells.getGeoObjects().size());
        EWSDStormCell first = cells.getGeoObjects().get(0).asEWSDStormCell();
        EWSDStormCell second = cells.getGeoObjects().get(1).asEWSDStormCell();
        assertEquals("B2", first.getStormId());
        assertEquals(4, first.getIcon());
        // Unparsable direction counts as 0 and is turned by 180; the speed left by A1 is reset.
        assertEquals(180f, first.getDirection(), 0);
        assertEquals(0f, first.getSpeed(), 0);
        assertEquals(-1, first.getType());
        assertEquals(36.1, first.getPosition().latitude, 1e-9);
        assertEquals(270f, second.getDirection(), 0);
        assertEquals(25f, second.getSpeed(), 0);
        assertEquals(GeoDataType.EWSD_STORM_CELLS, second.getGeoDataType());
    }

    @Test
    public void stormCellsOutsideTheFilterAreDropped() {
        String feed = "<FeatureCollection>"
                + "<EWSD><ID>A1</ID><ICON>1</ICON>" + String.format(POINT, "-97.5,35.4") + "</EWSD>"
                + "<EWSD><ID>B2</ID><ICON>4</ICON>" + String.format(POINT, "-96.0,36.1") + "</EWSD>"
                + "</FeatureCollection>";
        GeoOverlayFilter onlyB2 = cell -> "B2".equals(cell.asEWSDStormCell().getStormId());

        GeoDataCollection cells = new TeSerraEWSDStormCellParser("ewsd", null, GeoDataType.EWSD_STORM_CELLS, false, onlyB2)
                .parse(feed);

        assertEquals(1, cells.getGeoObjects().size());
        assertEquals("B2", cells.getGeoObjects().get(0).asEWSDStormCell().getStormId());
    }

    @Test
    public void frontsWithoutKnownTypeAreDroppedAndPressureCentersKept() {
        String line = "<gml:lineStringProperty xmlns:gml=\"http://www.opengis.net/gml\"><gml:LineString>"
                + "<gml:coordinates cs=\",\" ts=\" \">-100,40 -95,41 -90,42</gml:coordinates></gml:LineString></gml:lineStringProperty>";
        String feed = "<collection>"
                + "<FRONT><FRONT_TYPE>Cold</FRONT_TYPE>" + line + "</FRONT>"
                + "<FRONT><FRONT_TYPE>squall</FRONT_TYPE>" + line + "</FRONT>"
                + "<PRESSURE_CENTER><PC_TYPE>HIGH</PC_TYPE><PRESSURE_MB>1032</PRESSURE_MB>"
                + String.format(POINT, "-80,35") + "</PRESSURE_CENTER>"
                + "</collection>";

        GeoDataCollection result = new TeSerraWeatherFrontsParser("fronts", null, GeoDataType.WEATHER_FRONTS, false).parse(feed);

        assertEquals(2, result.getGeoObjects().size());
        WeatherFront front = null;
        PressureCenter center = null;
        for (Object o : result.getGeoObjects()) {
            if (o instanceof WeatherFront) front = (WeatherFront) o;
            if (o instanceof PressureCenter) center = (PressureCenter) o;
        }
        assertEquals(WeatherFrontType.COLD, front.getType());
        assertEquals(3, front.getPolylineGeoPoints().size());
        assertEquals(41.0, front.getPolylineGeoPoints().get(1).latitude, 1e-9);
        assertEquals(1032, center.getPressureMillibars());
        assertEquals(35.0, center.getPosition().latitude, 1e-9);
    }
}
