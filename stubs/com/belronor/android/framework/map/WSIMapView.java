// Stand-in for the WSI map SDK renderer: the map view. It holds a WSIMap, forwards the lifecycle
// calls and is ready once created; it draws nothing and checks no SDK licence. The Google map
// under it is the one the renderer hands over (setGoogleMap), none before.
package com.belronor.android.framework.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmLength;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmSpeed;
import com.belronor.android.framework.radar.RadarStatusManager;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import java.util.EnumSet;

public class WSIMapView extends FrameLayout {
    private final WSIMap map = new WSIMap();
    private WSIMapViewDelegate delegate;
    private OnMapReadyCallback onMapReadyCallback;
    private String memberId;
    private String mapId;
    private boolean ready;
    private ZoomControls zoomControls;
    private final WSIMapController controller = new WSIMapController();
    private RadarStatusManager radarStatusManager;
    private GoogleMap googleMap;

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

    /** The Google map the renderer handed over; null before. */
    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    /** The renderer's part: the Google map it draws on is ready; the host's callback is told. */
    public void setGoogleMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (onMapReadyCallback != null) {
            onMapReadyCallback.onMapReady(googleMap);
        }
    }

    public WSIMapController getWSIMapController() {
        return controller;
    }

    /** Made once the member and map ids are known; null before. */
    public RadarStatusManager getRadarStatusManager() {
        if (radarStatusManager == null && memberId != null && mapId != null) {
            radarStatusManager = new RadarStatusManager(getContext(), memberId, mapId);
        }
        return radarStatusManager;
    }

    /** Makes a single-radar layer active with its sweep arm; the layer draws nothing. */
    public WSIMapRasterLayer setActiveRadarLayer(String tesseraId, String site, LatLng center,
                                                 SweepArmLength sweepArmLength, SweepArmSpeed speed,
                                                 float transparency, int tint) {
        WSIMapRasterLayer layer = new WSIMapRasterLayer(site, tesseraId,
                EnumSet.of(WSIMapRasterLayerTimeDisplayMode.PAST), EnumSet.allOf(WSIMapRasterLayerDataDisplayMode.class));
        layer.getLayer().setSweepArm(sweepArmLength, transparency);
        map.setActiveRasterLayer(layer);
        return layer;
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

    /** The SDK refuses to start without Play services; the stand-in always starts. */
    public void onCreate(Bundle savedInstanceState) throws GooglePlayServicesNotAvailableException {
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
