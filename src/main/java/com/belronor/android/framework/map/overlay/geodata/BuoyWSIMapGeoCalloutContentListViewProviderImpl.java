/*
 * Builds the list of buoy rows shown inside a map callout. The provider gives its base class a
 * content layout id and an adapter. The adapter reuses or inflates one row view per GeoOverlayItem
 * and fills it from the item's Buoy: the name, an observation time line, and two text columns of
 * readings. Readings are formatted through StringsHelper using measurement-unit settings that are
 * looked up once, when the adapter is built. The divider under a row is hidden only for the last
 * row.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.model.Buoy;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.UnselectableArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class BuoyWSIMapGeoCalloutContentListViewProviderImpl extends AbstractWSIMapGeoCalloutContentListViewProviderImpl {

    @Override
    protected ListAdapter createListAdapter(
            final Context context,
            final WSIMapSettingsHolder settings,
            final List<GeoOverlayItem> geoOverlayItems) {
        // The row layout and a TextView id inside it go to the superclass, but rows are built by
        // the overridden getView below, which inflates the same row layout itself.
        return new BuoyGeoCalloutListAdapterImpl(
                context,
                R.layout.geo_callout_buoy_list_item,
                R.id.buoy_geocallout_content,
                geoOverlayItems,
                settings);
    }

    @Override
    protected int getGeoCalloutContentViewLayout() {
        return R.layout.geo_callout_buoy_content_layout;
    }

    /**
     * Adapter that reads each GeoOverlayItem as a Buoy and writes its values into one callout row.
     */
    private static class BuoyGeoCalloutListAdapterImpl extends UnselectableArrayAdapter<GeoOverlayItem> {

        /**
         * Shown in place of any reading whose raw value equals ASTERIX.
         */
        private static final String NA = "N/A";
        private static final String ASTERIX = "*";
        private static final String WAVE_DOM_PERIOD_UNIT = "s";
        private final static String PERCENTS = "%";
        private final static String NEW_LINE = "\n";
        private final static String WHITESPACE = " ";

        /**
         * Unit preferences used by every StringsHelper call in fillBuoyViews; fetched once in the
         * constructor rather than for each row.
         */
        private final WSIMapMeasurementUnitsSettings mSettings;

        public BuoyGeoCalloutListAdapterImpl(
                final Context context,
                final int resource,
                final int textViewResourceId,
                final List<GeoOverlayItem> objects,
                final WSIMapSettingsHolder settings) {
            super(context, resource, textViewResourceId, objects);
            mSettings = settings.getSettings(WSIMapMeasurementUnitsSettings.class);
        }

        /**
         * Fills one row. Every reading except the coordinates is first compared with "*". A value
         * that is not "*" but does not parse falls back to 0 through floatValue. Dew point is
         * converted to the temperature unit like the other temperatures.
         */
        void fillBuoyViews(View root, GeoOverlayItem item, Resources res) {

            Buoy buoy = item.getGeoObject().asBuoy();

            TextView nameText = (TextView) root.findViewById(R.id.buoy_geo_callout_name);
            nameText.setText(buoy.getName());

            TextView dateText = (TextView) root.findViewById(R.id.buoy_geo_callout_date);

            StringBuilder firstColumnText = new StringBuilder();
            StringBuilder secondColumnText = new StringBuilder();

            // A new formatter is made for each row, with its pattern taken from string resources
            // rather than fixed in code.
            final SimpleDateFormat sdf = new SimpleDateFormat();
            sdf.applyPattern(res.getString(R.string.geo_callout_time_pattern));

            // The line shows the raw date string first. It then joins date and time with a space,
            // parses the result with the Date(String) constructor and reformats it with the
            // resource pattern. If the combined string cannot be parsed, that constructor throws
            // IllegalArgumentException and the row is left unfilled.
            dateText.setText(getContext().getString(R.string.geo_callout_time)
                    + WHITESPACE
                    + buoy.getDate()
                    + WHITESPACE
                    + sdf.format(new Date(buoy.getDate() + WHITESPACE + buoy.getTime())));

            // First column: air temperature, feels-like, dew point, humidity, water temperature
            // and visibility, each written as label, space, value and newline. Humidity is rounded
            // to a whole number and given a percent sign, so "63.6" becomes "64%". Visibility goes
            // through the distance helper instead of the temperature one.
            firstColumnText.append(res.getString(R.string.geo_callout_buoy_air_temp))
                    .append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getTemp()) ? NA : StringsHelper.applyTemperatureUnits(res, ParserUtils.floatValue(buoy.getTemp(), 0), mSettings))
                    .append(NEW_LINE)
                    .append(res.getString(R.string.geo_callout_buoy_feels_like))
                    .append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getFeelsLike()) ? NA : StringsHelper.applyTemperatureUnits(res, ParserUtils.floatValue(buoy.getFeelsLike(), 0), mSettings))
                    .append(NEW_LINE)
                    .append(res.getString(R.string.geo_callout_buoy_dew_point))
                    .append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getDewpt()) ? NA : StringsHelper.applyTemperatureUnits(res, ParserUtils.floatValue(buoy.getDewpt(), 0), mSettings))
                    .append(NEW_LINE)
                    .append(res.getString(R.string.geo_callout_buoy_humidity))
                    .append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getHumidity()) ? NA
                            : (Math.round(ParserUtils.floatValue(buoy.getHumidity(), 0)) + PERCENTS))
                    .append(NEW_LINE)
                    .append(res.getString(R.string.geo_callout_buoy_water_temp))
                    .append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getWaterTemp()) ? NA : StringsHelper.applyTemperatureUnits(res, ParserUtils.floatValue(buoy.getWaterTemp(), 0), mSettings))
                    .append(NEW_LINE)
                    .append(res.getString(R.string.geo_callout_buoy_visibility))
                    .append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getVisibility()) ? NA : StringsHelper.applyDistanceUnitsForValue(res, ParserUtils.floatValue(buoy.getVisibility(), 0), false, mSettings))
                    .append(NEW_LINE);

            // The same TextView variable is reused for the second column further down.
            TextView columnView = (TextView) root.findViewById(R.id.buoy_geo_callout_first_column);
            columnView.setText(firstColumnText.toString());

            firstColumnText.delete(0, firstColumnText.length());

            // Second column: wind, gusts, wave height, dominant wave period, pressure and
            // position. The wave period is neither parsed nor converted; the raw string just gets
            // "s" appended, so "8" shows as "8s". The position line has no trailing newline.
            // Latitude and longitude are narrowed to float and labelled N/S and E/W respectively.
            secondColumnText.append(res.getString(R.string.geo_callout_buoy_wind))
                    .append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getWindSpeed()) ? NA : StringsHelper.applySpeedUnitsForMpsValue(res, ParserUtils.floatValue(buoy.getWindSpeed(), 0), mSettings))
                    .append(NEW_LINE)
                    .append(res.getString(R.string.geo_callout_buoy_gusts))
                    .append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getGustSpeed()) ? NA : StringsHelper.applySpeedUnitsForMpsValue(res, ParserUtils.floatValue(buoy.getGustSpeed(), 0), mSettings))
                    .append(NEW_LINE)
                    .append(res.getString(R.string.geo_callout_buoy_wave_height))
                    .append(WHITESPACE)
                    .append(ASTERIX.equals(buoy.getWaveHt()) ? NA : StringsHelper.applyHeightUnitsForValue(res, ParserUtils.floatValue(buoy.getWaveHt(), 0), mSettings))
                    .append(NEW_LINE)
                    .append(res.getString(R.string.geo_callout_buoy_dom_wave_period))
                    .append(WHITESPACE)
            .append(ASTERIX.equals(buoy.getWavePd()) ? NA : (buoy.getWavePd() + WAVE_DOM_PERIOD_UNIT))
            .append(NEW_LINE)
            .append(res.getString(R.string.geo_callout_buoy_pressure))
            .append(WHITESPACE)
            .append(ASTERIX.equals(buoy.getPressure()) ? NA : StringsHelper.applyPressureUnitsForValue(res, ParserUtils.floatValue(buoy.getPressure(), 0), mSettings))
            .append(NEW_LINE)
            .append(res.getString(R.string.geo_callout_buoy_lat_long))
            .append(WHITESPACE)
            .append(StringsHelper.formatMapCoordinates(res.getString(R.string.wind_direction_n),
                    res.getString(R.string.wind_direction_s),
                    (float) buoy.getPosition().latitude))
                    .append(WHITESPACE)
                    .append(StringsHelper.formatMapCoordinates(res.getString(R.string.wind_direction_e),
                            res.getString(R.string.wind_direction_w),
                            (float) buoy.getPosition().longitude));

            columnView = (TextView) root.findViewById(R.id.buoy_geo_callout_second_column);
            columnView.setText(secondColumnText.toString());
        }

        /**
         * Reuses convertView when the list supplies one, and otherwise inflates the row layout
         * without a parent. fillBuoyViews rewrites every text field on each call, so a recycled
         * row keeps nothing from its previous item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View root = convertView;

            if (null == root) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                root = vi.inflate(R.layout.geo_callout_buoy_list_item, null);
            }

            GeoOverlayItem item = getItem(position);

            fillBuoyViews(root, item, getContext().getResources());

            // Visibility is set in both branches because recycled views move between positions. A
            // view that was last before would otherwise stay without its divider, and one that
            // becomes last would keep it.
            if (position == (getCount() - 1)) {
                root.findViewById(R.id.geo_callout_list_separator).setVisibility(View.GONE);
            } else {
                root.findViewById(R.id.geo_callout_list_separator).setVisibility(View.VISIBLE);
            }

            return root;
        }
    }
}
