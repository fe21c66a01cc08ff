// Stand-in for the WSI map SDK renderer: the list callout provider base; the renderer's callout would inflate the
// layout and show the adapter's rows (not shown here).
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.widget.ListAdapter;

import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

import java.util.List;

abstract class AbstractWSIMapGeoCalloutContentListViewProviderImpl {

    protected abstract int getGeoCalloutContentViewLayout();

    protected abstract ListAdapter createListAdapter(Context context, WSIMapSettingsHolder settingsHolder, List<GeoOverlayItem> items);
}
