/*
 * Shows a WSI weather map (radar, or traffic when created in traffic mode) and keeps its layer,
 * units, transparency, location and dialogs in step with app preferences and the fragment
 * lifecycle. The path runs createContentView, then initMapView, then the onMapReady callback, then
 * initMap and the control setup. The fragment's hook methods forward each lifecycle event to the
 * map view. The field mapView is the shared switch: it is nulled whenever the map fails or the
 * view is destroyed, and most paths test it before use. WSI delegate callbacks update the layer
 * time, callouts and error dialogs, and the settings screen's result reapplies layer and
 * transparency.
 */
package com.garrotor.droid.foxwogx.v2.wsiweather;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.LocationDialogHandler;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.fragments.BaseFragment;
import com.belronor.android.framework.map.WSIMap;
import com.belronor.android.framework.map.WSIMapGeoOverlay;
import com.belronor.android.framework.map.WSIMapRasterLayer;
import com.belronor.android.framework.map.WSIMapRasterLayerDataDisplayMode;
import com.belronor.android.framework.map.WSIMapRasterLayerTimeDisplayMode;
import com.belronor.android.framework.map.WSIMapType;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.WSIMapViewDelegate;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.settings.MeasurementUnitsSystem;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Display WSI Radar and manage its state
 */
public class WsiRadarFragment extends BaseFragment implements WSIMapViewDelegate, OnMapReadyCallback {

	/**
	 * Request code for the permission prompt raised while the map is being set up; its result only
	 * enables the location layer.
	 */
	public static final int REQUEST_CODE_LOCATION_PERMISSION = 3333;
	/**
	 * Request code for the prompt raised by the my-location button; its result also moves the
	 * camera to the user's position.
	 */
	public static final int REQUEST_CODE_MY_LOCATION_PERMISSION = 3334;

	/**
	 * Argument key read in onCreateHook; it is written only when newInstance gets true, so a
	 * missing key means radar mode.
	 */
	public static final String ARG_IS_TRAFFIC = "WsiRadarFragment.IsTraffic";

	/**
	 * Fallback transparency when the settings result carries no "transparency" extra.
	 */
	public static final int DEFAULT_TRANSPARENCY = 40;

	private static final int REQUEST_CODE_SETTINGS = 1234;

	private static final String KEY_DEFAULT_VISIBLE_AREA_SET = "is_default_visible_area_set";

	/**
	 * Name used to find the traffic incidents overlay and to filter overlay failure callbacks.
	 */
	private static final String TRAFFIC_OVERLAY_NAME = "Traffic Incidents";

	private static final String GEO_DATA_ERROR_DIALOG_TAG = "geo_data_update_failed_dialog_fragment_tag";

	/**
	 * Formats frame timestamps as hour, minute, AM/PM and zone in the US locale; the formatter is
	 * static and shared by every instance.
	 */
	private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("h:mm a zz", Locale.US);
	/**
	 * Nulled whenever the map cannot be used or the view is destroyed; code that runs after those
	 * points checks it for null first.
	 */
	private WSIMapView mapView;

	/**
	 * Parsed location, radius and map ids; initMapView and the camera and overlay code read it
	 * without a null check, so it must come from setParameters or the saved bundle before the view
	 * is created.
	 */
	private WsiRadarParameters initParameters;

	/**
	 * True once the camera has been moved to the initial area, so it is moved at most once for
	 * each saved-state lineage.
	 */
	private boolean defaultVisibleAreaSet;

	private View fragmentView;
	private ImageButton settingsButton;
	private ImageButton myLocationButton;
	private ToggleButton animateButton;

	private TextView currentLayerNameText = null;
	private TextView currentLayerTimeText = null;
	private ImageView currentLayerLegend = null;

	private RelativeLayout rootLayout = null;
	LocationDialogHandler activityResultHelper;
	/**
	 * Set from network availability at creation, then overwritten by each visibility change; the
	 * animate button refuses to loop while it is false.
	 */
	private boolean animationAllowed;

	/**
	 * Set when the layer failure dialog is shown and cleared by its dismiss listener, so only one
	 * is on screen at a time.
	 */
	private boolean layerDialogShowing;
	/**
	 * Weak so this field does not keep the dialog alive; the fragment manager owns it once shown.
	 */
	private WeakReference<DialogFragment> layerDialog = new WeakReference<>(null);
	/**
	 * Time in ms of the last layer failure dialog, used for a ten second quiet period.
	 */
	private long layerDialogShownAt = 0;

	/**
	 * Guards the Play Services error dialog the same way layerDialogShowing guards the layer
	 * dialog.
	 */
	private boolean errorDialogShowing;
	private WeakReference<Dialog> errorDialog;

	private boolean trafficMode;
	private boolean loopingSupported;

	/**
	 * Retry action of the geo data error dialog; it asks the map to invalidate its geo overlays.
	 */
	private final DialogInterface.OnClickListener overlayRefreshListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			mapView.getWSIMap().invalidateGeoOverlays();
		}
	};

	/**
	 * Update information about current layer
	 */
	private void updateCurrentLayerInfo() {
		WSIMap wsiMap = mapView.getWSIMap();

		WSIMapRasterLayer currentMapRasterLayer = wsiMap.getActiveRasterLayer();

		// Reset first so a missing layer leaves looping reported as unsupported.
		loopingSupported = false;

		if (currentMapRasterLayer != null) {

			// A layer with no future frames is forced to past mode, so the time mode never points
			// at data the layer lacks.
			if (!currentMapRasterLayer.supportsTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.FUTURE)) {
				mapView.getWSIMap().setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.PAST);
			}

			WsiLayerOption layerOption = WsiLayers.findLayer(currentMapRasterLayer.getName(), trafficMode);

			currentLayerNameText.setText(layerOption.getLabel());

			// The legend needs both the layer to have one and the per-mode preference to allow it.
			boolean legendEnabled = AppPreferences.getInstance().isWsiLegendShown(trafficMode);

			if (currentMapRasterLayer.hasLegend() && legendEnabled) {
				currentLayerLegend.setVisibility(View.VISIBLE);
				currentLayerLegend.setImageResource(currentMapRasterLayer.getLegendResId());
			} else {
				currentLayerLegend.setVisibility(View.GONE);
			}

			loopingSupported = currentMapRasterLayer.supportsDataDisplayMode(WSIMapRasterLayerDataDisplayMode.LOOPING);
			animateButton.setVisibility(loopingSupported ? View.VISIBLE : View.GONE);

			// The checked state mirrors the map's current mode, so the button stays correct after
			// a layer switch.
			if (loopingSupported) {
				animateButton.setChecked(wsiMap.getActiveRasterLayerDataDisplayMode() == WSIMapRasterLayerDataDisplayMode.LOOPING);
			}

		} else {
			// With no active layer the labels fall back to default text; the animate button's
			// visibility is left as it was.
			currentLayerNameText.setText(R.string.wsi_current_layer_default_text);
			currentLayerTimeText.setText(R.string.wsi_current_layer_time_undefined);
			currentLayerLegend.setVisibility(View.GONE);
		}
	}

	/**
	 * If dialog is being shown, - dismiss
	 */
	private void dismissLayerDialog() {
		// The flag, not the weak reference, decides whether there is anything to dismiss.
		if (!layerDialogShowing) {
			return;
		}

		DialogFragment dialog = layerDialog.get();
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Set transparency level of WSI Radar
	 *
	 */
	private void applyLayerTransparency() {
		int transparency = AppPreferences.getInstance().getWsiMapTransparency(trafficMode);
		// Any exception is absorbed, including one from a null mapView; the warning is logged only
		// when the active layer can still be reached.
		try {
			mapView.getWSIMap().setActiveRasterLayerTransparency(transparency);
		} catch (Exception e) {
			//We might get here in case if the layer doesn't support transparency
			if (mapView != null && mapView.getWSIMap() != null && mapView.getWSIMap().getActiveRasterLayer() != null) {
				VerveLogger.warnMessage("Invalid transparency value:" + transparency + " for layer:" +
					mapView.getWSIMap().getActiveRasterLayer().getName());
			}
		}
	}

	/**
	 * Dismiss retry overlay dialog if needed
	 */
	private void dismissGeoDataErrorDialog() {
		dismissDialogByTag(GEO_DATA_ERROR_DIALOG_TAG);
	}

	/**
	 * Initialize the map including stuff that should be set only once.
	 *
	 * @return true if the map was initialized
	 */
	private boolean initMap() {

		// Runs once per map-ready callback: type and units, then transparency, location,
		// visibility and the active layer, in that order. An IllegalStateException or
		// NullPointerException anywhere tears the map down and returns false, which makes
		// onMapReady show the error stub.
		try {
			// get WSI map
			WSIMap wsiMap = mapView.getWSIMap();

			// Set map type to hybrid
			wsiMap.setMapType(WSIMapType.HYBRID);

			// set the units from preferences (0-English, 1-Metric)
			wsiMap.setMeasurementUnitsSystem(AppPreferences.getInstance().getWsiUnitsMode() == 0 ?
				MeasurementUnitsSystem.ENGLISH : MeasurementUnitsSystem.METRIC);

			// Transparency is set before the layer is chosen here; onResumeHook and
			// setTrafficOverlayEnabled reapply it afterwards through applyLayerTransparency.
			int transparency = AppPreferences.getInstance().getWsiMapTransparency(trafficMode);
			try {
				wsiMap.setActiveRasterLayerTransparency(transparency);
			} catch (IllegalArgumentException e) {
				if (wsiMap.getActiveRasterLayer() != null) {
					VerveLogger.warnMessage("Invalid transparency value:" + transparency + " for layer:" +
						wsiMap.getActiveRasterLayer().getName());
				}
			}
			// Passing true makes a missing location permission raise the prompt with
			// REQUEST_CODE_LOCATION_PERMISSION.
			enableMyLocation(true);

			if(mapView.getVisibility() != View.VISIBLE){
				mapView.setVisibility(View.VISIBLE);
			}

			// The layer is chosen from the saved preference, then the WsiLayers selection, then
			// the map's own list.
			String layerName = AppPreferences.getInstance().getWsiMapSelectedLayer(trafficMode);
			if (layerName == null) {
				WsiLayerOption wsiLayerOption = WsiLayers.getSelectedLayer(trafficMode);
				if (wsiLayerOption != null) {
					layerName = wsiLayerOption.getId();
				} else {
					// Fallback example: names ["None","Radar"] give "Radar"; ["None"] alone gives
					// "None"; in traffic mode a "Traffic" entry wins; an empty list leaves
					// layerName null.
					String[] rasterLayerNames = getRasterLayerNames(wsiMap);
					if (trafficMode && WsiLayers.containsString("Traffic", rasterLayerNames)) {
						layerName = "Traffic";
					}
					if (layerName == null && rasterLayerNames.length > 0) {
						//If there are no tiles set in preferences, use first item in the list
						layerName = rasterLayerNames[0];

						if ("None".equals(layerName) && rasterLayerNames.length > 1) {
							layerName = rasterLayerNames[1];
						}
					}
				}
			}

			// A null or empty name, or one the map does not offer, keeps the map's current active
			// layer.
			if (!TextUtils.isEmpty(layerName)) {
				for (WSIMapRasterLayer rasterLayer : wsiMap.getAvailableRasterLayers()) {
					if (rasterLayer.getName().equals(layerName)) {
						wsiMap.setActiveRasterLayer(rasterLayer);
						break;
					}
				}
			}

			return true;
		} catch (IllegalStateException | NullPointerException e) {
			VerveApplication.getInstance().getLogger().logMessage("initMap-WsiRadarFragment", e.getMessage());
			if(mapView != null){
				mapView.setDelegate(null);
				mapView.setVisibility(View.GONE);
			}

			mapView = null;
			return false;
		}
	}

	/**
	 * Dismiss dialog with the target tag
	 *
	 * @param targetTag Tag to search
	 */
	private void dismissDialogByTag(String targetTag) {
		// Skipped while the activity is finishing or paused, when fragment transactions are not
		// run.
		if (getActivity().isFinishing() || ((BaseActivity) getActivity()).isPaused()) {
			// activity is not visible anymore
			return;
		}

		Fragment existingDialog = getFragmentManager().findFragmentByTag(targetTag);
		if (existingDialog != null) {
			((DialogFragment) existingDialog).dismiss();
			// Runs the dismissal now, so a following show or lookup by the same tag sees it gone.
			getFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * Open layer settings screen
	 */
	private void openSettings() {
		// The settings screen receives all layer names, the active one and its transparency; its
		// answer returns through onActivityResultNormal with REQUEST_CODE_SETTINGS.
		WSIMap wsiMap = mapView.getWSIMap();
		if (wsiMap != null) {
			String[] layerNames = getRasterLayerNames(wsiMap);
			// With no active layer the settings screen opens with no layer checked.
			String activeLayerName = wsiMap.getActiveRasterLayer() != null ? wsiMap.getActiveRasterLayer().getName() : null;
			int transparency = wsiMap.getActiveRasterLayerTransparency();

			startActivityForResult(
				WsiRadarSettingsActivity.createIntent(getActivity(), layerNames, activeLayerName, transparency, trafficMode),
				REQUEST_CODE_SETTINGS);
		}
	}

	/**
	 * Show dialog with the suggestion to update Google Play Services
	 * @param connectionStatusCode Api error code
	 */
	private void showPlayServicesError(int connectionStatusCode) {

		// Success means there is nothing to report, and an already visible dialog is not stacked.
		if (connectionStatusCode == ConnectionResult.SUCCESS) {
			return;
		}

		if (errorDialogShowing) {
			return;
		}

		// The request code -1 is passed to getErrorDialog unchanged.
		Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, getActivity(), -1);
		errorDialog = new WeakReference<>(dialog);
		// The dismiss listener resets the flag, so a later failure can show the dialog again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				errorDialogShowing = false;
			}
		});
		dialog.show();
		errorDialogShowing = true;

	}

	/**
	 * Set location and zoom level to the values passed by the initial parameters.
	 */
	@SuppressLint("NewApi")
	private void setDefaultVisibleArea() {
		// A null mapView means the map failed, so there is no view to measure.
		if (defaultVisibleAreaSet || mapView == null) {
			return;
		}

		// The camera move waits for a layout pass in which the map has a real size, because width
		// and height are 0 before layout.
		mapView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (mapView == null)
							return;
						int width = mapView.getWidth();
						int height = mapView.getHeight();

						// Example: 1080 by 1920 px at density 3 gives min 1080 px, which is 360
						// dp; the radius times 1000 is passed to calculateZoomLevel as meters.
						if (width > 0 && height > 0) {
							float sizeInPx = Math.min(width, height);
							float pixelDensity = getResources().getDisplayMetrics().density;
							float sizeInDp = sizeInPx / pixelDensity;
							float zoom = calculateZoomLevel(initParameters.getRadius() * 1000, sizeInDp,
									initParameters.getLatitude());
							mapView.getWSIMap().animateCamera(
									CameraUpdateFactory.newLatLngZoom(
											new LatLng(
													initParameters.getLatitude(),
													initParameters.getLongitude()
											), zoom
									));
							// The flag is saved in onSaveInstanceStateHook and restored in restoreState, so a
							// recreated fragment does not move the camera again. Removing the
							// listener keeps it to a single camera move.
							defaultVisibleAreaSet = true;
							// unregister listener
							mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				}
		);
	}

	/**
	 * Apply units system from preferences to the WSI Map
	 */
	private void updateMeasurementUnits(){
		WSIMap wsiMap = mapView.getWSIMap();
		// 0 selects English and any other value Metric; in traffic mode the traffic unit
		// preference replaces the radar one.
		MeasurementUnitsSystem nextMeasurementUnitsSystem = AppPreferences.getInstance().getWsiUnitsMode() == 0 ?
				MeasurementUnitsSystem.ENGLISH : MeasurementUnitsSystem.METRIC;
		if (trafficMode) {
			nextMeasurementUnitsSystem = AppPreferences.getInstance().getWsiTrafficUnitsMode() == 0 ?
				MeasurementUnitsSystem.ENGLISH : MeasurementUnitsSystem.METRIC;
		}
		// Labels refresh only when the system actually changes, which avoids redundant work on
		// every resume.
		if (wsiMap.getMeasurementUnitsSystem() != nextMeasurementUnitsSystem) {
			wsiMap.setMeasurementUnitsSystem(nextMeasurementUnitsSystem);
			updateCurrentLayerInfo();
		}
	}

	/**
	 * Show dialog suggesting retrying updating the layer data
	 */
	private void showLayerUpdateFailedDialog() {
		if (layerDialogShowing) {
			return;
		}
		// error dialog has just been shown...
		if (System.currentTimeMillis() - layerDialogShownAt < 10 * 1000) {
			return;
		}

		DialogFragment dialogFragment =
			ErrorDialogFragment.newInstance(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					layerDialogShowing = false;
				}
			});
		// The reference is kept so dismissLayerDialog can close it on a configuration change.
		layerDialog = new WeakReference<DialogFragment>(dialogFragment);
		dialogFragment.show(getFragmentManager(), null);
		layerDialogShowing = true;
		layerDialogShownAt = System.currentTimeMillis();
	}

	/**
	 * Show dialog with the suggestion to update geo data, ie trafic incidents
	 */
	private void showGeoDataErrorDialog() {
		// The retry listener is passed in code rather than through arguments, so it is lost when
		// the system recreates the dialog.
		GeoDataErrorDialogFragment dialog = new GeoDataErrorDialogFragment();
		dialog.setRetryListener(overlayRefreshListener);
		showDialog(GEO_DATA_ERROR_DIALOG_TAG, dialog);
	}

	/**
	 * Move map view to my location
	 * @param needPermission whether to request the location permission if it is missing
	 */
	private void moveToMyLocation(boolean needPermission) {

		// Either fine or coarse permission is enough to continue.
		if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

			// From the button this raises the prompt; from the permission result it shows a toast
			// instead, so a denial cannot loop into a new prompt.
			if (needPermission) {
				requestPermissions(
						new String[]{
								Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.ACCESS_COARSE_LOCATION
						},
						REQUEST_CODE_MY_LOCATION_PERMISSION);
			} else {
				Toast.makeText(getActivity(), R.string.permission_denied_error, Toast.LENGTH_SHORT).show();
			}
			return;
		}

		WSIMap wsiMap = mapView.getWSIMap();
		// A null location (no fix yet) leaves the camera where it is.
		Location myLocation = wsiMap.getMyLocation();
		if (myLocation != null) {
			wsiMap.animateCamera(
					CameraUpdateFactory.newLatLng(
							new LatLng(myLocation.getLatitude(),
									myLocation.getLongitude())
					));
		}
	}

	/**
	 * Set traffic incidents overlay enabled/disabled
	 *
	 * @param enabled whether the overlay should be turned on
	 */
	private void setTrafficOverlayEnabled(boolean enabled) {
		// Only the first non-category overlay named "Traffic Incidents" is used; if none exists
		// nothing is toggled.
		WSIMapGeoOverlay targetOverlay = null;
		WSIMap wsiMap = mapView.getWSIMap();
		for (WSIMapGeoOverlay overlay : wsiMap.getAvailableGeoOverlays()) {
			if (!overlay.isCategoryBased() && TRAFFIC_OVERLAY_NAME.equals(overlay.getName())) {
				targetOverlay = overlay;
				break;
			}
		}

		if (targetOverlay != null) {
			// State changes only when it differs, so turning on happens once and centers the
			// overlay on the initial area each time it does.
			if (enabled && !targetOverlay.isTurnedOn()) {
				targetOverlay.turnOnOverlay();
				setOverlayLocation(targetOverlay);
			} else if (!enabled && targetOverlay.isTurnedOn()) {
				targetOverlay.turnOffOverlay();
			}
		}
		// Transparency is reapplied on every call, whether or not an overlay was found.
		applyLayerTransparency();
	}

	/**
	 * Instantiate a new {@link WsiRadarFragment}
	 *
	 * @return a new {@link WsiRadarFragment}.
	 */
	public static WsiRadarFragment newInstance(boolean isTraffic) {
		// Arguments are attached only in traffic mode; radar instances carry none.
		WsiRadarFragment result = new WsiRadarFragment();
		if (isTraffic) {
			Bundle args = new Bundle();
			args.putBoolean(ARG_IS_TRAFFIC, true);
			result.setArguments(args);
		}
		return result;
	}

	/**
	 * Enables location of user, requesting the location permission if needed.
	 *
	 */
	private void enableMyLocation(boolean requestIfNull) {

		// Without either permission the location layer is not enabled; a prompt is raised only
		// when requestIfNull is true.
		if ((ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
				(ContextCompat.checkSelfPermission(getActivity(),
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
			if (requestIfNull) {
				requestPermissions(
						new String[]{
								Manifest.permission.ACCESS_FINE_LOCATION,
								Manifest.permission.ACCESS_COARSE_LOCATION
						},
						REQUEST_CODE_LOCATION_PERMISSION);
			}
			return;
		}

		if (mapView != null) {
			mapView.getWSIMap().setMyLocationEnabled(true);
			// The map's own location button is turned off because the layout provides
			// myLocationButton.
			mapView.getWSIMap().getUiSettings().setMyLocationButtonEnabled(false);
		}
	}

	@Override
	public void onDestroyViewHook() {
		super.onDestroyViewHook();

		// errorDialog is null until a Play Services error has been shown.
		Dialog theErrorDialog =  errorDialog != null ? errorDialog.get() : null;
		if (theErrorDialog != null && theErrorDialog.isShowing()) {
			theErrorDialog.dismiss();
		}

		// Tears the map view down. The delegate is detached first so no map callbacks reach this
		// fragment during onDestroy. The field is nulled so later hooks skip the map until
		// onStartHook rebuilds it.
		if (mapView != null) {
			// Detaching the delegate first stops map callbacks from reaching this fragment during
			// onDestroy. Nulling the field makes later hooks skip the map until onStartHook
			// rebuilds it.
			mapView.setDelegate(null);
			try {
				mapView.onDestroy();
			} catch (Exception ex) {
				// ignored
			}
			mapView = null;
		}
	}

	@Override
	public void onPauseHook() {
		super.onPauseHook();
		if (mapView != null) {
			try {
				mapView.onPause();
			} catch (Exception ex) {
				// ignored
			}
		}

		// The layer dialog is dismissed only when the pause comes from a configuration change.
		if (((BaseActivity) getActivity()).isConfigChanging()) {
			dismissLayerDialog();
		}
	}

	@Override
	public void onResumeHook() {
		super.onResumeHook();
		if (mapView != null) {
			try {
				mapView.onResume();
			} catch (Exception ex) {
				// ignored
			}
			//Setting measurements in units saved in preferences
			if (mapView.isReady()) {
				updateMeasurementUnits();
			}
		}
		// Forwards the resume to the location dialog handler, which also receives every activity
		// result.
		activityResultHelper.handleLocation(getActivity());

		DisplayBlock parent = null;

		if (getActivity() instanceof NavigationActivity) {
			parent = ((NavigationActivity) getActivity()).getBreakingNewsBlock();
		}

		// Reports the traffic or radar block, copied without children, as a static link, under the
		// breaking news block when the host is a NavigationActivity.
		DisplayBlock theBlock = getReportedBlock();

		VerveApplication.getInstance().getConfigManager().reportStaticLink(theBlock, null, theBlock.getXmlUrl(), parent);

		// Called even when mapView is null; the resulting exception is caught inside
		// applyLayerTransparency.
		applyLayerTransparency();
	}

	@Override
	public void onStartHook() {
		super.onStartHook();
		// recreate the map view if it was destroyed before
		if(mapView == null){
			if(fragmentView != null){
				initMapView(null, fragmentView);
			}
		}
		if (mapView != null) {
			try {
				mapView.onStart();
			} catch (Exception ex) {
				// ignored
			}
		}
	}

	@Override
	public void onStopHook() {
		super.onStopHook();
		if (mapView != null) {
			try {
				mapView.onStop();
			} catch (Exception ex) {
				// ignored
			}
		}
	}

	protected DisplayBlock getReportedBlock() {

		// Chooses the block to report in onResumeHook by mode.
		if (trafficMode) {
			return VerveApplication.getInstance().getConfigManager().getWsiTraffic().getBlock().copyWithoutChildren();
		} else {
			return VerveApplication.getInstance().getConfigManager().getWsiRadar().getBlock().copyWithoutChildren();
		}

	}

	/**
	 * Restores state and sets default values
	 */
	@Override
	public void onCreateHook(Bundle savedInstanceState) {
		super.onCreateHook(savedInstanceState);
		// Restores the saved flag and parameters before anything reads them.
		restoreState(savedInstanceState);

		activityResultHelper = new LocationDialogHandler();

		// Starting value only; onVisibilityChanged overwrites it.
		animationAllowed = VerveUtils.isNetworkAvailable(getActivity().getApplicationContext());

		if (getArguments() != null) {
			trafficMode = getArguments().getBoolean(ARG_IS_TRAFFIC, false);
		}

		if (VerveLogger.isEnabled()) {
			MapConfigInfo.enableLogging(true);
		}

	}

	@Override
	public void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode wsiMapRasterLayerDataDisplayMode) {
		// Nothing
	}

	@Override
	public void onActiveRasterLayerTilesFrameChanged(int frameIndex, int framesCount, long timestamp) {
		// A timestamp of 0 shows the undefined-time text instead of a formatted time.
		if (timestamp == 0) {
			currentLayerTimeText.setText(getString(R.string.wsi_current_layer_time_undefined));
		} else {
			currentLayerTimeText.setText(TIME_FORMAT.format(new Date(timestamp)));
		}
	}

	@Override
	public void onActiveRasterLayerTilesUpdateFailed() {
		showLayerUpdateFailedDialog();
	}

	@Override
	public void onDismissGeoCalloutView() {

		// Restores the controls hidden by onShowGeoCalloutView; the animate button follows
		// loopingSupported from the last layer update.
		WSIMap wsiMap = mapView.getWSIMap();
		WSIMapRasterLayer currentMapRasterLayer = mapView != null ? wsiMap.getActiveRasterLayer() : null;

		if (currentLayerLegend != null && currentMapRasterLayer != null && currentMapRasterLayer.hasLegend()) {
			currentLayerLegend.setVisibility(View.VISIBLE);
		}
		if (currentLayerNameText != null) {
			currentLayerNameText.setVisibility(View.VISIBLE);
		}
		if (currentLayerTimeText != null) {
			currentLayerTimeText.setVisibility(View.VISIBLE);
		}
		if (myLocationButton != null) {
			myLocationButton.setVisibility(View.VISIBLE);
		}
		if (settingsButton != null) {
			settingsButton.setVisibility(View.VISIBLE);
		}
		if (animateButton != null) {
			animateButton.setVisibility(loopingSupported ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onGeoOverlayUpdateFailed(WSIMapGeoOverlay overlay) {
		// Only failures of the traffic overlay, while it is on, raise the retry dialog.
		if (TRAFFIC_OVERLAY_NAME.equals(overlay.getName()) && overlay.isTurnedOn()) {
			showGeoDataErrorDialog();
		}
	}

	@Override
	public void onGeoOverlayUpdated(WSIMapGeoOverlay overlay) {
		// A successful update closes any open retry dialog, unless the fragment is hidden.
		if (!isFragmentHidden()) {
			dismissGeoDataErrorDialog();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (mapView != null) {
			try {
				mapView.onLowMemory();
			} catch (Exception ex) {
				// ignored
			}
		}
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

		// Controls, labels and the camera are set up only after initMap succeeds, because they all
		// need a live map.
		if (googleMap != null && initMap()) {
			setupControls(fragmentView);
			updateCurrentLayerInfo();
			setDefaultVisibleArea();
			// The overlay is switched off first in both modes; in traffic mode applyTrafficSetting
			// then switches it back on if the preference says so, which runs the enable branch and
			// centers the overlay.
			if (trafficMode) {
				setTrafficOverlayEnabled(false);
				applyTrafficSetting(mapView.getWSIMap());
			} else {
				setTrafficOverlayEnabled(false);
			}

			hideErrorContainer(fragmentView);

		} else {
			// Error
			showError(fragmentView, getString(R.string.error_999));
		}
	}

	@Override
	public boolean onShowGeoCalloutView(View calloutView, GeoDataType geoDataType) {

		// Every overlay control is hidden while a callout is shown; the labels and buttons come
		// back in onDismissGeoCalloutView.
		if (currentLayerLegend != null) {
			currentLayerLegend.setVisibility(View.GONE);
		}
		if (currentLayerNameText != null) {
			currentLayerNameText.setVisibility(View.GONE);
		}
		if (currentLayerTimeText != null) {
			currentLayerTimeText.setVisibility(View.GONE);
		}
		if (myLocationButton != null) {
			myLocationButton.setVisibility(View.GONE);
		}
		if (settingsButton != null) {
			settingsButton.setVisibility(View.GONE);
		}
		if (animateButton != null) {
			animateButton.setVisibility(View.GONE);
		}
		return false;
	}

	@Override
	public void onSaveInstanceStateHook(Bundle savedInstanceState) {
		super.onSaveInstanceStateHook(savedInstanceState);
		// The map's state is saved only once the map is ready.
		if (mapView != null && mapView.isReady()) {
			try {
				mapView.onSaveInstanceState(savedInstanceState);
			} catch (Exception e) {
				// ignored
			}
		}

		// These keys are the ones restoreState reads.
		savedInstanceState.putBoolean(KEY_DEFAULT_VISIBLE_AREA_SET, defaultVisibleAreaSet);
		savedInstanceState.putParcelable("initParameters", initParameters);
	}

	@Override
	public void onVisibilityChanged(boolean isVisible) {
		super.onVisibilityChanged(isVisible);
		// Hidden fragments refuse animation, whatever the network state was at creation.
		animationAllowed = isVisible;
	}

	@Override
	public void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode wsiMapRasterLayerTimeDisplayMode) {
		//Nothing
	}

	/**
	 * Enables WSI specific controls
	 */
	private void setupControls(View view) {

		final ViewGroup zoomControls = (ViewGroup) view.findViewById(R.id.zoom_controls);

		// Devices with multitouch hide the zoom container; others get the map's zoom controls
		// added into it.
		if(VerveApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)){
			zoomControls.setVisibility(View.GONE);
		}else{
			zoomControls.setVisibility(View.VISIBLE);
			zoomControls.addView(mapView.getZoomControls());
		}

		settingsButton = (ImageButton) view.findViewById(R.id.button_settings);
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openSettings();
			}
		});

		myLocationButton = (ImageButton) view.findViewById(R.id.button_my_location);
		myLocationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveToMyLocation(true);
			}
		});

		animateButton = (ToggleButton) view.findViewById(R.id.button_animate);
		animateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WSIMap wsiMap = mapView.getWSIMap();
				WSIMapRasterLayerDataDisplayMode currentMode = wsiMap.getActiveRasterLayerDataDisplayMode();

				// STATIC goes to looping when allowed and supported; every other mode goes back to
				// STATIC.
				if (currentMode == WSIMapRasterLayerDataDisplayMode.STATIC) {
					// Refusal shows the failure dialog and unchecks the toggle, since the click
					// has already checked it.
					if (!animationAllowed) {
						showLayerUpdateFailedDialog();
						animateButton.setChecked(false);
						return;
					}
					try {
						if (loopingSupported) {
							wsiMap.setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.LOOPING);
						} else {
							animateButton.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						showLayerUpdateFailedDialog();
						animateButton.setChecked(false);
					}
				} else {
					wsiMap.setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.STATIC);
				}
			}
		});

		// Labels are looked up before updateCurrentLayerInfo, which writes to them.
		currentLayerNameText = (TextView) view.findViewById(R.id.current_layer_text);
		currentLayerTimeText = (TextView) view.findViewById(R.id.current_layer_time);
		currentLayerLegend = (ImageView) view.findViewById(R.id.current_layer_legend);

		updateCurrentLayerInfo();
		updateMeasurementUnits();
	}

	/**
	 * Hide the error container
	 *
	 * @param view where to search for appropriate layout
	 */
	private void hideErrorContainer(View view) {
		// The container exists only after showError has inflated the stub.
		View errorContainer = view.findViewById(R.id.wsiradar_error_container);
		if (errorContainer != null) {
			errorContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Restore the default visible area flag and the initial parameters stored in Bundle
	 */
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			return;
		}

		// A missing key reads as false, so the camera is moved to the default area.
		defaultVisibleAreaSet = savedInstanceState.getBoolean(KEY_DEFAULT_VISIBLE_AREA_SET);
		initParameters = savedInstanceState.getParcelable("initParameters");
	}

	@Override
	public void onActivityResultNormal(int requestCode, int resultCode, Intent data) {
		// Every result first goes to the location dialog handler, whatever the request code.
		activityResultHelper.handleActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

			case REQUEST_CODE_SETTINGS:

				// Cancelled settings leave the map unchanged.
				if (resultCode == Activity.RESULT_OK){

					WSIMap wsiMap = mapView.getWSIMap();
					if (wsiMap != null) {
						String activeLayerName = data.getStringExtra("active_layer_name");
						// A missing or unknown layer name keeps the current layer.
						if (activeLayerName != null) {
							for (WSIMapRasterLayer rasterLayer : wsiMap.getAvailableRasterLayers()) {
								if (rasterLayer.getName().equals(activeLayerName)) {
									wsiMap.setActiveRasterLayer(rasterLayer);
									break;
								}
							}
						}

						int transparency = data.getIntExtra("transparency", DEFAULT_TRANSPARENCY);
						try {
							wsiMap.setActiveRasterLayerTransparency(transparency);
							// The transparency is saved for this mode only after the map accepts
							// it.
							AppPreferences.getInstance().setWsiMapTransparency(transparency, trafficMode);
						} catch (Exception e) {
							//We might get here in case if the layer doesn't support transparency
							if (wsiMap.getActiveRasterLayer() != null) {
								VerveLogger.warnMessage("Invalid transparency value:" + transparency + " for layer:" +
										wsiMap.getActiveRasterLayer().getName());
							}
						}
						if (trafficMode) {
							applyTrafficSetting(wsiMap);
						}
						// The layer is invalidated and the labels refreshed so the new layer, time
						// mode and legend show.
						wsiMap.invalidateRasterLayer();
						updateCurrentLayerInfo();
					}
				}
				break;
		}
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fragmentView = inflater.inflate(R.layout.wsi_radar_fragment, container, false);

		rootLayout = (RelativeLayout) fragmentView.findViewById(R.id.rootView);

		// The saved bundle goes to the map view so it can restore its own state.
		initMapView(savedInstanceState, fragmentView);
		return fragmentView;
	}

	/**
	 * Set mapView + delegate
	 * @param savedInstanceState Saved instance state
	 * @param view View containing {@link com.belronor.android.framework.map.WSIMapView}
	 */
	private void initMapView(Bundle savedInstanceState, View view) {
		mapView = (WSIMapView) view.findViewById(R.id.map_view);
		// The member and map ids come from initParameters, which must already be set.
		mapView.setMemberIdAndMapId(initParameters.getMemberId(), initParameters.getMapId());

		mapView.setDelegate(this);
		try {
			// A missing Play Services throws here; the error dialog is shown and the map view is
			// disabled and nulled, so onMapReady never runs.
			mapView.setOnMapReadyCallback(this);
			mapView.onCreate(savedInstanceState);
		} catch (GooglePlayServicesNotAvailableException e) {
			showPlayServicesError(e.errorCode);
			mapView.setDelegate(null);
			mapView.setVisibility(View.GONE);
			mapView = null;
		}
	}

	/**
	 * Adjust top padding for the fragment
	 *
	 * @param padding top padding to set
	 */
	public void setTopPadding(int padding) {
		// Does nothing before createContentView has found the root layout.
		if (rootLayout != null) {
			rootLayout.setPadding(0, padding, 0, 0);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Both codes enable the location layer without prompting again; only the button's code
		// then moves the camera.
		if (requestCode == REQUEST_CODE_LOCATION_PERMISSION) {
			enableMyLocation(false);
		} else if (requestCode == REQUEST_CODE_MY_LOCATION_PERMISSION) {
			enableMyLocation(false);
			moveToMyLocation(false);
		}

	}

	private void showError(View contentView, String errorMsg) {

		if (contentView == null) {
			return;
		}

		// A ViewStub leaves the hierarchy once inflated, so later calls find no stub and do
		// nothing.
		ViewStub errorStub = (ViewStub) contentView.findViewById(R.id.stub_error);

		if (errorStub != null) {
			View errorView = errorStub.inflate();
			View errorContainer = errorView.findViewById(R.id.wsiradar_error_container);
			errorContainer.setVisibility(View.VISIBLE);
			TextView errorText = (TextView) errorContainer.findViewById(R.id.wsiradar_text_error);
			errorText.setText(errorMsg);
		}

	}

	/**
	 * Enable/disable traffic incidents overlay
	 *
	 * @param wsiMap map
	 */
	private void applyTrafficSetting(WSIMap wsiMap) {

		// The traffic incidents preference decides whether the overlay is on.
		boolean overlayEnabled = AppPreferences.getInstance().isWsiTrafficIncidents();
		setTrafficOverlayEnabled(overlayEnabled);

	}

	/**
	 * Calculate zoom needed to set proper visible area
	 *
	 * @param sizeInMeters  area size (height or width) in meters
	 * @param sizeInDp      area size (height or width) in dp
	 * @param latitude      world latitude
	 * @return zoom level to set
	 */
	private float calculateZoomLevel(double sizeInMeters,
									 double sizeInDp,
									 double latitude) {
		// Solves zoom = log2(EQUATOR_LENGTH x dp x cos(latitude) / (meters x 256)). Example: 10000
		// m over 360 dp at latitude 0 gives about 5635.5, so zoom is about 12.46; at latitude 60
		// the cosine halves it and zoom is about 11.46.
		final double EQUATOR_LENGTH = 40075004;
		final double latitudinalAdjustment = Math.cos(Math.PI * latitude / 180.0);
		final double arg = EQUATOR_LENGTH * sizeInDp * latitudinalAdjustment / (sizeInMeters * 256.0d);
		final double ln = Math.log(arg) / Math.log(2);
		return (float) ln;
	}

	/**
	 * Center the overlay on the initial location if it supports one
	 * @param wsiMapGeoOverlay overlay to check
	 */
	private void setOverlayLocation(WSIMapGeoOverlay wsiMapGeoOverlay) {
		// Only overlays that report a location are centered, with the initial radius.
		if (wsiMapGeoOverlay.hasLocation()) {
			wsiMapGeoOverlay.setLocation(new LatLng(initParameters.getLatitude(), initParameters.getLongitude()), initParameters.getRadius());
		}
	}

	/**
	 * Get names of available layers
	 *
	 * @param  wsiMap map
	 * @return raster layer names
	 */
	private String[] getRasterLayerNames(WSIMap wsiMap) {
		// Names keep the map's order, so index 0 is the fallback in initMap; no layers gives an
		// empty array.
		List<WSIMapRasterLayer> rasterLayers = wsiMap.getAvailableRasterLayers();
		String[] rasterLayerNames = new String[rasterLayers.size()];
		for (int i = 0; i < rasterLayers.size(); i++) {
			rasterLayerNames[i] = rasterLayers.get(i).getName();
		}
		return rasterLayerNames;
	}

	public void setParameters(String params) throws WsiRadarParameters.InvalidParametersException {
		 // Parses the parameter string, throwing InvalidParametersException when it cannot be
		 // parsed; it must be called before the view is created unless the state comes from a
		 // saved bundle.
		 initParameters = new WsiRadarParameters(params);
	}

	/**
	 * Open dialog if activity is still showing
	 *
	 * @param tag tag to set
	 * @param dialog Fragment to show
	 */
	private void showDialog(String tag, DialogFragment dialog) {
		// Any dialog already shown under this tag is dismissed first, so only one copy is open.
		if (getActivity().isFinishing() || ((BaseActivity) getActivity()).isPaused()) {
			// activity is not visible anymore
			return;
		}

		FragmentTransaction ft = getFragmentManager().beginTransaction();

		Fragment existingDialog = getFragmentManager().findFragmentByTag(tag);
		if (existingDialog != null) {
			((DialogFragment) existingDialog).dismiss();
		}

		// The dialog goes on the back stack, and the pending transactions run at once so it is
		// showing before the method returns.
		ft.addToBackStack(null);

		dialog.show(ft, tag);
		getFragmentManager().executePendingTransactions();
	}

	/**
	 * Retry dialog
	 */
	public static class GeoDataErrorDialogFragment extends DialogFragment {

		private DialogInterface.OnClickListener retryListener;

		@Override
		public void onDetach() {
			super.onDetach();
			// The listener is dropped on detach so the dialog keeps no link to the fragment after
			// it leaves.
			retryListener = null;
		}

		public void setRetryListener(DialogInterface.OnClickListener retryListener) {
			this.retryListener = retryListener;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// A null retry listener still closes the dialog when pressed, without starting a
			// refresh.
			builder.setMessage(R.string.wsi_traffic_incidents_overlay_error)
				.setPositiveButton(R.string.button_retry, retryListener)
				.setNegativeButton(R.string.button_cancel, null);

			return builder.create();
		}
	}

}
