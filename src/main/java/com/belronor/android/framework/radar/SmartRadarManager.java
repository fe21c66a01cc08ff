/*
 * Keeps one Google Map marker for each radar in a shared status map, and picks which radar's
 * sweeping raster layer to show as the camera moves. Local broadcasts on the "radarStatus" action
 * reach LocalReceiver, which re-fetches the status map and calls doUpdate. doUpdate rebuilds
 * markers through updateMarkers, forces the current radar's layer, reruns the camera-idle choice
 * and notifies the listener. onCameraIdle chooses the qualifying online radar nearest the view
 * centre, or falls back to the default raster layer. start must come first: it loads icons,
 * registers the receiver and sets mRunning, which every callback checks. The status map object
 * also serves as the lock for the marker map.
 */
package com.belronor.android.framework.radar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.PolygonOptions;
import com.belronor.android.framework.R;
import com.belronor.android.framework.map.WSIMapRasterLayer;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmLength;
import com.belronor.android.framework.map.settings.rasterlayer.SweepArmLengthUnit;
import com.belronor.android.framework.utils.ObjUtils;
import com.belronor.android.framework.utils.ServiceUtils;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the map's camera-idle listener, registered in initIfMapReady, and as its marker-click
 * listener, registered after each updateMarkers pass that runs past its ready and running check.
 */
public class SmartRadarManager implements GoogleMap.OnCameraIdleListener, GoogleMap.OnMarkerClickListener {

    private static final String TAG = "SmartRadarManager";

    /**
     * When true, updateMarkers draws bounding boxes on the pass that builds markers from an empty
     * marker map, and the receiver may start the debug thread.
     */
    public static boolean DEBUG = false;

    /**
     * Padding in km passed to RadarStatus.getBounds(true, ...) to build the padded radar box; it
     * starts at 0 because it is an uninitialised static int.
     */
    public static int RADAR_PADDING_KM;
    /**
     * Fraction of a radar's range used for its visible box, for example 0.5 of 230 km gives 115
     * km; the default 0 switches getRadarVisibleCenterDistanceKm to a different containment test.
     */
    public static double RADAR_VISIBLE_PERCENT;
    /**
     * Markers are fully shown only when the visible region's NE–SW diagonal exceeds this; with 20,
     * a 15 km diagonal leaves them at alpha 0.01.
     */
    public static double HIDE_BELOW_DIAGONAL_KM = 20;

    /**
     * Turned into BitmapDescriptors only on the first start of an instance, so later changes do
     * not reach an instance that has already started.
     */
    public static int RADAR_ONLINE_DRAWABLE = R.drawable.radar_on;
    public static int RADAR_OFFLINE_DRAWABLE = R.drawable.radar_off;
    public static int RADAR_ACTIVE_DRAWABLE = R.drawable.radar_active;

    /**
     * When true, a newly created offline marker is hidden if any other radar's centre lies within
     * 100 km of it.
     */
    public static boolean DECLUTTER_INACTIVE_MARKERS = false;

    /**
     * Compared against the values of a raster layer's data-provider parameters to find the
     * fallback layer; it is static, so setDefaultRaster changes it for every instance.
     */
    public static String DEFAULT_RASTER_TESSERID = "0794";

    /**
     * The z-index also records online state: updateMarkers reads it back from an existing marker
     * to see whether that marker was built for an online radar.
     */
    private static final float MARKER_ACTIVE_ZINDEX = 2;
    private static final float MARKER_INACTIVE_ZINDEX = 1;

    //////////////////////////////////////////////////////////////////////////
    // Vars
    //////////////////////////////////////////////////////////////////////////
    private final LocalReceiver mLocalReceiver = new LocalReceiver();
    /**
     * Every access calls get() and uses the result directly, so the view and the status manager
     * must stay reachable for as long as this manager is used.
     */
    private final WeakReference<WSIMapView> mRefWSIMapView;
    private final WeakReference<RadarStatusManager> mRefRadarStatusManager;
    private OnSmartRadarListener mOnSmartRadarListener;
    private final Context mContext;
    /**
     * Keyed by tessera id and taken from the status manager again on start and on every broadcast.
     * The map object is also the lock held while markers change.
     */
    private Map<String, RadarStatus> mRadarStatusSet;

    /**
     * Markers keyed by tessera id; each marker's tag holds the same id so that a click can be
     * mapped back to its RadarStatus.
     */
    private final Map<String, com.google.android.gms.maps.model.Marker> mMapMarkerSet = new HashMap<>();

    /**
     * Last show-markers decision; getShowMarkers overwrites it unless the listener handles that
     * decision itself.
     */
    private boolean mShowMarkers = true;
    /**
     * Gate checked by updateMarkers, onCameraIdle and onMarkerClick; set only by start and cleared
     * by stop.
     */
    private boolean mRunning = false;

    private com.google.android.gms.maps.model.BitmapDescriptor mRadarOnIcon;
    private com.google.android.gms.maps.model.BitmapDescriptor mRadarOffIcon;
    private com.google.android.gms.maps.model.BitmapDescriptor mRadarActiveIcon;

    //////////////////////////////////////////////////////////////////////////
    // Maths
    //////////////////////////////////////////////////////////////////////////
    private static int Round(double d) {
        return (int) Math.round(d);
    }

    /**
     * Draws the outline of a bounds box for debugging; the NW and SE corners are built from the NE
     * latitude and SW longitude, and the reverse, and repeating NW closes the ring.
     */
    private void addBox(GoogleMap googleMap, LatLngBounds llb, int color) {
        final LatLng northwest = new LatLng(llb.northeast.latitude, llb.southwest.longitude);
        final LatLng southeast = new LatLng(llb.southwest.latitude, llb.northeast.longitude);
        PolygonOptions polygonOptions = new PolygonOptions()
                .add(northwest,llb.northeast,southeast,llb.southwest,northwest)
                .strokeColor(color);
        googleMap.addPolygon(polygonOptions);
    }

    /**
     * True only when all four corners of llb lie inside latLngBounds, which means llb is entirely
     * inside it.
     */
    private static boolean containsAll(LatLngBounds latLngBounds, LatLngBounds llb) {
        final com.google.android.gms.maps.model.LatLng northwest = new LatLng(llb.northeast.latitude, llb.southwest.longitude);
        final com.google.android.gms.maps.model.LatLng southeast = new LatLng(llb.southwest.latitude, llb.northeast.longitude);
        return latLngBounds.contains(llb.northeast) && latLngBounds.contains(llb.southwest) && latLngBounds.contains(northwest) && latLngBounds.contains(southeast);
    }

    /**
     * True when at least one corner of llb lies inside latLngBounds; a box that fully surrounds
     * the view has no corner inside it and gives false.
     */
    private static boolean containsPart(LatLngBounds latLngBounds, LatLngBounds llb) {
        final com.google.android.gms.maps.model.LatLng northwest = new LatLng(llb.northeast.latitude, llb.southwest.longitude);
        final com.google.android.gms.maps.model.LatLng southeast = new LatLng(llb.southwest.latitude, llb.northeast.longitude);
        return latLngBounds.contains(llb.northeast) || latLngBounds.contains(llb.southwest) || latLngBounds.contains(northwest) || latLngBounds.contains(southeast);
    }

    /**
     * Does nothing unless a marker was added, replaced or removed, or the caller reports a status
     * change; that keeps broadcasts that change nothing from reapplying the layer.
     */
    private void doUpdate(boolean mapChanged) {
        if((updateMarkers() || mapChanged)) {
            final String activeTesseraId;
            // If this id is not in the status map, get returns null and setActiveRadarLayer falls
            // back to the default raster layer.
            activeTesseraId = getWSIMapView().getWSIMap().getActiveRasterLayer().getFirstTesseraId();
            // force=true reapplies the current radar's range, centre and sweep settings even when
            // its id is already active, so moved or resized radars are redrawn.
            setActiveRadarLayer(mRadarStatusSet.get(activeTesseraId), true);
            onCameraIdle();
            if (mOnSmartRadarListener != null) {
                mOnSmartRadarListener.onStatusChanged(mRadarStatusSet.values());
            }
        }
    }

    /**
     * Scales the box about its centre by the ratio or its inverse, whichever is at most 1 for a
     * positive ratio. For example, latitudes 10..20 with ratio 2 give size 0.5 and latitudes
     * 12.5..17.5.
     */
    private LatLngBounds getOutsideBox(LatLngBounds llb, double ratio) {
        double size;

        if (ratio > 1) {
            size = 1/ratio;
        } else {
            size = ratio;
        }

        LatLng center = llb.getCenter();
        // The NE corner's offset from the centre is scaled and then mirrored to get the opposite
        // corner; the builder turns the two points into bounds.
        final com.google.android.gms.maps.model.LatLng north = new LatLng((llb.northeast.latitude - center.latitude) * size + center.latitude, (llb.northeast.longitude - center.longitude) * size + center.longitude);
        final com.google.android.gms.maps.model.LatLng south = new LatLng(center.latitude - (llb.northeast.latitude - center.latitude) * size, center.longitude - (llb.northeast.longitude - center.longitude) * size);

        llb = LatLngBounds.builder()
                .include(north)
                .include(south)
                .build();

        return llb;
    }

    /**
     * Reads the tessera id stored as the marker's tag; returns null when that radar is no longer
     * in the status map.
     */
    private RadarStatus getRadarForMarker(com.google.android.gms.maps.model.Marker marker) {
        String tesseraId = (String)marker.getTag();

        synchronized (mRadarStatusSet) {
            return mRadarStatusSet.get(tesseraId);
        }
    }

    /**
     * Returns the km from the radar centre to the view centre when the radar qualifies, otherwise
     * Double.MAX_VALUE, which onCameraIdle treats as "not a candidate".
     */
    private double getRadarVisibleCenterDistanceKm(RadarStatus radar, LatLngBounds visibleBounds) {
        // The visible range is a rounded share of the radar range, for example 0.25 × 230 = 57.5,
        // which gives 58 km.
        final double range = Round(RADAR_VISIBLE_PERCENT * radar.rangeKm);
        final LatLngBounds visibleRadarBounds = radar.getBounds(false, (int) range);
        final LatLngBounds paddedRadarBounds = radar.getBounds(true, RADAR_PADDING_KM);
        final boolean containsPart, containsAll;

        // A radar qualifies when no corner of its padded box is in view and, here, its
        // visible-range box lies completely inside the view.
        if (RADAR_VISIBLE_PERCENT != 0) {
            containsPart = containsPart(visibleBounds, paddedRadarBounds);
            containsAll = containsAll(visibleBounds, visibleRadarBounds);
        } else {
            containsPart = containsPart(visibleBounds, paddedRadarBounds);
            containsAll = containsAll(paddedRadarBounds, visibleBounds);
        }

        double diff = Double.MAX_VALUE;

        if (!containsPart && containsAll) {
            float[] distance = new float[1];
            com.google.android.gms.maps.model.LatLng center = visibleBounds.getCenter();
            com.google.android.gms.maps.model.LatLng latLng = radar.center;
            // distanceBetween writes metres into distance[0]; for example 12345 m becomes 12.345
            // km.
            Location.distanceBetween(latLng.latitude, latLng.longitude, center.latitude, center.longitude, distance);
            diff = distance[0] / 1000.0;
        }
        return diff;
    }

    //////////////////////////////////////////////////////////////////////////

    private WSIMapView getWSIMapView() {
        return mRefWSIMapView.get();
    }

    /**
     * Removes every marker from the map and forgets it, holding the same lock as updateMarkers so
     * the two cannot interleave.
     */
    private void removeMarkers() {
        synchronized (mRadarStatusSet) {
            for (com.google.android.gms.maps.model.Marker marker : mMapMarkerSet.values()) {
                marker.remove();
            }
            mMapMarkerSet.clear();
        }
    }

    public static void setDebug(boolean debug) {
        SmartRadarManager.DEBUG = debug;
    }

    /**
     * Reconciles markers with the status map and returns true when any marker was created,
     * replaced or removed; returns false at once when the map is not ready or the manager is
     * stopped.
     */
    private boolean updateMarkers() {
        boolean changed = false;

        if (!getWSIMapView().isReady() || !mRunning) {
            MapConfigInfo.d(TAG, "updateMarkers changed=" + changed);
            return false;
        }

        final GoogleMap googleMap = getWSIMapView().getGoogleMap();
        final WSIMapRasterLayer activeRasterLayer = getWSIMapView().getWSIMap().getActiveRasterLayer();
        // Worked out once per pass; this may also update mShowMarkers, and the value is then
        // applied to every marker.
        final boolean showMarkers = getShowMarkers(googleMap);

        String tesseraId;
        LatLng latLng;

        synchronized (mRadarStatusSet) {
            boolean debug = false;
            // Debug boxes are drawn only on the pass that builds markers from an empty marker map,
            // so they are not drawn again on later passes.
            if (mMapMarkerSet.size() == 0 && DEBUG) {
                debug = true;
            }
            for (RadarStatus status : mRadarStatusSet.values()) {
                tesseraId = status.tesseraId;
                latLng = status.center;

                com.google.android.gms.maps.model.Marker marker = mMapMarkerSet.get(tesseraId);
                final boolean changedPosition;
                if (marker == null) {
                    changedPosition = true;
                } else {
                    final boolean isOnline = marker.getZIndex() == MARKER_ACTIVE_ZINDEX;
                    final double distance = ServiceUtils.kilometersBetweenLatLng(marker.getPosition(), latLng);
                    // A marker is rebuilt when the radar moved more than 1 km or its online state
                    // flipped; a 0.5 km move with the same state keeps the marker and only
                    // refreshes its icon.
                    changedPosition = distance > 1 || isOnline != status.isOnline();
                    if (changedPosition && DEBUG) {
                        if (distance > 1) {
                            String msg = String.format("Moved from %f,%f to %f,%f",
                                    marker.getPosition().latitude,
                                    marker.getPosition().longitude,
                                    status.center.latitude,
                                    status.center.longitude);

                            MapConfigInfo.d(TAG, msg);
                        }
                        if (isOnline != status.isOnline()) {
                            String msg = String.format("Changed from %b to %b", isOnline, status.isOnline());
                            MapConfigInfo.d(TAG, msg);
                        }
                    }
                }

                if (changedPosition) {
                    if (marker != null) {
                        marker.remove();
                        mMapMarkerSet.remove(tesseraId);
                    }
                    // The site label comes from the radar attributes when present, otherwise from
                    // the status itself.
                    final RadarAttributes radarAttributes = mRefRadarStatusManager.get().getRadarAttributes().get(status.tesseraId);
                    final String site = radarAttributes != null ? radarAttributes.site : status.site;

                    com.google.android.gms.maps.model.Marker googleMarker =
                            googleMap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                                    .title(site)
                                    .snippet(String.format("Range %d km\nLast update:\n%s", status.rangeKm, status.lastUpdatedStr))
                                    .position(latLng)
                                    .zIndex(status.isOnline() ? MARKER_ACTIVE_ZINDEX : MARKER_INACTIVE_ZINDEX)
                            );
                    googleMarker.setTag(status.tesseraId);
                    mMapMarkerSet.put(tesseraId, googleMarker);
                    marker = googleMarker;

                    // Online markers are never hidden here; a hidden offline marker stays hidden
                    // until it is rebuilt.
                    if (DECLUTTER_INACTIVE_MARKERS && !status.isOnline()) {
                        for (RadarStatus rs : mRadarStatusSet.values()) {
                            if (!rs.equals(status) && ServiceUtils.kilometersBetweenLatLng(rs.center, latLng) < 100) {
                                googleMarker.setVisible(false);
                            }
                        }
                    }

                    // Blue is the visible-percent box, red the unpadded bounds and green the
                    // padded bounds, drawn only for online radars.
                    if (debug && status.isOnline()) {
                        if (RADAR_VISIBLE_PERCENT != 0) {
                            addBox(googleMap, status.getBounds(
                                    false,
                                    Round(status.rangeKm * RADAR_VISIBLE_PERCENT)
                            ), Color.BLUE);
                        }
                        addBox(googleMap, status.getBounds(true, 0.0), Color.RED);
                        if (RADAR_PADDING_KM != 0) {
                            addBox(googleMap, status.getBounds(true, RADAR_PADDING_KM), Color.GREEN);
                        }
                    }
                    changed = true;
                }

                // Every marker, new or kept, has its icon and alpha refreshed on each pass, so the
                // active-radar highlight follows layer changes.
                if (marker != null) {
                    setRadarIcon(marker, status, showMarkers, activeRasterLayer);
                }
            }

            // Iterates over a copy of the keys so that removing entries inside the loop does not
            // throw ConcurrentModificationException.
            final Set<String> availableRadarsSet = new HashSet<>(mMapMarkerSet.keySet());
            for (String currentTesseraId : availableRadarsSet) {
                if (!mRadarStatusSet.containsKey(currentTesseraId)) {
                    mMapMarkerSet.get(currentTesseraId).remove();
                    mMapMarkerSet.remove(currentTesseraId);
                    changed = true;
                }
            }
        }

        googleMap.setOnMarkerClickListener(this);

        MapConfigInfo.d(TAG, "updateMarkers changed=" + changed);
        return changed;
    }

    /**
     * Runs the manager when the layer is the default raster or has sweeping radar enabled, and
     * otherwise stops it, which also removes its markers.
     */
    public void enableIfSmartLayer(WSIMapRasterLayer layer) {
        boolean enable = layer.getLayer().isSweepingRadarEnabled();
        if (isDefaultRasterLayer(layer) || enable) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }

    /**
     * Uses the radar's configured sweep-arm transparency when enabled and 1.0 otherwise; ids
     * without attributes are ignored.
     */
    public void enableSweepArm(boolean enable, String tesseraId, WSIMapRasterLayer layer) {
        RadarAttributes radarAttributes = mRefRadarStatusManager
                .get()
                .getRadarAttributes().get(tesseraId);
        if (radarAttributes != null) {
            float transparency = enable ? radarAttributes.sweepArmTransparency : 1.0f;
            // Notifies the camera position only when the value actually changes, so repeated calls
            // with the same state cause no extra redraw.
            if (layer.getLayer().getSweepArmTransparency() != transparency) {
                layer.getLayer().setSweepArmTransparency(transparency);
                getWSIMapView().getWSIMapController().notifyCameraPosition();
            }
        }
    }

    public boolean getEnabled() {
        return mRunning;
    }

    /**
     * When the listener's onShowMarkers returns true, the cached mShowMarkers is returned
     * unchanged, which may be the value from setShowMarkers. Otherwise the flag is worked out from
     * the visible diagonal.
     */
    public boolean getShowMarkers(GoogleMap googleMap) {
        if (mOnSmartRadarListener == null || !mOnSmartRadarListener.onShowMarkers(this, getWSIMapView().getGoogleMap())) {
            final LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
            double diagonal = ServiceUtils.kilometersBetweenLatLng(latLngBounds.northeast, latLngBounds.southwest);
            mShowMarkers = diagonal > HIDE_BELOW_DIAGONAL_KM;
        }
        return mShowMarkers;
    }

    /**
     * Does nothing when the map is not ready. The order is: register the idle listener, build
     * markers, pick a radar, then check the active layer, which can call stop.
     */
    public void initIfMapReady() {
        if (getWSIMapView().isReady()) {
            getWSIMapView().getWSIMap().setOnCameraIdleListener(this);
            updateMarkers();
            onCameraIdle();
            enableIfSmartLayer(getWSIMapView().getWSIMap().getActiveRasterLayer());
        }
    }

    /**
     * True when any parameter value equals DEFAULT_RASTER_TESSERID; a null layer or null
     * parameters give false.
     */
    public boolean isDefaultRasterLayer(WSIMapRasterLayer layer) {
        Map<String, String> params;

        if (layer != null &&
                (params = layer.getDataProviderParameters()) != null) {
            for (String value : params.values()) {
                if (ObjUtils.equals(DEFAULT_RASTER_TESSERID, value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies only to the radar shown by the layer. The sweep length is rounded to km and compared
     * with rangeKm: 231.6 km rounds to 232 against 230, a difference of 2, so it is not changed;
     * 233 would be.
     */
    public boolean isRangeChanged(RadarStatus radar, WSIMapRasterLayer layer) {
        boolean changed = false;
        if (layer.getFirstTesseraId().equals(radar.tesseraId)) {
            int currentRange = Math.round(layer.getLayer().getSweepArmLength().getSweepArmLengthInMeters() / 1000.0f);
            changed |= Math.abs(currentRange - radar.rangeKm) > 2;
        }

        return changed;
    }

    @Override
    public void onCameraIdle() {
        if (getWSIMapView().isReady() && mRunning) {
            MapConfigInfo.d(TAG, "cameraIde");
            final LatLngBounds visibleBounds = getWSIMapView().getGoogleMap().getProjection().getVisibleRegion().latLngBounds;
            double diff = Double.MAX_VALUE;
            // A radar is picked only when its distance beats the one before, so the nearest
            // qualifying online radar wins; offline radars are skipped.
            RadarStatus nearestRadar = null;

            synchronized (mRadarStatusSet) {
                for (RadarStatus radar : mRadarStatusSet.values()) {
                    if (radar.isOnline()) {
                        double newDiff = getRadarVisibleCenterDistanceKm(radar, visibleBounds);
                        if (newDiff < diff) {
                            nearestRadar = radar;
                            diff = newDiff;
                        }
                    }
                }
            }

            // Double.MAX_VALUE is still there only when no radar qualified, and then the default
            // raster layer is restored.
            if (diff != Double.MAX_VALUE) {
                WSIMapRasterLayer layer = setActiveRadarLayer(nearestRadar, false);
                if (layer != null) {
                    // The info window flashes only when setActiveRadarLayer actually switched to
                    // this radar, because it returns null when that radar was already active.
                    showMarkerInfo(mMapMarkerSet.get(nearestRadar.tesseraId));
                }
            } else {
                setActiveRadarLayer(null, false);
            }
            // Markers are refreshed last so that icons show the newly active radar.
            updateMarkers();
        }
    }

    @Override
    public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
        // Returning false while stopped lets the map apply its default marker click behaviour.
        if (!mRunning) {
            return false;
        }
        final GoogleMap googleMap = getWSIMapView().getGoogleMap();
        Projection projection = googleMap.getProjection();
        // Going to screen coordinates and back gives the point the map uses when it recentres on a
        // radar with no range or that is offline.
        final Point screen = projection.toScreenLocation(marker.getPosition());
        final LatLng latLng = projection.fromScreenLocation(screen);
        final RadarStatus radar = getRadarForMarker(marker);
        if (radar != null) {
            // For an online radar with a non-zero range, the camera moves over 200 ms to a box
            // built from bounds padded 10 km less than usual and shrunk by the view's aspect
            // factor, and then the layer switches.
            if (radar.rangeKm * 1000 != 0 && radar.isOnline()) {
                final LatLngBounds southeast = googleMap.getProjection().getVisibleRegion().latLngBounds;
                final LatLngBounds paddedRadarBounds = radar.getBounds(
                        true,
                        RADAR_PADDING_KM - 10
                );
                // Width over height, for example 1080/1920 = 0.5625, so the box keeps 56.25% of
                // the padded box's half-extents.
                double ratio = (double) getWSIMapView().getWidth() / (double) getWSIMapView().getHeight();
                LatLngBounds area = getOutsideBox(paddedRadarBounds, ratio);

                getWSIMapView().getWSIMap().animateCamera(
                        CameraUpdateFactory.newLatLngBounds(area, 0),
                        200,
                        null);
                WSIMapRasterLayer layer = setActiveRadarLayer(radar, false);
                if (layer != null) {
                    showMarkerInfo(marker);
                    updateMarkers();
                }
            } else {
                googleMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                                latLng,
                                googleMap.getCameraPosition().zoom));
            }
            // Clicks on known radars are consumed so the map does not also apply its own handling.
            return true;
        }
        return false;
    }

    //////////////////////////////////////////////////////////////////////////
    // Public
    //////////////////////////////////////////////////////////////////////////
    public SmartRadarManager(@NonNull WSIMapView wsiMapView) throws NullPointerException {
        //noinspection ConstantConditions
        mContext = wsiMapView.getContext();
        // Throws NullPointerException when the view has no RadarStatusManager; the manager starts
        // stopped and loads no icons until start.
        mRefWSIMapView = new WeakReference<>(wsiMapView);
        RadarStatusManager radarStatusManager = wsiMapView.getRadarStatusManager();
        if (radarStatusManager == null) {
            throw new NullPointerException("Radar Status Manager not available, see WSIMapView.setRadarIds(Set)");
        }
        mRefRadarStatusManager = new WeakReference<>(radarStatusManager);
        mRadarStatusSet = mRefRadarStatusManager.get().getRadarStatusSet();
        mRunning = false;
    }

    /**
     * Static, so it changes the fallback for every instance; with a null or empty id the fallback
     * search uses isDefaultRasterLayer instead.
     */
    public SmartRadarManager setDefaultRaster(@Nullable String tesseraId) {
        SmartRadarManager.DEFAULT_RASTER_TESSERID = tesseraId;
        return this;
    }

    /**
     * Enabling while already running does nothing; disabling always calls stop, even when already
     * stopped.
     */
    public void setEnabled(boolean isEnabled) {
        if (isEnabled) {
            if (!mRunning) {
                start();
            }
        } else {
            stop();
        }
    }

    /**
     * Static and chainable; it changes the hide threshold for every instance.
     */
    public SmartRadarManager setHideDiagonalKm(double km) {
        SmartRadarManager.HIDE_BELOW_DIAGONAL_KM = km;
        return this;
    }

    public void setOnSmartRadarListener(OnSmartRadarListener listener) {
        mOnSmartRadarListener = listener;
    }

    /**
     * Static and chainable; onMarkerClick uses this value minus 10 km when it frames a radar.
     */
    public SmartRadarManager setPaddingKm(int km) {
        SmartRadarManager.RADAR_PADDING_KM = km;
        return this;
    }

    /**
     * Static and chainable; 0 selects the view-inside-padded-box test.
     */
    public SmartRadarManager setPercentVisible(double percentVisible) {
        SmartRadarManager.RADAR_VISIBLE_PERCENT = percentVisible;
        return this;
    }

    /**
     * The sweep arm of the layer's radar follows showMarkers. A listener returning true from
     * onSetMarker takes over the look; otherwise the icon is off, active or on, with alpha 0.01
     * when hidden and the anchor at bottom centre.
     */
    public void setRadarIcon(com.google.android.gms.maps.model.Marker marker, RadarStatus status, boolean showMarkers, WSIMapRasterLayer layer) {
        if (layer.getFirstTesseraId().equals(status.tesseraId)) {
            enableSweepArm(showMarkers, status.tesseraId, layer);
        }
        boolean isActiveRadar =
                layer.getFirstTesseraId().equals(status.tesseraId) &&
                        status.isOnline();
        if (mOnSmartRadarListener == null || !mOnSmartRadarListener.onSetMarker(marker, status, showMarkers, isActiveRadar)) {
            final com.google.android.gms.maps.model.BitmapDescriptor icon;
            if (!status.isOnline()) {
                icon = mRadarOffIcon;
            } else if (isActiveRadar) {
                icon = mRadarActiveIcon;
            } else {
                icon = mRadarOnIcon;
            }
            marker.setIcon(icon);
            marker.setAlpha(showMarkers ? 1f : 0.01f);
            marker.setAnchor(0.5f, 1f);
        }
    }

    public void setShowMarkers(boolean showMarkers) {
        mShowMarkers = showMarkers;
    }

    /**
     * For an online radar, returns the new layer when it switched or was forced, null when it was
     * already active, and falls through to the default search if the switch fails. For a null or
     * offline radar, it activates the default layer and returns it.
     */
    private WSIMapRasterLayer setActiveRadarLayer(RadarStatus activeRadar, boolean force) {
        WSIMapRasterLayer layer = getWSIMapView().getWSIMap().getActiveRasterLayer();
        if (activeRadar != null && activeRadar.isOnline()) {
            MapConfigInfo.d(TAG, "setActiveRadarLayer " + activeRadar.site);
            if (force || !layer.getFirstTesseraId().equals(activeRadar.tesseraId)) {
                RadarAttributes radarAttributes = mRefRadarStatusManager.get().getRadarAttributes().get(activeRadar.tesseraId);
                // Reset so that missing attributes or a null result from the view are caught below
                // and lead to the default-layer search.
                layer = null;
                if (radarAttributes != null) {
                    float transparency = radarAttributes.sweepArmTransparency;
                    SweepArmLength sweepArmLength = new SweepArmLength(SweepArmLengthUnit.KILOMETERS, activeRadar.rangeKm);
                    layer = getWSIMapView().setActiveRadarLayer(
                            activeRadar.tesseraId,
                            radarAttributes.site,
                            activeRadar.center,
                            sweepArmLength,
                            radarAttributes.sweepArmSpeed,
                            transparency,
                            radarAttributes.sweepArmTint
                    );
                }
                if (layer == null) {
                    MapConfigInfo.e(TAG, "Failed to set active radar layer " + activeRadar.site);
                } else {
                    return layer;
                }
            } else {
                return null;
            }
        }

        List<WSIMapRasterLayer> layers = getWSIMapView().getWSIMap().getAvailableRasterLayers();
        if (layers == null || layers.size() == 0) {
            return null;
        }

        for (WSIMapRasterLayer currentLayer : layers) {
            final boolean changed;

            // With a non-empty default id, a layer qualifies when any of its parameter values
            // equals that id, the same test isDefaultRasterLayer makes.
            if (!TextUtils.isEmpty(DEFAULT_RASTER_TESSERID)) {
                boolean shareTesseraId = false;
                if (currentLayer.getDataProviderParameters() != null) {
                    for (String value : currentLayer.getDataProviderParameters().values()) {
                        if (ObjUtils.equals(DEFAULT_RASTER_TESSERID, value)) {
                            shareTesseraId = true;
                            break;
                        }
                    }
                }
                changed = shareTesseraId;
            } else {
                changed = isDefaultRasterLayer(currentLayer);
            }

            if (changed) {
                // Identity comparison avoids setting again a layer that is already active.
                if (layer != currentLayer) {
                    getWSIMapView().getWSIMap().setActiveRasterLayer(currentLayer);
                }
                // The default layer is returned only when no radar was requested, so a caller that
                // asked for a radar gets null and shows no info window.
                return activeRadar == null ? currentLayer : null;
            }
        }

        return null;
    }

    /**
     * Shows the info window and hides it 1000 ms later through the view's message queue; a null
     * marker is ignored.
     */
    public void showMarkerInfo(final com.google.android.gms.maps.model.Marker marker) {
        if (marker != null) {
            marker.showInfoWindow();
            getWSIMapView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    marker.hideInfoWindow();
                }
            }, 1000);
        }
    }

    /**
     * Does nothing when already running. mRunning is set before initIfMapReady because
     * updateMarkers and onCameraIdle return early without it, and initIfMapReady may then stop the
     * manager again.
     */
    public void start() {
        if (mRunning) {
            return;
        }

        MapConfigInfo.d(TAG, String.format("start Thread=%d", Thread.currentThread().getId()));

        if (mRadarOnIcon == null) {
            mRadarOnIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(RADAR_ONLINE_DRAWABLE);
            mRadarOffIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(RADAR_OFFLINE_DRAWABLE);
            mRadarActiveIcon = com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(RADAR_ACTIVE_DRAWABLE);
        }

        mRadarStatusSet = mRefRadarStatusManager.get().getRadarStatusSet();
        // Listens only on the local broadcast action "radarStatus"; stop unregisters the same
        // receiver instance.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mLocalReceiver, new IntentFilter("radarStatus"));
        mRunning = true;
        initIfMapReady();
        if (mLocalReceiver != null) {
            mLocalReceiver.start();
        }
    }

    public void stop() {
        // Cleared first so that callbacks arriving during teardown see the manager as stopped and
        // return early.
        mRunning = false;
        MapConfigInfo.d(TAG, String.format("stop Thread=%d", Thread.currentThread().getId()));
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mLocalReceiver);
        // Markers are removed and the idle listener cleared only when the map is ready.
        if (getWSIMapView().isReady()) {
            removeMarkers();
            getWSIMapView().getWSIMap().setOnCameraIdleListener(null);
        }
        if (mLocalReceiver != null) {
            mLocalReceiver.stop();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // My Receiver
    //////////////////////////////////////////////////////////////////////////
    private class LocalReceiver extends BroadcastReceiver {
        Thread debugThread;
        DebugRunnable debugRunnable;
        LatLng debugCenter;
        /**
         * Advances by 30 degrees per debug tick and wraps at 360.
         */
        int debugAngle = 0;

        /**
         * Creates the debug runnable at most once, and only in debug mode with more than one
         * radar; the thread starts only if the radar has a centre.
         */
        void startDebug() {
            if (DEBUG && mRadarStatusSet != null && mRadarStatusSet.size() > 1) {
                if (debugRunnable == null) {
                    debugRunnable = new DebugRunnable();
                    // Start fake movement of radar 0856
                    RadarStatus debugStatus = mRadarStatusSet.get("0856");
                    debugCenter = debugStatus != null ? debugStatus.center : null;
                    if (debugCenter != null) {
                        debugRunnable.start();
                    }
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String radarStatus = intent.getStringExtra("radarStatus");
            // The "radarStatusChanged" extra forces doUpdate to reapply the layer even when no
            // marker changed; other values rely on updateMarkers finding a change.
            boolean changed = "radarStatusChanged".equals(radarStatus);
            mRadarStatusSet = mRefRadarStatusManager.get().getRadarStatusSet();

            MapConfigInfo.d("LocalReceiver", radarStatus + " RadarStatus radars=" + mRadarStatusSet.size());

            startDebug();
            doUpdate(changed);
        }

        /**
         * Restarts the debug thread only if an earlier startDebug created the runnable and found a
         * centre.
         */
        public void start() {
            if (debugRunnable != null && debugCenter != null) {
                debugRunnable.start();
            }
        }

        public void stop() {
            if (debugRunnable != null) {
                debugRunnable.stop();
            }
        }

        /**
         * Every 5 s, moves one radar one degree from its base centre in 30-degree steps, marks it
         * offline at 0 and 180 degrees, and sets another radar's range to 100 + angle km.
         */
        class DebugRunnable implements Runnable {

            @Override
            public void run() {
                RadarStatus status;
                ////////////////////////////////////////
                while (!debugThread.isInterrupted()) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        break;
                    }

                    boolean reload = false;

                    // Change the position of radar 0856
                    status = mRadarStatusSet.get("0856");
                    if (status != null) {
                        // Steps run 30, 60 and so on up to 330, then 0; at 90 the centre is one
                        // degree north of the base centre, with the longitude unchanged.
                        debugAngle = (debugAngle + 30) % 360;
                        double angleRad = Math.toRadians(debugAngle);
                        double radius = 1.0f;
                        double x = radius * Math.cos(angleRad);
                        double y = radius * Math.sin(angleRad);
                        status.center = new LatLng((debugCenter.latitude + y), (debugCenter.longitude + x));
                        status.status = debugAngle == 0 || debugAngle == 180 ? "offline" : "online";
                        reload = true;
                    }

                    // Change the range of radar 0854
                    status = mRadarStatusSet.get("0854");
                    if (status != null) {
                        status.status = "online";
                        // The range cycles between 100 and 430 km as the angle advances.
                        status.rangeKm = 100 + debugAngle;
                        reload = true;
                    }

                    if (reload) {
                        // Posted to the view's thread because map and marker calls made in
                        // doUpdate must run on the UI thread.
                        getWSIMapView().post(new Runnable() {
                            @Override
                            public void run() {
                                doUpdate(true);
                            }
                        });
                    }
                }
            }

            public void start() {
                // Interrupts any earlier thread before creating a new one.
                stop();
                debugThread = new Thread(this);
                debugThread.start();
            }

            public void stop() {
                if (debugThread != null) {
                    debugThread.interrupt();
                }
            }
        }
    }

    /**
     * onShowMarkers and onSetMarker return true to say they handled the decision, which skips the
     * manager's default computation; onStatusChanged receives every status after each doUpdate
     * that ran.
     */
    public interface OnSmartRadarListener {
        void onStatusChanged(Collection<RadarStatus> radars);
        boolean onShowMarkers(SmartRadarManager mgr, GoogleMap googleMap);
        boolean onSetMarker(com.google.android.gms.maps.model.Marker marker, RadarStatus status, boolean showMarkers, boolean isActiveRadar);
    }
}
