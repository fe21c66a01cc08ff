/*
 * Shows a single coastal area in a map callout as one coloured row with a description. The row
 * background is the first item's polygon fill colour at reduced opacity. The text colour is
 * derived from that colour blended with the callout background colour. The description comes from
 * preparedData, and a content view is returned only when that data is a String.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.ResourceUtils;

import java.util.List;

class CoastalWSIMapGeoCalloutContentSingleItemViewProviderImpl extends AbstractWSIMapGeoCalloutContentViewProviderImpl {

    private final static int ROW_BACKGROUND_ALPHA = 128;

    @Override
    protected int getGeoCalloutContentViewLayout() {
        return R.layout.geo_callout_coastal_content_layout;
    }

    @Override
    protected WSIMapGeoCalloutContentView prepareContentView(
            final View root,
            final WSIMapSettingsHolder settings,
            final List<GeoOverlayItem> geoOverlayItems,
            final Object preparedData,
            final Bundle extraData,
            final WSIMapController mapController) {
        // An alpha of 128 out of 255 makes the row roughly half transparent. geoOverlayItems must
        // not be empty, or get(0) throws.
        final int bgColor = ResourceUtils.applyAlpha(geoOverlayItems.get(0).asPolygonOverlayItem().getStyle(settings).fillColor, ROW_BACKGROUND_ALPHA);
        final View coastalLayout = root.findViewById(R.id.gc_coastal_row);
        coastalLayout.setBackgroundColor(bgColor);
        // The translucent row is blended with the callout background so the text colour is picked
        // from that mix rather than from the raw fill.
        final int fontColor =
                ResourceUtils.getTextColor(
                        ResourceUtils.blendColors(
                                bgColor,
                                ContextCompat.getColor(root.getContext(), R.color.geo_callout_background)));

        TextView coastalDescTextView = (TextView) root.findViewById(R.id.geo_callout_costal_desc);
        coastalDescTextView.setTextColor(fontColor);

        // The colours are already applied by this point, but any other preparedData, including
        // null, makes the method return null.
        if (preparedData instanceof String) {
            coastalDescTextView.setText((String) preparedData);
            return new WSIMapGeoCalloutContentView(root, settings, extraData);
        }

        return null;
    }
}
