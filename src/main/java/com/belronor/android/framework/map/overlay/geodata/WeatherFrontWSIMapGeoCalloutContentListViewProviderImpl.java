/*
 * Supplies the list callout content for pressure centers: its layout id and an adapter with one
 * row per item. Each row shows the pressure center type's text in that type's color beside the
 * item's description, and every row is reported as enabled.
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
import com.belronor.android.framework.map.overlay.geodata.model.PressureCenterType;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.UnselectableArrayAdapter;

import java.util.List;

class WeatherFrontWSIMapGeoCalloutContentListViewProviderImpl extends AbstractWSIMapGeoCalloutContentListViewProviderImpl {

    @Override
    protected int getGeoCalloutContentViewLayout() {
        return R.layout.geo_callout_pressure_center_content_layout;
    }

    @Override
    protected ListAdapter createListAdapter(Context context, WSIMapSettingsHolder settingsHolder, List<GeoOverlayItem> items) {
        // The item text view id also serves as the ArrayAdapter text view, so the default text set
        // by super.getView is replaced in getView.
        return new PressureCenterGeoCalloutListAdapterImpl(context, R.layout.geo_callout_pressure_center_list_item, R.id.geo_callout_pressure_center_list_item_text, items, settingsHolder);
    }

    private static class PressureCenterGeoCalloutListAdapterImpl extends UnselectableArrayAdapter<GeoOverlayItem> {
        private final WSIMapSettingsHolder mSettingsManager;

        private PressureCenterGeoCalloutListAdapterImpl(Context context,
                                                        int resource,
                                                        int textViewResourceId,
                                                        List<GeoOverlayItem> objects,
                                                        WSIMapSettingsHolder settingsManager) {
            super(context, resource, textViewResourceId, objects);
            mSettingsManager = settingsManager;
        }

        /**
         * Overrides the base adapter so every row counts as enabled.
         */
        @Override
        public boolean areAllItemsEnabled()
        {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = super.getView(position, convertView, parent);
            final GeoOverlayItem item = getItem(position);
            // Each item is read as a pressure center; its type supplies both the color resource
            // and the short text for the row's image label.
            final PressureCenterType pressureCenterType = item.getGeoObject().asPressureCenter().getType();

            final TextView imageText = (TextView) view.findViewById(R.id.geo_callout_pressure_center_list_item_image_text);
            final Context context = getContext();
            // The color resource id is resolved through the adapter's context.
            imageText.setTextColor(ContextCompat.getColor(context, pressureCenterType.getColorResId()));
            imageText.setText(pressureCenterType.getText());
            ((TextView) view.findViewById(R.id.geo_callout_pressure_center_list_item_text)).setText(item.getDescription(mSettingsManager, context));
            return view;
        }
    }
}
