/*
 * Shows a map with a weather overlay that is built through the swarm manager, inside a fragment
 * whose lifecycle hooks are forwarded to a MapView. onViewCreated calls initViews, which asks for
 * the map asynchronously. onMapReady then stores the map, initializes the swarm manager, centers
 * the camera, turns on the my-location layer, reads preferences and adds the overlay. The overlay
 * is rebuilt every minute by a task posted to a Handler, torn down on pause or on an overlay
 * error, and rebuilt on resume. Camera moves are passed to the overlay, and each frame change
 * updates a clock label. applyPreferences must run before addOverlay so that overlayType,
 * radarSource and overlayOpacity are current when the overlay is created.
 */
package com.garrotor.droid.foxwogx.v2.wdt.forecast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.ads.common.DebugLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.AppUtils;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.v2.fragments.BaseFragment;
import com.garrotor.droid.foxwogx.v2.wdt.SelectionListener;
import com.garrotor.droid.foxwogx.v2.wdt.activities.WDTRadarSettingsActivity;
import com.garrotor.droid.foxwogx.v2.wdt.model.Forecast;
import com.garrotor.droid.foxwogx.v2.wdt.model.ForecastLocation;
import com.garrotor.droid.foxwogx.v2.wdt.model.LocationItem;
import com.garrotor.droid.foxwogx.v2.weather.WeatherActivity;
import com.valteno.android.googlemapslib.WDTSwarmManager;
import com.valteno.android.googlemapslib.WDTSwarmOverlay;
import com.valteno.android.googlemapslib.WDTSwarmOverlayListener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Receives overlay callbacks (onFrameChanged, onError, onProgress), camera changes and the
 * map-ready callback. The overlay and the refresh loop both depend on googleMap, which stays null
 * until onMapReady.
 */
public class RadarFragment extends BaseFragment implements WDTSwarmOverlayListener, GoogleMap.OnCameraChangeListener, OnMapReadyCallback {

    public static final int MAX_RADAR_ZOOM = 40;
    /**
     * Because this is true, every addOverlay call that gets past the map check schedules
     * refreshTask to rebuild the overlay after REFRESH_INTERVAL_MS.
     */
    public static final boolean AUTO_REFRESH = true;

    /**
     * Request code that enableMyLocation uses for its permission request;
     * onRequestPermissionsResult matches on it and retries enableMyLocation only.
     */
    public static final int REQUEST_CODE_MAP_LOCATION = 3333;
    /**
     * Request code that moveToCurrentLocation uses; on its result, onRequestPermissionsResult
     * retries both the camera move and the my-location layer.
     */
    public static final int REQUEST_CODE_LOCATION = 3334;
    /**
     * applyPreferences compares the base-layer preference with this value: a match gets the radar
     * legend, and any other layer gets the clouds legend.
     */
    public static final String LAYER_RADAR = "lowaltradarcontours";

    public static final String LAYER_SATELLITE = "irsatellitegrid";
    public static final String LAYER_RADAR_DEFAULT = LAYER_RADAR;

    public static final String OVERLAY_NONE = "overlaynone";
    public static final float DEFAULT_ZOOM = 7f;
    /**
     * 60 * 1000 = 60000 ms, so the overlay is rebuilt once a minute while the fragment is resumed.
     */
    private static final long REFRESH_INTERVAL_MS = 60 * 1000; //ms

    static final int OVERLAY_ALPHA = 10;

    private TextView timerText;
    private String radarSource;

    private String overlayType;
    /**
     * A value from 0 to 1, made from the stored transparency percent divided by 100 (for example,
     * 70 gives 0.7f). The float cast comes before the division, so this is not integer division.
     */
    private float overlayOpacity;
    /**
     * Null when no overlay exists. addOverlay replaces it and removeOverlay resets it and clears
     * it.
     */
    private WDTSwarmOverlay swarmOverlay;

    private GoogleMap googleMap;
    private MapView mapView;
    private ImageView legendImage;
    private View rootView;
    private boolean isCollapsed = false;
    private boolean isLargeScreen = false;

    private WeakReference<RadarCollapseListener> listenerRef;

    private SelectionListener selectionListener;

    private AppLogger logger;
    /**
     * An optional URL whose longitude, latitude and radius query parameters override the centering
     * and the zoom. It is read only when centerMap or computeZoom runs.
     */
    private String dataUrl = null;
    /**
     * Created lazily by addOverlay and set to null by removeOverlay, so a non-null value means a
     * refresh may be pending.
     */
    private Handler refreshHandler;

    /**
     * Rebuilds the overlay from the current overlayType, radarSource and overlayOpacity, and
     * restarts the refresh timer. Calling it again at any time simply replaces the overlay.
     */
    private void addOverlay() {

        // Cancels the pending refresh and resets the old overlay before anything new is made, so
        // at most one overlay and one pending refresh exist at a time.
        removeOverlay();
        if(googleMap==null)
            return;
        // overlayType comes from the base-layer preference and radarSource from the overlay
        // preference. Both are set by applyPreferences or onCreateHook.
        swarmOverlay = WDTSwarmManager.getInstance().createOverlay(radarSource, overlayType);

        if(swarmOverlay!=null) {
            // The overlay animates 10 frames composed together; onFrameChanged reports the time of
            // each frame as it is shown.
            swarmOverlay.setFrameCount(10);
            swarmOverlay.setComposeFrames(true);

            swarmOverlay.setOpacity(overlayOpacity);
        } else {
            logger.logMessage("WDTRadarFragment-addOverlay", "No overlay for map!");
        }
        // Scheduling happens even when createOverlay returned null, so a failed creation is tried
        // again a minute later. It is skipped only when the map is missing, because of the early
        // return above.
        if (AUTO_REFRESH) {
            if (refreshHandler == null) {
                // The no-argument Handler binds to the looper of the calling thread, so
                // refreshTask runs on the same thread that called addOverlay.
                refreshHandler = new Handler();
            }
            refreshHandler.postDelayed(refreshTask, REFRESH_INTERVAL_MS);
        }
    }

    /**
     * Each run calls addOverlay, which recreates the overlay and posts this task again. This forms
     * a one-minute loop that ends only when removeOverlay cancels it.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            addOverlay();
        }
    };

    /**
     * Removes the pending callback before resetting the overlay so that the task cannot recreate
     * it afterwards. Both checks guard against null, so repeated calls do nothing.
     */
    private void removeOverlay() {
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshTask);
            refreshHandler = null;
        }
        if (swarmOverlay != null) {
            swarmOverlay.reset();
            swarmOverlay = null;
        }

    }

    /**
     * Moves the camera once, using the location chosen below and the zoom from computeZoom. If a
     * forecast exists but has no location, neither candidate is set, and the method falls through
     * to the dataUrl coordinates or the config default.
     */
    private void centerMap() {
        if (googleMap == null)
            return;

        LatLng defaultLocation = null;
        LocationItem selectedLocation = null;

        boolean usePseudoLocation = false;
        // A pseudo location applies only when the hosting activity is a WeatherActivity with a
        // non-empty pseudo URL.
        if(getActivity() instanceof WeatherActivity)
            usePseudoLocation = !TextUtils.isEmpty(((WeatherActivity) getActivity()).getPseudoUrl());
        // Order of precedence: pseudo location (only when WeatherActivity has a pseudo URL),
        // then the forecast location. The saved selection is used only when there is no forecast
        // at all, then dataUrl coordinates, then the config default.
        if (usePseudoLocation) {
            selectedLocation = AppPreferences.getInstance().getWdtPseudoSelectedLocation();
        } else {
            Forecast forecast = VerveApplication.getInstance().getConfigManager().getForecast();
            if (forecast != null) {
                ForecastLocation loc = forecast.getLocation();
                if (loc != null) {
                    defaultLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
                }
            } else {
                selectedLocation = AppPreferences.getInstance().getWdtSelectedLocation();
            }
        }
        if (defaultLocation == null) {
            if (selectedLocation != null && selectedLocation.getLatLng() != null) {
                defaultLocation = new LatLng(selectedLocation.getLatLng().latitude, selectedLocation.getLatLng().longitude);
            } else {
                // A missing parameter makes getQueryParameter return null, and
                // Double.parseDouble(null) throws NullPointerException, which is caught here. If
                // longitude parses but latitude fails, the camera goes to latitude 0 at the parsed
                // longitude.
                if (!TextUtils.isEmpty(dataUrl)) {
                    // Coordinates that cannot be parsed stay 0
                    double longitude = 0;
                    double latitude = 0;
                    try {
                        longitude = Double.parseDouble(Uri.parse(dataUrl).getQueryParameter("longitude"));
                        latitude = Double.parseDouble(Uri.parse(dataUrl).getQueryParameter("latitude"));
                    } catch (NumberFormatException | NullPointerException err) {
                        DebugLogger.log("Cannot parse coordinates from data block:" + err.getMessage());
                    }
                    defaultLocation = new LatLng(latitude, longitude);
                } else {
                    // Can return null when the config has no WDT location, in which case the
                    // camera is left where it is.
                    defaultLocation = defaultLocation();
                }
            }
        }
        if (defaultLocation != null) {
            float zoom = computeZoom();
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, zoom));
            googleMap.setOnCameraChangeListener(this);
        }
    }

    /**
     * Converts a radius in km to meters and picks zoom = 16 - log2(radiusM / 500). The division is
     * integer division. For example, a radius of 64 km gives 64000 / 500 = 128, log2 of 128 is 7,
     * and the zoom is 9. A missing or non-numeric radius, or a missing config location, throws an
     * exception that is caught, leaving DEFAULT_ZOOM. When dataUrl is set, the config radius is
     * never consulted, even if parsing fails.
     */
    private float computeZoom() {
        float zoom = DEFAULT_ZOOM;
        try {
            int radiusM;
            if (!TextUtils.isEmpty(dataUrl))
                radiusM = Integer.parseInt(Uri.parse(dataUrl).getQueryParameter("radius")) * 1000;
            else
                radiusM = VerveApplication.getInstance().getConfigManager().getWdtLocation().getRadius() * 1000;
            // Zoom level that fits the radius
            zoom = (float) (16 - Math.log(radiusM / 500) / Math.log(2));
        } catch (NumberFormatException | NullPointerException err) {
            // keep the default zoom
        }
        return zoom;
    }

    /**
     * Settings changes take effect when this fragment resumes, because onResumeHook calls
     * applyPreferences and addOverlay.
     */
    private void openSettings() {
        Intent intent = WDTRadarSettingsActivity.createIntent(getActivity());
        startActivity(intent);
    }


    /**
     * Runs once the MapView has the map ready. Everything after the credential check runs even if
     * the check fails; in that case the swarm manager is not initialized and only an alert is
     * shown.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        if (map == null)
            return;

        this.googleMap = map;

        // The swarm manager is given credentials and initialized only when both the app id and the
        // key are non-empty.
        if (!TextUtils.isEmpty(AppUtils.getMapKitAuthentication()) && !TextUtils.isEmpty(AppUtils.getMapKitAppId())) {
            WDTSwarmManager.getInstance().setAppId(AppUtils.getMapKitAppId());
            WDTSwarmManager.getInstance().setAppKey(AppUtils.getMapKitAuthentication());
            WDTSwarmManager.getInstance().initialize(getActivity(), map, this);
        } else {
            AppUtils.showAlertDialog(getString(R.string.wdt_radar_error_title),
                    getString(R.string.wdt_radar_error_message), getActivity());
        }

        MapsInitializer.initialize(getContext());


        // Centers the camera first, so that the overlay created below starts from the final camera
        // position.
        centerMap();
        map.setOnCameraChangeListener(this);

        // Passing true means that if permission is missing, a delayed permission request is posted
        // instead of failing silently.
        enableMyLocation(true);

        UiSettings mapSettings = map.getUiSettings();
        mapSettings.setMyLocationButtonEnabled(false);
        mapSettings.setMapToolbarEnabled(false);
        mapSettings.setZoomControlsEnabled(false);

        map.setOnCameraChangeListener(this);

        // applyPreferences must run before addOverlay, because addOverlay reads the overlayType,
        // radarSource and overlayOpacity that it sets.
        applyPreferences();
        addOverlay();
    }

    /**
     * Returns the config WDT location, or null when that location is missing (the
     * NullPointerException is caught). Every caller skips the camera move when the result is null.
     */
    private LatLng defaultLocation() {
        try {
            double lat = VerveApplication.getInstance().getConfigManager().getWdtLocation().getLatitude();
            double lon = VerveApplication.getInstance().getConfigManager().getWdtLocation().getLongitude();
            return new LatLng(lat,lon);

        } catch (NumberFormatException | NullPointerException err) {
            logger.logMessage("WDTRadarFragment-revertToHierarchyValues", "Cannot parse coordinates from data block:" + err.getMessage());
        }
        return null;
    }

    /**
     * Reads all radar preferences into fields and views: opacity, legend visibility, map type
     * (satellite when isWdtMapGps is true), base layer, legend image and overlay source. The
     * existing overlay is not changed; the new values apply on the next addOverlay.
     */
    private void applyPreferences() {
        AppPreferences prefs = AppPreferences.getInstance();
        overlayOpacity = (float) prefs.getWdtOverlayTransparency() / 100;
        if (legendImage != null) {
            if (prefs.isWdtLegendShown()) {
                legendImage.setVisibility(View.VISIBLE);
            } else {
                legendImage.setVisibility(View.GONE);
            }
        }
        if (googleMap != null) {
            if (prefs.isWdtMapGps()) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } else {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
        overlayType = prefs.getWdtMapBaseLayer();
        if(overlayType.equals(LAYER_RADAR)) {
            // Loads the legend with the context theme on API 21 and above, and through
            // ContextCompat on older versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                legendImage.setImageDrawable(getResources().getDrawable(R.drawable.map_legend_radar, getContext().getTheme()));
            } else {
                legendImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.map_legend_radar));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                legendImage.setImageDrawable(getResources().getDrawable(R.drawable.map_legend_clouds, getContext().getTheme()));
            } else {
                legendImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.map_legend_clouds));
            }
        }

        radarSource = prefs.getWdtMapOverlay();
    }

    /**
     * Moves the camera to the device location. If neither fine nor coarse location is granted, it
     * asks for permission when requestPermission is true. Otherwise, as after a returned denial,
     * it shows a toast and stops.
     */
    private void moveToCurrentLocation(final boolean requestPermission) {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (requestPermission) {
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, RadarFragment.REQUEST_CODE_LOCATION);
            } else {
                Toast.makeText(getActivity(), R.string.permission_denied_error, Toast.LENGTH_SHORT).show();
            }

            return;
        }
        if(googleMap!=null) {
            LatLng defaultLocation = null;
            LocationManager myLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            Criteria criteria = new Criteria();
            // Uses an empty Criteria with enabledOnly set to true, so any enabled provider can be
            // chosen.
            String bestProvider = myLocationManager.getBestProvider(criteria, true);
            // Fallback chain: last known fix from the best enabled provider (none while every
            // provider is off), then the stored location, then the config default.
            Location location = bestProvider != null ? myLocationManager.getLastKnownLocation(bestProvider) : null;
            if (location == null) {
                location = AppPreferences.getInstance().getStoredLocation();
            }
            if (location != null) {
                defaultLocation = new LatLng(location.getLatitude(), location.getLongitude());
            } else {
                defaultLocation = defaultLocation();
            }

            if (defaultLocation != null) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, computeZoom()));
                googleMap.setOnCameraChangeListener(this);
            }
        }
    }

    /**
     * Turns on the map's my-location layer when either location permission is held. Without
     * permission and with requestPermission set to false, it returns without any message.
     */
    private void enableMyLocation(final boolean requestPermission) {
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if(requestPermission) {
                // Ask for the permission after a short delay, unless the fragment has left its
                // activity by then
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The request is posted 1000 ms later; isAdded prevents the call if the
                        // fragment has been detached by then.
                        if (isAdded())
                            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_MAP_LOCATION);
                    }
                }, 1000);
            }
            return;
        }
        if (googleMap != null) {
            // This is reached only when one of the location permissions is granted, which this
            // call requires.
            googleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Drops the collapse listener and destroys the map view. Exceptions from MapView are printed
     * rather than thrown.
     */
    @Override
    public void onDestroyHook() {
        super.onDestroyHook();
        if (listenerRef != null) {
            listenerRef.clear();
            listenerRef = null;
        }
        if (mapView != null) {
            try {
                mapView.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        // Stops the refresh loop and drops the overlay, so no overlay work runs while paused.
        // onResumeHook rebuilds it.
        removeOverlay();
        if (mapView != null) {
            try {
                mapView.onPause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (googleMap != null) {
            try {
                // Detaches the camera listener so that onCameraChange is not called while paused.
                googleMap.setOnCameraChangeListener(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwards resume to the MapView and re-reads preferences only when the map view exists. The
     * overlay is rebuilt only once the map is ready; before that, onMapReady adds it.
     */
    @Override
    public void onResumeHook() {
        super.onResumeHook();
        if (mapView != null) {
            try {
                mapView.onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }

            applyPreferences();
        }

        if (googleMap != null) {
            googleMap.setOnCameraChangeListener(this);
            addOverlay();
        }
    }

    @Override
    public void onStartHook() {
        super.onStartHook();
        // initMap sets mapView to null when it fails, so each start retries building the views
        // while the inflated root is still held.
        if (mapView == null && rootView != null) {
            initViews(null, rootView);
        }

    }

    /**
     * Only stores the value; the map is not re-centered until centerMap runs again, as it does in
     * onMapReady.
     */
    public void setDataUrl(String value) {
        dataUrl = value;
    }

    /**
     * Sets up the screen-size flag, the logger and the starting preference values before any view
     * or map exists. The logger must be set here because addOverlay and defaultLocation log
     * through it.
     */
    @Override
    public void onCreateHook(Bundle outState) {
        super.onCreateHook(outState);

        final AppUtils.ScreenSize screenSize = AppUtils.getScreenSize(getContext());
        // Counts as large for LARGE and every ScreenSize constant declared after it.
        isLargeScreen = screenSize.ordinal() >= AppUtils.ScreenSize.LARGE.ordinal();
        logger = VerveApplication.getInstance().getLogger();

        overlayOpacity = (float) AppPreferences.getInstance().getWdtOverlayTransparency() / 100;

        // Overlay type and source are filled from preferences only when they are still null, so
        // values that are already set are kept.
        if (overlayType == null) {
            overlayType = AppPreferences.getInstance().getWdtMapBaseLayer();
        }
        if (radarSource == null) {
            radarSource = AppPreferences.getInstance().getWdtMapOverlay();
        }
    }



    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wdt_mapview, null);
        return rootView;
    }

    /**
     * Binds the controls and hides the error container only when the map view was set up;
     * otherwise it shows the generic error text.
     */
    private void initViews(Bundle savedInstanceState, View rootView) {
        if (initMap(savedInstanceState, rootView)) {
            bindViews(rootView);
            hideErrorContainer(rootView);

        } else {
            showError(rootView, getString(R.string.error_999));
        }
    }

    private void hideErrorContainer(View rootView) {
        final View errorContainer = rootView.findViewById(R.id.wdt_error_container);
        if (errorContainer != null) {
            errorContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Creates the selection listener only once per fragment instance.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(savedInstanceState, view);
        if (selectionListener == null) {
            selectionListener = new SelectionListener() {
                @Override
                public void onSelectionChanged(String selection) {
                    if (selection != null) {
                        if (!radarSource.equals(selection)) {
                            addOverlay();
                        }
                    }
                }
            };
        }
        // Passes radarSource itself, so the comparison in the listener finds them equal and no
        // overlay is added by this call.
        selectionListener.onSelectionChanged(radarSource);
    }

    /**
     * Drops the overlay and cancels the refresh loop; nothing is retried until addOverlay runs
     * again, for example on resume.
     */
    @Override
    public void onError(String message) {
        removeOverlay();
    }

    @Override
    public void onProgress(int loaded, int total) {

    }

    @Override
    public void onSaveInstanceStateHook(Bundle savedInstanceState) {
        if (mapView != null) {
            try {
                mapView.onSaveInstanceState(savedInstanceState);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the time of the current frame as the hour, minutes and an AM/PM marker, for example
     * 3:05 PM.
     */
    @Override
    public void onFrameChanged(Calendar frameTime) {
        if(timerText!=null){
            timerText.setText(formatTime(frameTime.getTimeInMillis(), "%l:%M %p"));
        }
    }

    /**
     * ViewStub.inflate replaces the stub in the hierarchy, so a later lookup of stub_error returns
     * null and the error view is inflated only once.
     */
    private void showError(View rootView, String message) {
        if (rootView == null)
            return;
        ViewStub errorStub = (ViewStub) rootView.findViewById(R.id.stub_error);
        if (errorStub != null) {
            final View stub = errorStub.inflate();
            View errorContainer = stub.findViewById(R.id.wdt_error_container);
            errorContainer.setVisibility(View.VISIBLE);
            TextView errorText = (TextView) errorContainer.findViewById(R.id.wdt_text_error);
            errorText.setText(message);
        }
    }

    /**
     * Returns true when the map was requested, after which onMapReady follows. A missing view
     * (NullPointerException) or an IllegalStateException hides the view and sets mapView to null,
     * which onStartHook uses to retry.
     */
    private boolean initMap(Bundle savedInstanceState, View rootView) {
        mapView = (MapView) rootView.findViewById(R.id.mapView);

        try {
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);

        } catch (IllegalStateException | NullPointerException e) {
            e.printStackTrace();
            if (mapView != null) {
                mapView.setVisibility(View.GONE);
            }
            mapView = null;
            return false;
        }
        return true;
    }


    /**
     * Finds the timer and legend views and wires the settings, location and resize buttons. The
     * resize button is hidden on large screens.
     */
    private void bindViews(View rootView) {
        //set up timer
        timerText = (TextView) rootView.findViewById(R.id.textViewTimer);

        legendImage = (ImageView) rootView.findViewById(R.id.imageViewBaseLegend);

        ImageButton settingsButton = (ImageButton) rootView.findViewById(R.id.buttonSettings);
        ImageButton locationButton = (ImageButton) rootView.findViewById(R.id.buttonLocation);
        final ImageButton resizeButton = (ImageButton) rootView.findViewById(R.id.buttonResize);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });

        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToCurrentLocation(true);
            }
        });

        if(isLargeScreen){
            resizeButton.setVisibility(View.GONE);
        } else {
            resizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the collapsed state, notifies the listener if it is still reachable,
                    // and shows the collapse arrow while collapsed and the expand arrow otherwise.
                    isCollapsed = !isCollapsed;
                    if (listenerRef != null && listenerRef.get() != null) {
                        listenerRef.get().onCollapseChanged(isCollapsed);
                    }
                    if (isCollapsed) {
                        resizeButton.setImageResource(R.drawable.arrow_collapse);
                    } else {
                        resizeButton.setImageResource(R.drawable.arrow_expand);
                    }
                }
            });
        }

        // Hide the resize button in landscape
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            resizeButton.setVisibility(View.GONE);
        } else {
            resizeButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Passes the low-memory signal to the MapView, printing any exception it throws.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            try {
                mapView.onLowMemory();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats an epoch time with Time.format in the time zone of the Time object, then uppercases
     * am/pm, removes one leading zero and removes zeros that follow a slash. For example, "%m/%d"
     * on January 5 gives "01/05", then "1/05" after the leading zero is removed, and then "1/5".
     */
    private static String formatTime(long gmtTime, String format) {
        // %Z is replaced by the local time zone name
        boolean isLocalTime = false;
        if (format.contains("%Z")) {
            // The placeholder keeps Time.format from expanding %Z, so the zone name can be
            // inserted afterwards from SimpleDateFormat.
            format = format.replace("%Z", "*Z*");
            isLocalTime = true;
        }
        Time time = new Time();
        time.set(gmtTime);
        String formatted = time.format(format);
        if (format.contains("%p") && formatted.contains(" am")) {
            formatted = formatted.replace(" am", " AM");
        }
        if (format.contains("%p") && formatted.contains(" pm")) {
            formatted = formatted.replace(" pm", " PM");
        }
        if (formatted.startsWith("0")) {
            formatted = formatted.substring(1);
        }
        if (isLocalTime) {
            // The zone abbreviation is taken for the current moment in US locale, not for gmtTime.
            String timezone = (new SimpleDateFormat("zzz", Locale.US)).format(new Date());
            formatted = formatted.replace("*Z*", timezone);
        }
        formatted = formatted.replaceAll("/0", "/");       // Eliminate leading zero on day of month
        return formatted;
    }

    /**
     * Sends camera moves to the overlay so it can follow the visible area; they are ignored while
     * no overlay exists.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (swarmOverlay != null)
            swarmOverlay.onCameraChanged(cameraPosition);
    }

    /**
     * Implemented by the host to react when the resize button collapses or expands the radar view.
     */
    public interface RadarCollapseListener {
        void onCollapseChanged(boolean isCollapsed);
    }

    /**
     * Only a weak reference is kept, so the caller must hold the listener elsewhere, or
     * notifications stop once it is collected.
     */
    public void setListener(RadarCollapseListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Retries with requestPermission set to false, so a second denial ends in a toast from
     * moveToCurrentLocation, or silence from enableMyLocation, rather than another request. A
     * location request also turns on the my-location layer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_MAP_LOCATION) {
            enableMyLocation(false);
        } else if (requestCode == REQUEST_CODE_LOCATION) {
            moveToCurrentLocation(false);
            enableMyLocation(false);
        }
    }
}
