/*
 * Fills a list-style map callout for tropical model tracks. createListAdapter builds an adapter
 * over the items with a row layout whose name view serves as the adapter's text view. Each row is
 * tinted with its track's color at partial alpha and shows the storm name, number and report type.
 * getGeoCalloutContentViewLayout supplies the enclosing layout.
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
import com.belronor.android.framework.map.overlay.geodata.model.TropicalModelTrack;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.UnselectableArrayAdapter;

import java.util.List;

/**
 * Data provider for {@link TropicalModelTrack} WSIMapGeoCallout's content view.
 * It prepares content view, fills it using internally created {@link UnselectableArrayAdapter}
 * 
 *
 */
class TropicalModelWSIMapGeoCalloutContentListViewProviderImpl extends
		AbstractWSIMapGeoCalloutContentListViewProviderImpl {

	private static class TropicalModelTrackGeoCalloutListAdapterImpl extends
			UnselectableArrayAdapter<GeoOverlayItem> {

		/**
		 * Alpha passed to ResourceUtils.applyAlpha together with the track color when tinting each
		 * row background.
		 */
		private static final int ROW_BACKGROUND_TRANSPARENCY = 200;

		private TropicalModelTrackGeoCalloutListAdapterImpl(
				Context context,
				int layoutResourceId,
				int textViewResourceId,
				List<GeoOverlayItem> objects) {
			super(context, layoutResourceId, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The superclass supplies the row, possibly a recycled one, and every field below is
			// set on each call so a reused row carries no stale values.
			View row = super.getView(position, convertView, parent);

			// Every item is expected to wrap a tropical model track, since the result is used
			// without a null check.
			TropicalModelTrack tropicalModelTrack = getItem(position)
					.getGeoObject().asTropicalModelTrack();

			int color = ContextCompat
					.getColor(getContext(), tropicalModelTrack.getColorResID());

			row.setBackgroundColor(ResourceUtils.applyAlpha(color,
					ROW_BACKGROUND_TRANSPARENCY));

			((TextView) row
					.findViewById(R.id.geo_callout_tropical_model_track_list_item_value_name))
					.setText(tropicalModelTrack.getStormName());
			((TextView) row
					.findViewById(R.id.geo_callout_tropical_model_track_list_item_value_number))
					.setText(tropicalModelTrack.getStormNumber());
			((TextView) row
					.findViewById(R.id.geo_callout_tropical_model_track_list_item_value_type))
					.setText(tropicalModelTrack.getReportType().name());

			return row;
		}

	}

	@Override
	protected ListAdapter createListAdapter(Context context,
			WSIMapSettingsHolder settingsHolder, List<GeoOverlayItem> items) {

		return new TropicalModelTrackGeoCalloutListAdapterImpl(
				context,
				R.layout.geo_callout_tropical_model_track_list_item,
				R.id.geo_callout_tropical_model_track_list_item_value_name,
				items);
	}

	@Override
	protected int getGeoCalloutContentViewLayout() {
		return R.layout.geo_callout_tropical_model_track_content_layout;
	}
}
