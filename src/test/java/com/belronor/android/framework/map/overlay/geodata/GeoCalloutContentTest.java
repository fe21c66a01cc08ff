package com.belronor.android.framework.map.overlay.geodata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.SDKType;
import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.geodata.model.Buoy;
import com.belronor.android.framework.map.overlay.geodata.model.GeoObject;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.PolygonGeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.TrafficIncident;
import com.belronor.android.framework.map.overlay.geodata.model.TrafficIncidentType;
import com.belronor.android.framework.map.overlay.geodata.model.WatchWarningPolygon;
import com.belronor.android.framework.map.settings.WSIMapSettings;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.settings.MeasurementUnitsSystem;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GeoCalloutContentTest {

    private static final WSIMapSettingsHolder METRIC = new WSIMapSettingsHolder() {
        @Override
        public SDKType getSDKType() {
            return null;
        }

        @Override
        public <T extends WSIMapSettings> T getSettings(Class<T> settingsType) {
            return settingsType.cast((WSIMapMeasurementUnitsSettings) () -> MeasurementUnitsSystem.METRIC);
        }
    };

    private static GeoOverlayItem item(GeoObject geoObject) {
        return new PolygonGeoOverlayItem() {
            @Override
            public Style getStyle(WSIMapSettingsHolder settings) {
                return new Style(0xFFFF0000);
            }

            @Override
            public GeoObject getGeoObject() {
                return geoObject;
            }

            @Override
            public Drawable getDrawable(Context context) {
                return null;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
            }
        };
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void buoyCalloutShowsTheReadingsInTheMapUnits() {
        Buoy buoy = new Buoy(new LatLng(40.5, -73.25), "Station 44025", "12/16/2026", "14:30",
                "20", "*", "15.2", "64.6", "18", "10", "5", "*", "1.5", "8", "1013");

        WSIMapGeoCalloutContentView callout = new BuoyWSIMapGeoCalloutContentListViewProviderImpl().createContentView(
                RuntimeEnvironment.getApplication(), METRIC, Collections.singletonList(item(buoy)), null, null, new WSIMapController());
        ListView list = (ListView) callout.getChildAt(0);
        View row = list.getAdapter().getView(0, null, list);

        assertEquals("Station 44025", text(row, R.id.buoy_geo_callout_name));
        assertEquals("Time: 12/16/2026 2:30 PM", text(row, R.id.buoy_geo_callout_date));
        assertEquals("Air temp: 20°C\nFeels like: N/A\nDew point: 15°C\nHumidity: 65%\nWater temp: 18°C\nVisibility: 10.0 km\n",
                text(row, R.id.buoy_geo_callout_first_column));
        assertEquals("Wind: 18 km/h\nGusts: N/A\nWave height: 1.5 m\nDom. wave period: 8s\nPressure: 1013 mb\nLat/Long: 40.50N 73.25W",
                text(row, R.id.buoy_geo_callout_second_column));
        // The only row ends the list, so it has no separator.
        assertEquals(View.GONE, row.findViewById(R.id.geo_callout_list_separator).getVisibility());
    }

    @Test
    public void trafficIncidentWithoutStartTimeStillGetsItsPage() {
        TrafficIncident accident = new TrafficIncident(new LatLng(35.4, -97.5), TrafficIncidentType.ACCIDENT, 2, null, null);

        WSIMapGeoCalloutContentView callout = new TrafficIncidentWSIMapGeoCalloutContentPagetViewProviderImpl().createContentView(
                RuntimeEnvironment.getApplication(), METRIC, Collections.singletonList(item(accident)), null, null, new WSIMapController());
        ViewPager pager = callout.findViewById(R.id.geo_callout_content_view_pager);
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);

        assertEquals("Accident", text(page, R.id.geo_callout_pager_traffic_incident_type));
    }

    @Test
    public void watchWarningRowsComeHighestTypeFirstWithoutRepeats() {
        List<LatLng> area = Arrays.asList(new LatLng(35, -97), new LatLng(36, -97), new LatLng(36, -96));
        GeoOverlayItem flood = item(new WatchWarningPolygon(area, area.get(0), "4", "FL", "Flood warning"));
        GeoOverlayItem tornado = item(new WatchWarningPolygon(area, area.get(0), "3", "TO", "Tornado watch"));
        GeoOverlayItem floodAgain = item(new WatchWarningPolygon(area, area.get(1), "4", "FL", "Flood warning"));
        GeoOverlayItem floodWatch = item(new WatchWarningPolygon(area, area.get(2), "3", "FL", "Flood watch"));
        List<GeoOverlayItem> items = Arrays.asList(flood, tornado, floodAgain, floodWatch);

        ListAdapter adapter = new WatchWarningWSIMapGeoCalloutContentListViewProviderImpl()
                .createListAdapter(RuntimeEnvironment.getApplication(), METRIC, items);

        assertEquals(3, adapter.getCount());
        assertSame(flood, adapter.getItem(0));
        assertSame(floodWatch, adapter.getItem(1));
        assertSame(tornado, adapter.getItem(2));
        // The row's title is the hazard and the level, looked up by their codes.
        assertEquals("Flood Warning", text(adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication())), R.id.geo_callout_ww_title));
        // The caller's list keeps its order.
        assertSame(floodAgain, items.get(2));
    }
}
