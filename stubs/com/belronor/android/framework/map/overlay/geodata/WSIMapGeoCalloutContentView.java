// Stand-in for the WSI map SDK renderer: the view a callout shows, holding the content a provider filled in.
package com.belronor.android.framework.map.overlay.geodata;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

public class WSIMapGeoCalloutContentView extends FrameLayout {
    public WSIMapGeoCalloutContentView(View content, WSIMapSettingsHolder settings, Bundle restoreBundle) {
        super(content.getContext());
        addView(content);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    protected void updateView() {
    }
}
