package com.garrotor.droid.foxwogx.v2.wdt.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;
import com.garrotor.droid.foxwogx.v2.weather.WeatherIconView;
import com.garrotor.droid.foxwogx.v2.wdt.forecast.WDTAddLocationFragment;
import com.garrotor.droid.foxwogx.v2.wdt.forecast.WDTLocationManagerFragment;
import com.garrotor.droid.foxwogx.v2.wdt.util.WeatherIconLoader;
import com.garrotor.droid.foxwogx.v2.wdt.model.LocationItem;

/**
 * Activity for switching between forecast location.
 * Displays some {@link Fragment}s which are used to determine
 * current location from which forecast will be fetched.
 */
public class WDTForecastLocationActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Bitmap> {

	/** Loader identifier used for loading background icon */
	public static final int LOADER_ID = 0;

	/** Key of background icon in loader argument bundle */
	public static final String ICON_KEY = "icon_key";

	/** Key used to get the Start mode for the Activity */
	private static final String START_TYPE_EXTRA = "START_TYPE_KEY";

	/** Tag used to identify the {@link WDTLocationManagerFragment} */
	private static final String LOCATION_MANAGER_TAG = "TAG_WDT_LOCATION_MANAGER_FRAGMENT";

	/** Tag used to identify the {@link WDTAddLocationFragment} */
	private static final String ADD_LOCATION_TAG = "TAG_WDT_ADD_LOCATION_FRAGMENT";

	/** Key used to save {@link #currentFragmentTag} in a bundle */
	private static final String SAVED_FRAGMENT_KEY = "WDT_SAVED_STATE_FRAGMENT";

	/** Key used to save {@link #backgroundImageId} in a bundle */
	private static final String SAVED_BG_IMAGE_ID_KEY = "WDT_SAVED_STATE_BG_IMAGE_ID";

	/** Key for a pseudo WDT location */
	private static final String SAVED_PSEUDO_KEY = "WDT_SAVED_STATE_PSEUDO";

	/**
	 * Each constant's ordinal travels in the launch intent and is read back with values(), so
	 * reordering or inserting constants changes how intents are decoded.
	 */
	public enum LocationSource {
		/** The WDT Settings Menu */
		FROM_SETTINGS,

		/** The WDT Forecast Menu */
		FROM_FORECAST
	}

	/** TAG used to identify the current visible {@link Fragment}. */
	private String currentFragmentTag = LOCATION_MANAGER_TAG;

	/** Id of current background image */
	private int backgroundImageId = -1;

	/** Configure how this Activity was launched */
	private LocationSource startType;

	/** View used to track user weather interaction **/
	private WeatherIconView weatherIconView;

	private ImageView backgroundView = null;

	/** Way to determine a pseudo WDT location **/
	private String pseudoLocation;

	/**
	 * Create a {@link Fragment} used to display screen
	 * according to the provided tag.
	 * @param tag Fragment tag
	 * @return Fragment instance used to switch between current view
	 */
	private Fragment createFragment(String tag) {
		Fragment result = null;

		// Any tag other than the two known ones, such as a stale saved value, falls back to the
		// location manager screen.
		switch (tag) {
			case LOCATION_MANAGER_TAG:
				result = new WDTLocationManagerFragment();
				break;

			case ADD_LOCATION_TAG:
				result = new WDTAddLocationFragment();
				break;

			default:
				result = new WDTLocationManagerFragment();
				break;
		}

		return result;
	}

	/**
	 * Navigate to the screen identified by the given tag.
	 * @param tag tag of screen to navigate to
	 */
	private void navigateToFragment(String tag) {
		// Restore/create destination fragment (according to the given fragment tag)
		showFragment(tag, null);
	}

	@Override
	protected boolean shouldShowOverlay() {
		return true;
	}

	/**
	 * Returns the pseudo location given at launch or restored from saved state; null when neither
	 * supplied one.
	 */
	public String getPseudoLocation() {
		return pseudoLocation;
	}

	public void refreshWeatherIcon() {
		// The display is refreshed only when no pseudo location is set; with one set, this does
		// nothing.
		if (TextUtils.isEmpty(pseudoLocation)) {
			weatherIconView.refreshDisplay();
		}
	}

	/**
	 * Open the {@link WDTAddLocationFragment}.
	 */
	public void showAddLocation() {
		navigateToFragment(ADD_LOCATION_TAG);
	}

	@Override
	public void onBackPressed() {
		// Back always closes the whole activity with result 1330, even on the add-location screen;
		// the header back button returns to the manager screen first.
		setResult(1330);
		finish();
	}

	@Override
	protected void onAfterSave(Bundle outState) {
		super.onAfterSave(outState);

		// All three values are read back in onAfterCreate under the same keys.
		outState.putString(SAVED_FRAGMENT_KEY, currentFragmentTag);
		outState.putInt(SAVED_BG_IMAGE_ID_KEY, backgroundImageId);
		outState.putString(SAVED_PSEUDO_KEY, pseudoLocation);
	}

	public static Intent createIntent(Context c, LocationSource startType, String pseudoLocation) {
		Intent createdIntent = new Intent(c, WDTForecastLocationActivity.class);
		// Stored as an ordinal; onAfterCreate turns it back into a LocationSource by index.
		createdIntent.putExtra(START_TYPE_EXTRA, startType.ordinal());
		// Shares the saved-state key, so the same key reads both the launch extra and the restored
		// value.
		createdIntent.putExtra(SAVED_PSEUDO_KEY, pseudoLocation);
		return createdIntent;
	}

	/**
	 * Load background icon identified by given resource id asynchronously.
	 * Clears the current background until loading is finished.
	 * @param iconId id of icon resource
	 */
	public void loadBackgroundIcon(int iconId) {
		// The id is kept so it survives a save and the add-location screen can reload it after
		// recreation; -1 means none was chosen.
		backgroundImageId = iconId;
		Bundle args = new Bundle();
		args.putInt(ICON_KEY, iconId);

		LoaderManager lm = getSupportLoaderManager();

		Loader loader = lm.getLoader(LOADER_ID);
		if (loader != null) {
			lm.restartLoader(LOADER_ID, args, this);
		} else {
			lm.initLoader(LOADER_ID, args, this);
		}

		// The old image is cleared at once; onLoadFinished sets the new bitmap when it arrives.
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
		}
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);

		setContentView(R.layout.wdt_location_manager_activity);

		// The launch intent must carry the extras that createIntent puts in.
		startType = LocationSource.values()[getIntent().getExtras().getInt(START_TYPE_EXTRA)];

		if (getIntent().getExtras() != null) {
			pseudoLocation = getIntent().getExtras().getString(SAVED_PSEUDO_KEY);
		}

		// Restore current fragment, find it and set it visible
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(SAVED_FRAGMENT_KEY)) {
				currentFragmentTag = savedInstanceState.getString(SAVED_FRAGMENT_KEY);
			}

			if (savedInstanceState.containsKey(SAVED_BG_IMAGE_ID_KEY)) {
				backgroundImageId = savedInstanceState.getInt(SAVED_BG_IMAGE_ID_KEY);
			}

			// Saved state is read after the intent, so a restored pseudo location replaces the
			// launch extra.
			if (savedInstanceState.containsKey(SAVED_PSEUDO_KEY)) {
				pseudoLocation = savedInstanceState.getString(SAVED_PSEUDO_KEY);
			}
		}

		// Runs after the restore, so recreation reopens the screen that was visible instead of the
		// default manager screen.
		navigateToFragment(currentFragmentTag);

		backgroundView = (ImageView) findViewById(R.id.imageViewBackground);

		// Back button - may change according to current fragment
		CssImageButton backButton = (CssImageButton) findViewById(R.id.button_back);
		backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the add-location screen, back returns to the manager; anywhere else it closes
                // with result 1330.
                if (currentFragmentTag.equals(ADD_LOCATION_TAG)) {
                    navigateToFragment(LOCATION_MANAGER_TAG);
                } else {
                    setResult(1330);
                    finish();
                }
            }
        });

		// Title
		final TextView tvTitle = (TextView) findViewById(R.id.textLeft);
		tvTitle.setText(getResources().getString(R.string.wdt_location_title));

		weatherIconView = (WeatherIconView) findViewById(R.id.weatherIcon);
		weatherIconView.setIntentMode(WeatherIconView.IntentModeType.MODE_LAUNCH);
		weatherIconView.setWeatherProviderListener(new WeatherIconView.OnProviderSelectedListener() {
			@Override
			public void onProviderSelected(int providerIndex) {
				VerveApplication.getInstance().getConfigManager().onWeatherProviderChanged();

				// Special case for selecting providers differently
				if (startType == LocationSource.FROM_SETTINGS || !TextUtils.isEmpty(pseudoLocation)) {
					// The provider screen opens only when started from settings or with a pseudo
					// location; in every case the activity then finishes with 1330.
					weatherIconView.launchProviderScreen(WDTForecastLocationActivity.this);
				}

				setResult(1330);
				finish();
			}
		});

		// After recreation, the background is reloaded only for the add-location screen and only
		// if no drawable is shown yet.
		if (currentFragmentTag.equals(ADD_LOCATION_TAG)) {
			if (backgroundView.getDrawable() == null) {
				loadBackgroundIcon(backgroundImageId);
			}
		}
	}

	/**
	 * Show fragment identified by the given tag.
	 * @param tag tag of {@link Fragment} to be displayed
	 * @param location location passed to the {@link WDTLocationManagerFragment}, may be null
	 */
	private void showFragment(String tag, LocationItem location) {
		// No fragment change happens once finishing, for example after back has called finish().
		if (!isFinishing()) {
			// Fragment's animations
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			int in = R.anim.fullscreen_fade_in;
			int out = R.anim.fullscreen_fade_out;
			transaction.setCustomAnimations(in, out);

			// If there is no previous instance of the fragment, create it
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			// A fragment already registered under the tag is reused, keeping its state, instead of
			// creating a new instance.
			if (fragment == null) {
				fragment = createFragment(tag);

				// just in case...
				if (fragment == null) {
					return;
				}
			}

			// The pending location goes only to the manager fragment; it is ignored for the
			// add-location screen.
			if (location != null && fragment instanceof WDTLocationManagerFragment) {
				((WDTLocationManagerFragment) fragment).setPendingLocation(location);
			}

			if (fragment.isDetached()) {
				transaction.attach(fragment);
			} else {
				transaction.replace(R.id.contentView, fragment);
			}

			transaction.commit();

			// The tag is updated only after commit, so an early return leaves the previous screen
			// recorded.
			currentFragmentTag = tag;
		}
	}

	@Override
	public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
		// args must hold ICON_KEY; loadBackgroundIcon always puts it.
		return new WeatherIconLoader(getApplicationContext(), args.getInt(ICON_KEY));
	}

	@Override
	public void onLoadFinished(Loader<Bitmap> loader, Bitmap data) {
		// Guarded because backgroundView is null until onAfterCreate looks it up.
		if (backgroundView != null) {
			backgroundView.setImageBitmap(data);
		}

		loader.stopLoading();
	}

	@Override
	public void onLoaderReset(Loader<Bitmap> loader) {
		loader.abandon();
	}

	/**
	 * Open the {@link WDTLocationManagerFragment}.
	 * @param pendingLocation location passed to the fragment, may be null
	 */
	public void showLocationManager(LocationItem pendingLocation) {
		showFragment(LOCATION_MANAGER_TAG, pendingLocation);
	}
}
