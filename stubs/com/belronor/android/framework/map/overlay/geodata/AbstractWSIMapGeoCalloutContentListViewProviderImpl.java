// Stand-in for the WSI map SDK renderer: the list callout provider base; the layout's root is the list that shows
// the adapter's rows.
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

import java.util.List;

abstract class AbstractWSIMapGeoCalloutContentListViewProviderImpl extends AbstractWSIMapGeoCalloutContentViewProviderImpl {

    protected abstract ListAdapter createListAdapter(Context context, WSIMapSettingsHolder settingsHolder, List<GeoOverlayItem> items);

    @Override
    protected WSIMapGeoCalloutContentView prepareContentView(View root, WSIMapSettingsHolder settings, List<GeoOverlayItem> items,
                                                             Object preparedData, Bundle restoreBundle, WSIMapController controller) {
        ((ListView) root).setAdapter(createListAdapter(root.getContext(), settings, items));
        return new WSIMapGeoCalloutContentView(root, settings, restoreBundle);
    }
}
