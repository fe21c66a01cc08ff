/*
 * Supplies the list callout content for watch and warning polygons: its layout id and an adapter
 * with one row per distinct alert. The adapter copies the incoming items and sorts them by
 * descending type priority, then by subtype, then by description. It drops adjacent duplicates
 * before handing the list to the base ArrayAdapter. Each row is tinted with the polygon's fill
 * color at partial alpha. Its title and description text use a color chosen against that tint
 * blended over the callout background.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.WatchWarningPolygon;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.UnselectableArrayAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

class WatchWarningWSIMapGeoCalloutContentListViewProviderImpl extends AbstractWSIMapGeoCalloutContentListViewProviderImpl {

    @Override
    protected int getGeoCalloutContentViewLayout() {
        return R.layout.geo_callout_watchwarning_content_layout;
    }

    @Override
    protected ListAdapter createListAdapter(final Context context, WSIMapSettingsHolder settingsHolder, final List<GeoOverlayItem> items) {
        // The description TextView id is passed as the ArrayAdapter text view, so super.getView
        // fills it first and getView then overwrites it.
        return new WWGeoCalloutListAdapterImpl(context, R.layout.geo_callout_ww_list_item, R.id.geo_callout_ww_desc, items, settingsHolder);
    }

    private static class WWGeoCalloutListAdapterImpl extends UnselectableArrayAdapter<GeoOverlayItem> {
        private final static String WEATHER_ALERT_PREFIX = "wa";
        private final static String WW_SUBTYPE_PREFIX = "ww_subtype_";
        private final static String WW_TYPE_PREFIX = "ww_type_";
        /**
         * Alpha applied to the polygon fill color for row backgrounds, about half opaque on the 0
         * to 255 scale.
         */
        private final static int ROW_BACKGROUND_ALPHA = 128;

        private final WSIMapSettingsHolder mSettingsManager;

        private WWGeoCalloutListAdapterImpl(Context context,
                                            int resource,
                                            int textViewResourceId,
                                            List<GeoOverlayItem> objects,
                                            WSIMapSettingsHolder settingsManager) {
            super(context, resource, textViewResourceId, sortRemoveDuplicates(objects));
            mSettingsManager = settingsManager;
        }

        /**
         * Looks up a combined string resource named prefix_type_subtype; when that lookup gives
         * null, builds the title from separate subtype and type resources.
         */
        private String getRawTitle(final GeoOverlayItem item) {
            final Context ctx = getContext();
            final WatchWarningPolygon polygon = item.getGeoObject().asWatchWarningPolygon();
            final StringBuilder keyBuilder = new StringBuilder();
            keyBuilder.append(WEATHER_ALERT_PREFIX).append('_').append(polygon.getType()).append('_').append(polygon.getSubType());
            String title = ResourceUtils.getString(keyBuilder.toString(), ctx);
            if(title == null) {
                MapConfigInfo.d(WWGeoCalloutListAdapterImpl.class.getSimpleName(), "getRowTitle: no title found for key = " + keyBuilder.toString());
                // Clears the builder for the fallback title after the missing combined key has
                // been logged.
                keyBuilder.setLength(0);
                final String subTypeTitle = ResourceUtils.getString(WW_SUBTYPE_PREFIX + polygon.getSubType(), ctx);
                final String typeTitle = ResourceUtils.getString(WW_TYPE_PREFIX + polygon.getType(), ctx);
                // A missing part becomes an empty string, and trim removes the spare space. If
                // only the subtype resource exists, the title is that text alone; if neither
                // exists, the title is empty.
                title = keyBuilder.append(subTypeTitle != null ? subTypeTitle : "").append(' ').
                        append(typeTitle != null ? typeTitle : "").toString().trim();
            }
            return title;
        }

        private static List<GeoOverlayItem> sortRemoveDuplicates(List<GeoOverlayItem> objects) {
            // Sorts a copy, so the caller's list keeps its order and contents.
            List<GeoOverlayItem> unsortedItems = new LinkedList<GeoOverlayItem>(objects);
            Collections.sort(unsortedItems, new Comparator<GeoOverlayItem>() {
                @Override
                public int compare(GeoOverlayItem lhs, GeoOverlayItem rhs) {
                    final WatchWarningPolygon lPolygon = lhs.getGeoObject().asWatchWarningPolygon();
                    final WatchWarningPolygon rPolygon = rhs.getGeoObject().asWatchWarningPolygon();
                    // we want high priority first in the list so it is reversed order - rPriority - lPriority
                    int result = rPolygon.getTypeAsInt() - lPolygon.getTypeAsInt();
                    // Ties on type fall back to subtype and then description in ascending order,
                    // so alerts equal in all three fields end up next to each other.
                    if (0 == result) {
                        result = lPolygon.getSubType().compareTo(rPolygon.getSubType());
                    }
                    if (0 == result) {
                        result = lPolygon.getDesc().compareTo(rPolygon.getDesc());
                    }
                    return result;
                }
            });
            // Walks from the end down to index 1, so removing element i never shifts the elements
            // still to be compared, and each run of equal alerts keeps its first entry. Example:
            // sorted [A, A, B] compares B with A, then A with A and removes index 1, leaving [A,
            // B].
            for (int i = unsortedItems.size() - 1; i > 0; i--) {
                final WatchWarningPolygon currentItemPolygon = unsortedItems.get(i).getGeoObject().asWatchWarningPolygon();
                final WatchWarningPolygon nextItemPolygon = unsortedItems.get(i - 1).getGeoObject().asWatchWarningPolygon();
                // here we have duplicated items in the sequence since it was sorted before.
                if (currentItemPolygon.getTypeAsInt() == nextItemPolygon.getTypeAsInt()
                        && currentItemPolygon.getSubType().equals(nextItemPolygon.getSubType())
                        && currentItemPolygon.getDesc().equals(nextItemPolygon.getDesc())) {
                    unsortedItems.remove(i);
                }
            }
            return unsortedItems;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates or reuses the row and puts the item's default text in the
            // description view, which is replaced below.
            final View view = super.getView(position, convertView, parent);
            final GeoOverlayItem item = getItem(position);
            // The row tint is the fill color of the item's polygon style under the current
            // settings, with alpha 128.
            final int themedBackgroundColor = ResourceUtils.applyAlpha(item.asPolygonOverlayItem().getStyle(mSettingsManager).fillColor, ROW_BACKGROUND_ALPHA);
            view.findViewById(R.id.gc_ww_row).setBackgroundColor(themedBackgroundColor);
            Context context = getContext();
            // The translucent tint is blended over the callout background color, and the text
            // color is chosen from that combined color rather than from the tint alone.
            int themedTextColor = ResourceUtils.getTextColor(ResourceUtils.blendColors(themedBackgroundColor, ContextCompat.getColor(context, R.color.geo_callout_background)));
            TextView title = view.findViewById(R.id.geo_callout_ww_title);
            title.setTextColor(themedTextColor);
            // The title comes from resources by type and subtype; the description comes from the
            // item under the current settings.
            title.setText(getRawTitle(item));
            TextView desc = (TextView) view.findViewById(R.id.geo_callout_ww_desc);
            desc.setTextColor(themedTextColor);
            desc.setText(item.getDescription(mSettingsManager, context));
            return view;
        }
    }
}
