// Stand-in for the WSI map SDK renderer: the map view. It holds a WSIMap, forwards the lifecycle
// calls and is ready once created; it draws nothing.
package com.belronor.android.framework.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.google.android.gms.maps.OnMapReadyCallback;

public class WSIMapView extends FrameLayout {
    private final WSIMap map = new WSIMap();
    private WSIMapViewDelegate delegate;
    private OnMapReadyCallback onMapReadyCallback;
    private String memberId;
    private String mapId;
    private boolean ready;
    private ZoomControls zoomControls;

    public WSIMapView(Context context) {
        super(context);
    }

    public WSIMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WSIMap getWSIMap() {
        return map;
    }

    public void setDelegate(WSIMapViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void setMemberIdAndMapId(String memberId, String mapId) {
        this.memberId = memberId;
        this.mapId = mapId;
    }

    public void setOnMapReadyCallback(OnMapReadyCallback callback) {
        onMapReadyCallback = callback;
    }

    public boolean isReady() {
        return ready;
    }

    public View getZoomControls() {
        if (zoomControls == null) {
            zoomControls = new ZoomControls(getContext());
        }
        return zoomControls;
    }

    public void onCreate(Bundle savedInstanceState) {
        ready = true;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        ready = false;
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
