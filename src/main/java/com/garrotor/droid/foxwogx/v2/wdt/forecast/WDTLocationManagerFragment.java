/*
 * Shows and edits a reorderable list of forecast locations in a RecyclerView. Row 0 is treated as
 * the selected location, a current-location row appears while location services are on, and an add
 * row sits at the end. Each reorder, removal or addition reaches onLocationsChanged in the
 * ProgressListener. That callback writes row 0 to AppPreferences, as the selected location or,
 * when the activity has a pseudo location, as the overlay location, and reloads the forecast;
 * weatherListener then refreshes the activity's icon and background. A broadcast receiver,
 * registered on resume and unregistered on pause, shows or hides the current-location row, and
 * SwipeDragCallback drives handle drags and swipe deletion.
 */
package com.garrotor.droid.foxwogx.v2.wdt.forecast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.ads.common.SwipeLayout;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.LocationLookup;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.flexibleui.ripple.BackgroundHelper;
import com.garrotor.droid.foxwogx.v2.flexibleui.ripple.RoundRectDrawable;
import com.garrotor.droid.foxwogx.v2.fragments.BaseFragment;
import com.garrotor.droid.foxwogx.v2.weather.WeatherDataListener;
import com.garrotor.droid.foxwogx.v2.wdt.DownloadCallback;
import com.garrotor.droid.foxwogx.v2.wdt.ItemChangeListener;
import com.garrotor.droid.foxwogx.v2.wdt.ProgressListener;
import com.garrotor.droid.foxwogx.v2.wdt.StateListener;
import com.garrotor.droid.foxwogx.v2.wdt.ViewHolderCallback;
import com.garrotor.droid.foxwogx.v2.wdt.WeatherDownloader;
import com.garrotor.droid.foxwogx.v2.wdt.WeatherException;
import com.garrotor.droid.foxwogx.v2.wdt.activities.WDTForecastLocationActivity;
import com.garrotor.droid.foxwogx.v2.wdt.cache.ForecastCache;
import com.garrotor.droid.foxwogx.v2.wdt.model.Forecast;
import com.garrotor.droid.foxwogx.v2.wdt.model.LocationItem;
import com.garrotor.droid.foxwogx.v2.wdt.model.Place;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements ViewHolderCallback so that the adapter's view holders can ask the fragment to start a
 * drag, since the ItemTouchHelper is owned here.
 */
public class WDTLocationManagerFragment extends BaseFragment implements ViewHolderCallback {

    /**
     * The same action is used for the IntentFilter in onResumeHook and for the check in
     * LocationReceiver, so the two stay matched.
     */
    private static final String PROVIDERS_CHANGED_ACTION = "android.location.PROVIDERS_CHANGED";
    /**
     * Applied to both add and remove animations of the list's item animator.
     */
    private static final int ANIMATION_DURATION_MS = 500;
    /**
     * Minimum gap in milliseconds between accepted row taps and drag starts; both paths read and
     * write the one lastClickTime, so a drag start also blocks a tap that follows within this
     * window.
     */
    private static final int CLICK_DEBOUNCE_MS = 300;

    /**
     * Created in createContentView; onStartDrag relies on it, so drags can only start once the
     * view exists.
     */
    private ItemTouchHelper itemTouchHelper;
    private long lastClickTime = 0;
    private AppLogger logger;

    private LocationAdapter locationAdapter;
    /**
     * Set through setPendingLocation before the view is created and consumed in createContentView;
     * it is cleared once the location is moved to the top, added, or its fetch fails.
     */
    private LocationItem pendingLocation = null; // Location waiting for getting the forecast
    private LocationReceiver locationReceiver;

    /**
     * Read from preferences only when the view is created; later changes to row 0 do not update
     * this field.
     */
    private LocationItem currentLocation;
    /**
     * Last known location-services state; LocationReceiver compares against it so the
     * current-location row is only added or removed when the state really flips.
     */
    private boolean isLocationEnabled;

    /**
     * Passed to loadForecast each time the locations change, so every forecast reload ends with
     * the icon and background being refreshed.
     */
    private WeatherDataListener weatherListener = new WeatherDataListener() {
        @Override
        public void onDataChanged() {
            // The forecast can arrive after the fragment has left its activity; without this check
            // the cast below would fail.
            if (getActivity() == null) {
                return;
            }

            ((WDTForecastLocationActivity) getActivity()).refreshWeatherIcon();
            // Recomputes the background from the freshly loaded forecast.
            updateWeatherDisplay();
        }

        @Override
        public void onError(Exception exception) {
        }
    };

    // Obtain the background icon for the configured current location
    private void updateWeatherDisplay() {
        // Defaults of -1, empty strings and a 0.0 offset are passed on unchanged when the forecast
        // or its parts are missing, leaving VerveUtils to choose a fallback icon.
        Forecast forecast = VerveApplication.getInstance().getConfigManager().getForecast();
        int icon = -1;
        String sunrise = "";
        String sunset = "";
        double utcOffset = 0.0;

        if (forecast != null && forecast.getCurrent() != null && !Forecast.isMissingString(forecast.getCurrent().getIconCode())) {
            try {
                // A non-numeric icon code is logged and leaves icon at -1.
                icon = Integer.parseInt(forecast.getCurrent().getIconCode());
            } catch (NumberFormatException e) {
                logger.log("WDTLocationManagerFragment-startLoader", "Cannot parse weather icon!");
            }

            if (forecast.getCurrent() != null && !Forecast.isMissingString(forecast.getCurrent().getSunrise())) {
                if (!Forecast.isMissingString(forecast.getCurrent().getSunrise())) {
                    sunrise = forecast.getCurrent().getSunrise();
                    // Sunset is copied together with sunrise; only sunrise is checked for a
                    // missing value.
                    sunset = forecast.getCurrent().getSunset();
                }
            }

            // The UTC offset is read from the forecast location so that the day or night icon
            // follows that location's local time.
            if (forecast.getLocation() != null && !Forecast.isMissingDouble(forecast.getLocation().getUtcOffset())) {
                utcOffset = forecast.getLocation().getUtcOffset();
            }
        }

        // The icon code, sun times and offset together select the drawable that the activity shows
        // as its background.
        int wrapperIconRes = VerveUtils.getWeatherIconResId(icon, sunrise, sunset, utcOffset);
        ((WDTForecastLocationActivity) getActivity()).loadBackgroundIcon(wrapperIconRes);
    }

    /**
     * Only called when the state has changed; the adapter is null until createContentView has run,
     * so events before that are ignored here.
     */
    private void setLocationServicesState(boolean state) {
        if (locationAdapter != null) {
            locationAdapter.setCurrentLocationVisible(state);
        }
    }

    @Override
    public void onDestroyHook() {
        super.onDestroyHook();

        if (locationAdapter != null) {
            // The user-added list is saved before the listener is cleared. Lookups that finish
            // later then no longer reach the fragment through onLocationsChanged.
            AppPreferences.getInstance().setWdtAddedLocations(locationAdapter.getSavedLocations());
            locationAdapter.clearListener();
        }
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();

        // The receiver is created in onResumeHook, so this is null only if a pause comes before
        // any resume.
        if (locationReceiver != null) {
            getActivity().unregisterReceiver(locationReceiver);
        }
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();

        // Receive events about location provider changes
        locationReceiver = new LocationReceiver();
        // A fresh receiver is registered on each resume; the matching unregister in onPauseHook
        // keeps at most one registration alive.
        getActivity().registerReceiver(locationReceiver, new IntentFilter(PROVIDERS_CHANGED_ACTION));
    }

    public LocationItem getCurrentLocation() {
        return currentLocation;
    }

    @Override
    public void onCreateHook(Bundle outState) {
        super.onCreateHook(outState);

        logger = VerveApplication.getInstance().getLogger();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wdt_location_fragment, null);

        // Seeds the stored state so that the first broadcast only counts when the state differs
        // from the one at view creation.
        isLocationEnabled = VerveUtils.isLocationEnabled(getContext());

        AppPreferences prefs = AppPreferences.getInstance();
        currentLocation = prefs.getSelectedLocation();
        LocationItem selectedLocation = prefs.getOverlayLocation();
        // The list of user-added locations read here may be changed by the adapter constructor,
        // which removes the selected location from it.
        List<LocationItem> userAddedLocations = prefs.getWdtAddedLocations();

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewLocationsList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(ANIMATION_DURATION_MS);
        animator.setRemoveDuration(ANIMATION_DURATION_MS);
        recyclerView.setItemAnimator(animator);

        // For overlay mode cancel the behavior of selected view location, we should not overwrite the original selected view
        if (!TextUtils.isEmpty(((WDTForecastLocationActivity) getActivity()).getPseudoLocation())) {
            // Overlay mode starts the list from the overlay location instead of the stored
            // selected location.
            locationAdapter = new LocationAdapter(selectedLocation, userAddedLocations, this);
        } else {
            locationAdapter = new LocationAdapter(currentLocation, userAddedLocations, this);
        }

        // setListener calls onLocationsChanged straight away, so the callbacks below already run
        // during view creation.
        locationAdapter.setListener(new ProgressListener() {
            @Override
            public void onAddLocationClicked() {
                ((WDTForecastLocationActivity) getActivity()).showAddLocation();
            }

            @Override
            public void onLocationsChanged() {
                // Row 0 is the selection. If it is the add row, no preference is written, but the
                // forecast is still reloaded.
                LocationItem location = locationAdapter.getFirstLocation();
                AppPreferences prefs = AppPreferences.getInstance();
                // Empty outside overlay mode; passed on to loadForecast as the screen type.
                String screenType = ((WDTForecastLocationActivity) getActivity()).getPseudoLocation();
                logger.log("WDTLocationManagerFragment-onWDTLocationChanged", "New selected location: " + location.getName());
                final int type = location.getType();

                // Only real location rows are stored, so the add row can never become a saved
                // selection.
                if (type == ViewType.TYPE_LOCATION || type == ViewType.TYPE_CURRENT_LOCATION) {
                    if (TextUtils.isEmpty(((WDTForecastLocationActivity) getActivity()).getPseudoLocation())) {
                        prefs.setSelectedLocation(location);
                    } else {
                        prefs.setOverlayLocation(location);
                    }
                }

                VerveApplication.getInstance().getConfigManager().loadForecast(true, weatherListener, screenType);
            }

            @Override
            public void onLocationClicked(int position) {
                // Position 0 is already selected, and NO_POSITION (-1) also fails this check.
                if (position < 1) {
                    return;
                }

                // Example: with lastClickTime at 1000 ms, a tap at 1200 ms is ignored because 1300
                // is not below 1200; a tap at 1400 ms is accepted.
                if (lastClickTime + CLICK_DEBOUNCE_MS < System.currentTimeMillis()) {
                    // Moves the tapped row to the top, then fires onLocationsChanged so that row
                    // becomes the selected location.
                    locationAdapter.onItemMove(position, 0);
                    // onItemMoveFinished ignores its positions and only reports the change; the
                    // listener then reads row 0 again.
                    locationAdapter.onItemMoveFinished(position, 1);
                    lastClickTime = System.currentTimeMillis();
                }
            }
        });

        // A location handed in before the view was created is placed now that the adapter exists.
        if (pendingLocation != null) {
            // The adapter constructor has already removed the selected location from
            // userAddedLocations, so a pending location equal to it fails the first test here.
            if (userAddedLocations.contains(pendingLocation) || (currentLocation != null && pendingLocation.equals(currentLocation))) {
                int existingItemPosition = locationAdapter.indexOfLocation(pendingLocation);
                // At index 0 the location is already selected, so nothing is moved and
                // pendingLocation stays set; -1 means it is not in the adapter's list.
                if (existingItemPosition > 0) {
                    // Move the existing entry to the top of the list
                    locationAdapter.onItemMove(existingItemPosition, 0);
                    locationAdapter.onItemMoveFinished(existingItemPosition, 1);
                    pendingLocation = null;
                    Toast.makeText(getContext(), getString(R.string.wdt_toast_added_existing_location), Toast.LENGTH_LONG).show();
                }
            } else {
                // Locations not yet listed are fetched first; the row is added only when a usable
                // forecast comes back.
                addLocation(pendingLocation, locationAdapter);
            }
        }

        // Drags and swipes are routed to the adapter through this callback.
        ItemTouchHelper.Callback callback = new SwipeDragCallback(locationAdapter);
        itemTouchHelper = new ItemTouchHelper(callback);

        recyclerView.setAdapter(locationAdapter);
        // Attaching after the adapter is set lets the helper act on the adapter's rows from the
        // first gesture.
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Update Weather Icon for location immediately
        updateWeatherDisplay();

        return view;
    }

    /**
     * Drops the cached forecast of a location. The current-location row is skipped.
     */
    private void removeCachedForecast(LocationItem location) {
        // Only rows with a real location have a cached forecast to drop. A null location also
        // returns here, so callers need no check of their own.
        if (location == null || location.getType() == ViewType.TYPE_CURRENT_LOCATION) {
            return;
        }

        // The cache key is derived from the location by WeatherDownloader, so the entry removed
        // matches that location.
        String urlKey = new WeatherDownloader(getContext()).constructCacheRemovalUrl(location);
        ForecastCache.getInstance(getContext()).remove(urlKey);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by a view holder when its handle is pressed, because long-press drag is turned
        // off in SwipeDragCallback.
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Takes effect only if set before createContentView, which is where the pending location is
     * read.
     */
    public void setPendingLocation(LocationItem location) {
        pendingLocation = location;
    }

    private void addLocation(final LocationItem location, final LocationAdapter adapter) {
        // Without coordinates no forecast can be requested, so the method returns with no dialog
        // or toast and pendingLocation stays set.
        if (location == null || location.getLatLng() == null) {
            return;
        }

        // The dialog is dismissed in both download callbacks, so it closes whether the fetch
        // succeeds or fails.
        VerveUtils.showProgressDialog(getString(R.string.wdt_progress_location_title), getString(R.string.wdt_progress_location_message), getContext());

        new WeatherDownloader(getContext()).fetchForecast(location, new DownloadCallback() {
            @Override
            public void onSuccess(final Forecast forecast) {
                VerveUtils.dismissProgressDialog();

                // The location is added only when the forecast has daily data and a resolved
                // location and the item itself is complete; anything else shows the
                // could-not-retrieve toast.
                if (forecast != null && forecast.getDaily() != null && forecast.getLocation() != null && location.isComplete()) {

                    // Use the name of the closest resolved location when it differs
                    if (!forecast.getLocation().getCity().equals(location.getName())) {
                        // Writes to pendingLocation rather than the location parameter; when
                        // called from createContentView the two are the same object.
                        pendingLocation.setName(forecast.getLocation().getCity());
                        // For the country code "US" the region (the state) becomes the
                        // description; elsewhere the country is used, so rows read as "City,
                        // State" or "City, Country".
                        if (forecast.getLocation().getCountry().equals("US")) {
                            pendingLocation.setDescription(forecast.getLocation().getRegion()); // State
                        } else {
                            pendingLocation.setDescription(forecast.getLocation().getCountry()); // Country
                        }
                        Toast.makeText(getContext(), getString(R.string.wdt_toast_added_closest_location), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getContext(), getString(R.string.wdt_toast_added_location), Toast.LENGTH_LONG).show();
                    }

                    // prependLocation fires onLocationsChanged, so the new location also becomes the
                    // selection.
                    adapter.prependLocation(pendingLocation);
                    // Cleared after prepending, so recreating the view does not add the same
                    // location again.
                    pendingLocation = null;
                } else {
                    Toast.makeText(getContext(), getString(R.string.wdt_toast_could_not_retrieve), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(WeatherException exception) {
                VerveUtils.dismissProgressDialog();
                Toast.makeText(getContext(), getString(R.string.wdt_toast_could_not_retrieve), Toast.LENGTH_LONG).show();
                // On failure the pending location is dropped, so the user has to add it again.
                pendingLocation = null;
            }
        });
    }

    /**
     * Source-only constants stored in LocationItem.getType and reused as RecyclerView view types,
     * so the type of each item chooses its layout and behaviour.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewType {
        int TYPE_LOCATION = 0;
        int TYPE_CURRENT_LOCATION = 1;
        int TYPE_ADD_LOCATION = 2;
    }

    /**
     * Keeps the rows as the selected location, then the current-location row if enabled, then
     * user-added locations, then the add row. Row 0 is what onLocationsChanged treats as the
     * selection.
     */
    public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> implements ItemChangeListener {

        private final int rippleColorRes = R.color.appv2_wdt_ripple_color;
        private final int whiteColorRes = R.color.appv2_wdt_white;
        private final RoundRectDrawable normalBackground;
        private final RoundRectDrawable rippleBackground;
        private List<LocationItem> locations;
        private ProgressListener listener;
        /**
         * Kept as a field so getSavedLocations can remove this exact row before saving.
         */
        private final LocationItem addLocationRow = new LocationItem(getContext(), ViewType.TYPE_ADD_LOCATION);
        /**
         * Replaced by the selected location when that location is itself the current-location row,
         * so the same object is shown and later removed.
         */
        private LocationItem currentLocationRow = new LocationItem(getContext(), ViewType.TYPE_CURRENT_LOCATION);
        private final ViewHolderCallback dragStartListener;
        /**
         * Cleared only when its row is dismissed; the check there compares references, not equals.
         */
        private LocationItem selectedLocation = null;
        /**
         * Weak reference to the row whose delete panel was opened through its remove button, so an
         * open row can be closed without holding on to a recycled view.
         */
        private WeakReference<SwipeLayout> swipedLayout;

        /**
         * Example: selected Paris, user list [London, Paris, Rome], location services on. Paris is
         * removed from the user list, the list becomes [Paris, Current], the merge gives [Paris,
         * Current, London, Rome], and the add row is appended.
         */
        public LocationAdapter(LocationItem selectedLocation, List<LocationItem> userAddedLocations, ViewHolderCallback listener) {
            normalBackground = new RoundRectDrawable(ContextCompat.getColor(getContext(), whiteColorRes), 0, 0F, 0F);
            rippleBackground = new RoundRectDrawable(ContextCompat.getColor(getContext(), rippleColorRes), 0, 0F, 0F);

            boolean isLocationEnabled = VerveUtils.isLocationEnabled(getContext());
            this.locations = new ArrayList<>();
            this.selectedLocation = selectedLocation;
            this.dragStartListener = listener;

            if (this.selectedLocation == null) {
                if (isLocationEnabled) {
                    locations.add(currentLocationRow);
                }
            } else {
                if (userAddedLocations.contains(this.selectedLocation)) {
                    // This removes the entry from the caller's own list, not from a copy.
                    userAddedLocations.remove(this.selectedLocation);
                }

                if (this.selectedLocation.getType() == ViewType.TYPE_CURRENT_LOCATION) {
                    currentLocationRow = selectedLocation;
                    if (isLocationEnabled) {
                        locations.add(currentLocationRow);
                    }
                } else {
                    locations.add(this.selectedLocation);
                    if (isLocationEnabled) {
                        locations.add(currentLocationRow);
                    }
                }
            }

            if (!userAddedLocations.isEmpty()) {
                // The merge removes from the main list any entry that is also in the user list,
                // then appends the user list.
                this.locations = mergeLocations(this.locations, userAddedLocations);
            }

            locations.add(addLocationRow);
            // Runs after the add row is appended, so a size of 1 means the list has no location
            // rows.
            loadNearbyLocationIfSingle();
            notifyDataSetChanged();

            // One-time default location from configuration: the flag is set only after a lookup
            // returns a result, so an empty result leads to another try the next time the adapter
            // is built.
            if (!AppPreferences.getInstance().isWdtDefaultLocationAdded() && VerveApplication.getInstance().getConfigManager().getWdtLocation().isEnabled()) {
                try {
                    final double lat = VerveApplication.getInstance().getConfigManager().getWdtLocation().getLatitude();
                    final double lon = VerveApplication.getInstance().getConfigManager().getWdtLocation().getLongitude();


                    LocationLookup.LocationsCallback callback = new LocationLookup.LocationsCallback() {
                        @Override
                        public void onLocations(ArrayList<LocationItem> locationItems) {
                            if (!locationItems.isEmpty()) {
                                Place place = new Place();
                                place.setLatLng(lat, lon);
                                place.setDescription(locationItems.get(0).getDescription());
                                place.setName(locationItems.get(0).getName());
                                place.setAddress(locationItems.get(0).getAddress());

                                // Exclude or insert according to position of user added locations
                                if (!locations.contains(new LocationItem(place, ViewType.TYPE_LOCATION))) {
                                    // Example: [A, Current, Add] gives insertPosition 2 and [A,
                                    // Current, New, Add]; for [Add] alone the size check fails and
                                    // the new row goes to 0 and becomes the selection.
                                    int insertPosition = 0;
                                    if (locations.get(locations.size() - 1).getType() == ViewType.TYPE_ADD_LOCATION && locations.size() > 1)
                                        insertPosition = locations.size() - 1;

                                    locations.add(insertPosition, new LocationItem(place, ViewType.TYPE_LOCATION));
                                    notifyDataSetChanged();
                                }

                                // Set only when a result was found.
                                new AppPreferences().setWdtDefaultLocationAdded(true);
                            }

                            // The listener is told even when nothing was inserted, so the forecast
                            // is reloaded after each lookup.
                            if (LocationAdapter.this.listener != null) {
                                LocationAdapter.this.listener.onLocationsChanged();
                            }
                        }
                    };
                    new LocationLookup(getContext()).lookupByCoordinates(lat, lon, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            return locations.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The item's type doubles as the view type, which picks the layout in
            // onCreateViewHolder.
            return locations.get(position).getType();
        }

        /**
         * Fallback for a list that holds only one row: the configured location is looked up by
         * coordinates and placed at the top, so a location is still shown.
         */
        private void loadNearbyLocationIfSingle() {
            if (this.locations.size() == 1) {
                try {
                    if (VerveApplication.getInstance().getConfigManager().getWdtLocation() != null) {
                        final double lat = VerveApplication.getInstance().getConfigManager().getWdtLocation().getLatitude();
                        final double lon = VerveApplication.getInstance().getConfigManager().getWdtLocation().getLongitude();

                        LocationLookup.LocationsCallback callback = new LocationLookup.LocationsCallback() {
                            @Override
                            public void onLocations(ArrayList<LocationItem> locationItems) {
                                if (!locationItems.isEmpty()) {
                                    Place place = new Place();
                                    place.setLatLng(lat, lon);
                                    place.setDescription(locationItems.get(0).getDescription());
                                    place.setName(locationItems.get(0).getName());
                                    place.setAddress(locationItems.get(0).getAddress());

                                    // Inserted at 0 so the looked-up place becomes the selection
                                    // when the listener saves row 0.
                                    locations.add(0, new LocationItem(place, ViewType.TYPE_LOCATION));
                                    notifyDataSetChanged();
                                }

                                if (listener != null) {
                                    listener.onLocationsChanged();
                                }
                            }
                        };
                        new LocationLookup(getContext()).lookupByCoordinates(lat, lon, callback);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns the adapter's own list, not a copy; the current-location and add rows are
         * removed from it in place before it is returned for saving.
         */
        public List<LocationItem> getSavedLocations() {
            List<LocationItem> extractedLocations = locations;
            extractedLocations.remove(currentLocationRow);
            extractedLocations.remove(addLocationRow);
            return extractedLocations;
        }

        /**
         * Once cleared, later lookups, moves and dismissals no longer call back into the fragment.
         */
        public void clearListener() {
            listener = null;
        }

        @Override
        public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Current-location rows share the location layout but hide the remove button; an
            // unknown view type returns null.
            View view = null;
            switch (viewType) {
                case ViewType.TYPE_LOCATION:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdt_location_item, parent, false);
                    return new LocationViewHolder(view, viewType);
                case ViewType.TYPE_CURRENT_LOCATION:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdt_location_item, parent, false);
                    view.findViewById(R.id.imageViewRemoveCircle).setVisibility(View.INVISIBLE);
                    return new LocationViewHolder(view, viewType);
                case ViewType.TYPE_ADD_LOCATION:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdt_add_location_item, parent, false);
                    return new LocationViewHolder(view, viewType);
            }

            return null;
        }

        /**
         * Putting the location at 0 makes it the selection once the listener saves row 0.
         */
        public void prependLocation(LocationItem location) {
            locations.add(0, location);
            notifyDataSetChanged();
            if (listener != null) {
                listener.onLocationsChanged();
            }
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Moves one row by swapping neighbours, keeping the order of the others. For example,
            // moving 3 to 0 in [A, B, C, D] gives [D, A, B, C]. Calls with toPosition 0 bring a
            // row to the top.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(locations, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(locations, i, i - 1);
                }
            }
            // Reported as a single move so the animator shows the row sliding instead of a full
            // rebind.
            notifyItemMoved(fromPosition, toPosition);
        }

        /**
         * Row 0 always exists while the add row is in the list, which lasts until
         * getSavedLocations removes it.
         */
        public LocationItem getFirstLocation() {
            return locations.get(0);
        }

        /**
         * Example: showing [A, B, Add] inserts before the last row, giving [A, B, Current, Add];
         * hiding removes the row and, if only the add row is left, starts the nearby lookup.
         */
        public void setCurrentLocationVisible(boolean visible) {
            if (visible) {
                locations.add(locations.size() - 1, currentLocationRow);
            } else {
                locations.remove(currentLocationRow);
                loadNearbyLocationIfSingle();
            }

            if (listener != null) {
                listener.onLocationsChanged();
            }

            notifyDataSetChanged();
        }

        /**
         * Matches by equals and returns the first matching position, or -1 when the location is
         * absent.
         */
        public int indexOfLocation(LocationItem location) {
            int index = -1;
            if (locations.contains(location)) {
                for (int i = 0; i < locations.size(); i++) {
                    if (locations.get(i).equals(location)) {
                        index = i;
                        break;
                    }
                }
            }

            return index;
        }

        public void setListener(ProgressListener listener) {
            this.listener = listener;
            // Outside overlay mode, a real location in row 0 is written as the selected location as
            // soon as a listener is attached, and onLocationsChanged then refreshes the weather right away.
            LocationItem first = getFirstLocation();
            if ((first.getType() == ViewType.TYPE_LOCATION || first.getType() == ViewType.TYPE_CURRENT_LOCATION)
                    && TextUtils.isEmpty(((WDTForecastLocationActivity) getActivity()).getPseudoLocation())) {
                AppPreferences.getInstance().setSelectedLocation(first);
            }

            // Reports at once, so attaching a listener also reloads the forecast for row 0.
            if (listener != null) {
                listener.onLocationsChanged();
            }
        }

        @Override
        public void onBindViewHolder(LocationViewHolder holder, int position) {
            // Positions can be NO_POSITION while the list is changing; those binds are skipped.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            switch (holder.viewType) {
                case ViewType.TYPE_LOCATION:
                    // Name and description
                    holder.nameView.setText(String.format("%s, %s", locations.get(position).getName(), locations.get(position).getDescription()));

                    // The count includes the add row, so with [A, Add] (count 2) the remove button
                    // is hidden and the only location row cannot be removed this way.
                    if (getItemCount() > 2) {
                        holder.removeView.setVisibility(View.VISIBLE);
                        holder.removeView.setClickable(true);
                    } else {
                        holder.removeView.setVisibility(View.INVISIBLE);
                        holder.removeView.setClickable(false);
                    }

                    break;
                case ViewType.TYPE_CURRENT_LOCATION:
                    // Name as address
                    holder.nameView.setText(locations.get(position).getAddress());
                    break;

            }
        }

        @Override
        public void onItemMoveFinished(int fromPosition, int toPosition) {
            if (listener != null) {
                listener.onLocationsChanged();
            }
        }

        @Override
        public void onItemDismiss(LocationViewHolder viewHolder) {
            // A holder that is no longer bound reports -1 and is ignored.
            int position = viewHolder.getAdapterPosition();
            if (position < 0) {
                return;
            }

            if (selectedLocation != null) {
                if (locations.get(position) == selectedLocation) {
                    selectedLocation = null;
                }
            }

            // If the dismissed row is the one whose panel was opened, the reference is dropped so
            // isSwipeClosed stops trying to close it.
            if (swipedLayout != null && swipedLayout.get() != null) {

                if (viewHolder.swipeLayout.equals(swipedLayout.get())) {
                    swipedLayout = null;
                }
            }

            // Drop the cached forecast of the removed location
            removeCachedForecast(locations.get(position));
            // The cache entry is dropped before the row is removed, while its location can still
            // be read by position.
            locations.remove(position);
            // Removing the last location row starts the nearby lookup so that a location is still
            // shown.
            loadNearbyLocationIfSingle();
            notifyDataSetChanged();

            if (listener != null) {
                listener.onLocationsChanged();
            }
        }

        /**
         * Adds new locations to provided list and returns merged list
         */
        private List<LocationItem> mergeLocations(List<LocationItem> main, List<LocationItem> old) {
            for (LocationItem each : old) {
                if (main.contains(each)) {
                    main.remove(each);
                }
            }

            main.addAll(old);
            return main;
        }

        /**
         * Also a StateListener, so SwipeDragCallback can mark the front part pressed while a drag
         * or swipe is active.
         */
        public class LocationViewHolder extends RecyclerView.ViewHolder implements StateListener {

            RelativeLayout frontPart;
            SwipeLayout swipeLayout;
            TextView nameView;
            private TextView deleteView;
            /**
             * Fixed when the holder is created; onBindViewHolder switches on it instead of on the
             * item.
             */
            int viewType;
            private ImageView hamburgerView;
            private ImageView removeView;

            public LocationViewHolder(View taskView, int type) {
                super(taskView);
                this.viewType = type;
                nameView = (TextView) taskView.findViewById(R.id.textViewLocationName);
                frontPart = (RelativeLayout) taskView.findViewById(R.id.frontPart);
                // The add row only reacts to clicks; it has no handle, remove button or delete
                // panel.
                if (viewType == ViewType.TYPE_ADD_LOCATION) {
                    frontPart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onAddLocationClicked();
                            }
                        }
                    });
                } else {
                    swipeLayout = (SwipeLayout) taskView.findViewById(R.id.swipeLayout);
                    hamburgerView = (ImageView) taskView.findViewById(R.id.imageViewHamburger);
                    hamburgerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Start dragging only when no swipe layout is open
                            if (isSwipeClosed() && MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                                if (lastClickTime + CLICK_DEBOUNCE_MS < System.currentTimeMillis()) {
                                    dragStartListener.onStartDrag(LocationViewHolder.this);
                                    lastClickTime = System.currentTimeMillis();
                                }
                            }

                            return true;
                        }
                    });

                    removeView = (ImageView) taskView.findViewById(R.id.imageViewRemoveCircle);
                    hamburgerView.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
                    if (viewType == ViewType.TYPE_CURRENT_LOCATION) {
                        removeView.setVisibility(View.INVISIBLE);
                    } else {
                        removeView.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
                        // Sets the state when the holder is created; onBindViewHolder sets it
                        // again on each bind, as the row count changes.
                        if (getItemCount() > 2) {
                            removeView.setVisibility(View.VISIBLE);
                            removeView.setClickable(true);
                        } else {
                            removeView.setVisibility(View.INVISIBLE);
                            removeView.setClickable(false);
                        }

                        // The remove button does not delete: it opens the swipe layout to reveal
                        // the delete panel and records that row as the open one.
                        removeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (isSwipeClosed()) {
                                    swipeLayout.open();
                                    swipedLayout = new WeakReference<>(swipeLayout);
                                }
                            }
                        });


                        deleteView = (TextView) taskView.findViewById(R.id.backPartDelete);
                        // The weak reference is cleared before dismissing, so the row being
                        // removed is no longer tracked as open.
                        deleteView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (swipedLayout != null) {
                                    swipedLayout.clear();
                                    swipedLayout = null;
                                }

                                onItemDismiss(LocationViewHolder.this);
                            }
                        });

                    }

                    // On item click
                    frontPart.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null && isSwipeClosed()) {
                                listener.onLocationClicked(getAdapterPosition());
                            }
                        }
                    });

                    // The two round-rect drawables give the front part its normal and ripple
                    // colours.
                    BackgroundHelper.setRippleBackground(normalBackground, rippleBackground, null,
                            ContextCompat.getColor(getContext(), R.color.appv2_wdt_ripple_color),
                            frontPart);
                }
            }

            /**
             * Closes an open or half-open swipe layout.
             *
             * @return true if no swipe layout was open, false if one had to be closed
             */
            private boolean isSwipeClosed() {
                if (swipedLayout == null || swipedLayout.get() == null) {
                    return true;
                } else {
                    SwipeLayout layout = swipedLayout.get();

                    if (layout.getOpenStatus() != 2 && layout.getOpenStatus() != 1) {
                        return true;
                    } else {
                        layout.close();
                        return false;
                    }
                }
            }

            @Override
            public void onFinish() {
                // Ends the pressed look that onStart set when the drag or swipe began.
                frontPart.setPressed(false);
            }

            @Override
            public void onStart() {
                // Keeps the front part looking pressed for the length of the gesture.
                frontPart.setPressed(true);
            }
        }

    }

    /**
     * Reacts to provider changes by re-reading whether location is enabled, because the broadcast
     * itself does not carry the new state.
     */
    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PROVIDERS_CHANGED_ACTION)) {

                boolean isLocationEnabled = VerveUtils.isLocationEnabled(context);

                // Several broadcasts can arrive for one change; comparing with the stored state
                // stops the current-location row from being added twice.
                if (WDTLocationManagerFragment.this.isLocationEnabled != isLocationEnabled) {
                    WDTLocationManagerFragment.this.isLocationEnabled = isLocationEnabled;
                    setLocationServicesState(isLocationEnabled);
                }
            }
        }
    }

    /**
     * Dragging starts only from the handle, since long-press drag is off; each gesture moves rows
     * step by step in onMove and reports a single change when it ends in clearView.
     */
    private class SwipeDragCallback extends ItemTouchHelper.Callback {
        private final LocationAdapter adapter;
        // The source position where the current drag started
        private Integer dragFromPosition = null;
        // The last target position the dragged item moved to
        private Integer dragToPosition = null;

        public SwipeDragCallback(LocationAdapter adapter) {
            super();
            this.adapter = adapter;
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Calling super resets the view's translation before the pressed state is cleared.
            super.clearView(recyclerView, viewHolder);

            if (viewHolder instanceof StateListener) {
                ((StateListener) viewHolder).onFinish();
            }

            // Both positions are set only if onMove ran, so a touch that never moved reports
            // nothing.
            if (dragFromPosition != null && dragToPosition != null) {
                adapter.onItemMoveFinished(dragFromPosition, dragToPosition);
            }

            dragToPosition = null;
            dragFromPosition = null;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags;
            int swipeFlags;

            // Location rows can be dragged up or down and swiped toward the end only when more
            // than two rows exist and no row is open; the current-location row can only be
            // dragged, and the add row returns 0 so it can do neither.
            if (viewHolder.getItemViewType() == ViewType.TYPE_LOCATION) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = adapter.getItemCount() > 2 ? ItemTouchHelper.END : 0;

                // This check also closes an open row, so swiping is turned back on at the next
                // gesture.
                if (((LocationAdapter.LocationViewHolder) viewHolder).isSwipeClosed()) {
                    return makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    return makeMovementFlags(dragFlags, 0);
                }
            } else if (viewHolder.getItemViewType() == ViewType.TYPE_CURRENT_LOCATION) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            return 0;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return true;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Refusing moves onto or from the add row keeps it in the last position.
            if (source.getItemViewType() == ViewType.TYPE_ADD_LOCATION || target.getItemViewType() == ViewType.TYPE_ADD_LOCATION) {
                return false;
            }

            // The adapter swaps rows one step at a time; for example, dragging from 2 to 1 gives
            // one swap and one notifyItemMoved.
            adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());

            // dragFromPosition keeps the position where the gesture started, and dragToPosition
            // keeps the latest target. Both are cleared in clearView, so each gesture starts
            // fresh.
            if (dragFromPosition == null) {
                // Stored only for the first step of a gesture.
                this.dragFromPosition = source.getAdapterPosition();
            }
            // Updated on every step, so it holds the final target when the gesture ends.
            this.dragToPosition = target.getAdapterPosition();

            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // The idle state ends a gesture and is handled by clearView, so only the start of a
            // drag or swipe is forwarded here.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                if (viewHolder instanceof StateListener) {
                    ((StateListener) viewHolder).onStart();
                }
            }

            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder.getItemViewType() != ViewType.TYPE_ADD_LOCATION || viewHolder.getItemViewType() != ViewType.TYPE_CURRENT_LOCATION) {
                adapter.onItemDismiss((LocationAdapter.LocationViewHolder) viewHolder);
            }
        }
    }
}
