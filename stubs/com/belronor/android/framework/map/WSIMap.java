// Stand-in for the WSI map SDK renderer: the map state a WSIMapView shows (layers, overlays,
// camera requests, units). It keeps the state it is given and draws nothing.
package com.belronor.android.framework.map;

import android.location.Location;

import com.belronor.android.framework.settings.MeasurementUnitsSystem;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class WSIMap {
    /** The map's own UI switches. */
    public static class UiSettings {
        private boolean myLocationButtonEnabled = true;

        public void setMyLocationButtonEnabled(boolean enabled) {
            myLocationButtonEnabled = enabled;
        }
    }

    private final List<WSIMapRasterLayer> rasterLayers = new ArrayList<>();
    private final List<WSIMapGeoOverlay> geoOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private WSIMapRasterLayer activeRasterLayer;
    private WSIMapRasterLayerDataDisplayMode dataDisplayMode = WSIMapRasterLayerDataDisplayMode.STATIC;
    private WSIMapRasterLayerTimeDisplayMode timeDisplayMode = WSIMapRasterLayerTimeDisplayMode.PAST;
    private int transparency;
    private WSIMapType mapType = WSIMapType.NORMAL;
    private MeasurementUnitsSystem unitsSystem = MeasurementUnitsSystem.ENGLISH;
    private boolean myLocationEnabled;
    private CameraUpdate lastCameraUpdate;
    private GoogleMap.OnCameraIdleListener onCameraIdleListener;

    WSIMap() {
        EnumSet<WSIMapRasterLayerTimeDisplayMode> past = EnumSet.of(WSIMapRasterLayerTimeDisplayMode.PAST);
        EnumSet<WSIMapRasterLayerDataDisplayMode> both = EnumSet.allOf(WSIMapRasterLayerDataDisplayMode.class);
        // The radar mosaic is the default raster layer smart radar falls back to (tessera id 0794).
        rasterLayers.add(new WSIMapRasterLayer("Radar", "0794", EnumSet.allOf(WSIMapRasterLayerTimeDisplayMode.class), both));
        rasterLayers.add(new WSIMapRasterLayer("Satellite", past, both));
        rasterLayers.add(new WSIMapRasterLayer("Traffic", past, EnumSet.of(WSIMapRasterLayerDataDisplayMode.STATIC)));
        activeRasterLayer = rasterLayers.get(0);
        geoOverlays.add(new WSIMapGeoOverlay("Traffic Incidents", false));
    }

    public List<WSIMapRasterLayer> getAvailableRasterLayers() {
        return rasterLayers;
    }

    public List<WSIMapGeoOverlay> getAvailableGeoOverlays() {
        return geoOverlays;
    }

    public WSIMapRasterLayer getActiveRasterLayer() {
        return activeRasterLayer;
    }

    public void setActiveRasterLayer(WSIMapRasterLayer layer) {
        activeRasterLayer = layer;
    }

    public WSIMapRasterLayerDataDisplayMode getActiveRasterLayerDataDisplayMode() {
        return dataDisplayMode;
    }

    public void setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode mode) {
        dataDisplayMode = mode;
    }

    public void setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode mode) {
        timeDisplayMode = mode;
    }

    public int getActiveRasterLayerTransparency() {
        return transparency;
    }

    public void setActiveRasterLayerTransparency(int transparency) {
        this.transparency = transparency;
    }

    public void setMapType(WSIMapType type) {
        mapType = type;
    }

    public MeasurementUnitsSystem getMeasurementUnitsSystem() {
        return unitsSystem;
    }

    public void setMeasurementUnitsSystem(MeasurementUnitsSystem system) {
        unitsSystem = system;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /** No location source in the stand-in. */
    public Location getMyLocation() {
        return null;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateCamera(CameraUpdate update) {
        lastCameraUpdate = update;
    }

    public void animateCamera(CameraUpdate update, int durationMs, GoogleMap.CancelableCallback callback) {
        lastCameraUpdate = update;
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setOnCameraIdleListener(GoogleMap.OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public void invalidateGeoOverlays() {
    }

    public void invalidateRasterLayer() {
    }
}
