// Stand-in for the WSI map SDK renderer: the callout content provider base. The renderer's callout inflates the
// provider's layout and lets the provider fill it; placing and drawing the callout on the map is not done here.
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

import java.util.List;

public abstract class AbstractWSIMapGeoCalloutContentViewProviderImpl {

    protected abstract int getGeoCalloutContentViewLayout();

    protected abstract WSIMapGeoCalloutContentView prepareContentView(View root,
                                                                      WSIMapSettingsHolder settings,
                                                                      List<GeoOverlayItem> items,
                                                                      Object preparedData,
                                                                      Bundle restoreBundle,
                                                                      WSIMapController controller);

    public boolean isViewHolderRequired() {
        return true;
    }

    public boolean isCalloutCancelable() {
        return true;
    }

    public WSIMapGeoCalloutContentView createContentView(Context context,
                                                         WSIMapSettingsHolder settings,
                                                         List<GeoOverlayItem> items,
                                                         Object preparedData,
                                                         Bundle restoreBundle,
                                                         WSIMapController controller) {
        View root = LayoutInflater.from(context).inflate(getGeoCalloutContentViewLayout(), null);
        return prepareContentView(root, settings, items, preparedData, restoreBundle, controller);
    }
}
