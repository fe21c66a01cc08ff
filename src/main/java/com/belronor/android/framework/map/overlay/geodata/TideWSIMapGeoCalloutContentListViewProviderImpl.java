/*
 * Builds the list of tide-station rows for a map callout. For each GeoOverlayItem read as a Tide,
 * the adapter writes the station name with its coordinates. It then fills a table whose first
 * child is a header and whose following rows each hold one tide event: time, height and type.
 * Table rows are reused, inflated when missing and removed when surplus, so a recycled list row
 * ends with exactly one row per tide time. Heights are formatted with the unit settings handed to
 * the adapter when it is created.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.Tide;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.UnselectableArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class TideWSIMapGeoCalloutContentListViewProviderImpl extends AbstractWSIMapGeoCalloutContentListViewProviderImpl {

  @Override
  protected ListAdapter createListAdapter(Context context,
                                          WSIMapSettingsHolder settings,
                                          List<GeoOverlayItem> geoOverlayItems) {

    // The unit settings are resolved here, and the adapter receives only those settings, not the
    // whole holder.
    return new TideItemCalloutListAdapterImpl(
            context,
            R.layout.tide_geocallout_list_item,
            R.id.tide_geocallout_content,
            geoOverlayItems,
            settings.getSettings(WSIMapMeasurementUnitsSettings.class));
  }

  @Override
  protected int getGeoCalloutContentViewLayout() {
    return R.layout.geo_callout_tide_content_layout;
  }

  private static class TideItemCalloutListAdapterImpl extends UnselectableArrayAdapter<GeoOverlayItem> {

    private final WSIMapMeasurementUnitsSettings mSettings;

    private TideItemCalloutListAdapterImpl(Context context,
                                           int resource,
                                           int textViewResourceId,
                                           List<GeoOverlayItem> objects,
                                           WSIMapMeasurementUnitsSettings settings) {
      super(context,
              resource,
              textViewResourceId,
              objects);
      mSettings = settings;
    }

    /**
     * The three lists are read side by side by index. tideTypes and tideHeights must hold at least
     * as many entries as tideTimes, or get(i) throws.
     */
    void fillTideViews(final View root, final GeoOverlayItem item, final Resources res) {
      final Tide tide = item.getGeoObject().asTide();
      final List<String> tideTimes = tide.getTideTimes();
      final List<String> tideTypes = tide.getTideTypes();
      final List<String> tideHeights = tide.getTideHeights();

      final TextView nameText = (TextView) root.findViewById(R.id.tide_geo_callout_name);
      // The title reads: name, two spaces, a dash, two spaces, latitude with an N/S label, a
      // slash, then longitude with an E/W label.
      nameText.setText(tide.getName()
              + "  -  "
              + StringsHelper.formatMapCoordinates(res.getString(R.string.wind_direction_n),
                                                      res.getString(R.string.wind_direction_s),
                                                      (float) tide.getPosition().latitude)
              + "/"
              + StringsHelper.formatMapCoordinates(res.getString(R.string.wind_direction_e),
                                                      res.getString(R.string.wind_direction_w),
                                                      (float) tide.getPosition().longitude));

      TableLayout tl = (TableLayout) root.findViewById(R.id.tide_geocallout_table);
      // Child 0 of the table is treated as the header row. It is made visible and its titles are
      // set again on every call.
      final View tideItemHeadRow = tl.getChildAt(0);
      tideItemHeadRow.setVisibility(View.VISIBLE);
      ((TextView) tideItemHeadRow.findViewById(R.id.tide_geo_callout_time_column)).setText(res.getString(R.string.tide_time));
      ((TextView) tideItemHeadRow.findViewById(R.id.tide_geo_callout_height_column)).setText(R.string.tide_height);
      ((TextView) tideItemHeadRow.findViewById(R.id.tide_geo_callout_type_column)).setText(R.string.tide_name);

      // Table child i+1 holds tide event i. A row that already exists, as in a recycled list item,
      // is reused. Otherwise a row is inflated and appended; rows are added in index order, so
      // child i+1 is always the one just added.
      for (int i = 0; i < tideTimes.size(); i++) {
        final TableRow tideRow;
        if (tl.getChildAt(i + 1) != null) {
          tideRow = (TableRow) tl.getChildAt(i + 1);
        } else {
          LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          tideRow = (TableRow) vi.inflate(R.layout.tide_geocallout_item_row, null);
          tl.addView(tideRow);
        }
        final TextView tideItemTime = (TextView) tideRow.findViewById(R.id.tide_geo_callout_time_column);
        final TextView tideItemHeight = (TextView) tideRow.findViewById(R.id.tide_geo_callout_height_column);
        final TextView tideItemType = (TextView) tideRow.findViewById(R.id.tide_geo_callout_type_column);

        // Each time string is parsed with the Date(String) constructor and reformatted with the
        // callout time pattern. A string it cannot parse throws IllegalArgumentException.
        final Date date = new Date(tideTimes.get(i));
        final SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern(res.getString(R.string.geo_callout_time_pattern));

        tideItemTime.setText(sdf.format(date));
        tideItemType.setText(tideTypes.get(i));
        tideItemHeight.setText(StringsHelper.applyHeightUnitsForValue(res, ParserUtils.floatValue(tideHeights.get(i), 0), mSettings));
      }
      // Removes rows left over from a previous item that had more tide times. For example, 5
      // children (header plus 4 rows) and 2 tide times remove 5 - 2 - 1 = 2 views starting at
      // index 3, leaving the header and 2 rows. The count is 0 when there is no surplus.
      tl.removeViews(tideTimes.size() + 1, tl.getChildCount() - tideTimes.size() - 1);
    }

    /**
     * Reuses convertView or inflates the list item without a parent. fillTideViews then rewrites
     * every field and fits the table's row count to this item.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View root = convertView;

      if (null == root) {
        LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        root = vi.inflate(R.layout.tide_geocallout_list_item, null);
      }

      GeoOverlayItem item = getItem(position);

      fillTideViews(root, item, getContext().getResources());

      // Both branches are needed because a recycled view may come from a different position and
      // carry the other separator state.
      if (position == (getCount() - 1)) {
        root.findViewById(R.id.geo_callout_list_separator).setVisibility(View.GONE);
      } else {
        root.findViewById(R.id.geo_callout_list_separator).setVisibility(View.VISIBLE);
      }

      return root;
    }

  }
}
