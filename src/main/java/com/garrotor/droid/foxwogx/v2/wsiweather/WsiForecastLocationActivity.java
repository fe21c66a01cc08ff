/*
 * Lets the user choose the weather location, either by typing a place or from the device location,
 * and saves the choice to AppPreferences. searchLocations starts a WsiForecastLoader request with
 * this activity as the listener. onEntriesLoaded then shows a toast for no results, selects a
 * single result directly, matches a typed "city, state" query against several results, or opens a
 * chooser dialog. Both a selection and the close button finish with result code 1328.
 */
package com.garrotor.droid.foxwogx.v2.wsiweather;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.fragments.WsiForecastLocationDialog;

import java.util.List;

public class WsiForecastLocationActivity extends BaseActivity implements ForecastListener {

	private EditText queryField;

	/**
	 * Set in pauseAdPreview and cleared in applyResumeState; while it is true, showLocationDialog
	 * shows nothing.
	 */
	private boolean paused;

	/**
	 * The full typed text when it contains a comma, otherwise null; onEntriesLoaded reads it to
	 * look for an exact match.
	 */
	private String pendingQuery;

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.queryField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(queryField.getWindowToken(), 0);
	}

	/**
	 * Shows a toast when none of the requested locations were found
	 */
	private void showNoLocationsFound() {
		Toast.makeText(this, R.string.no_locations_found, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void pauseAdPreview() {
		super.pauseAdPreview();
		this.paused = true;
		// The keyboard is hidden only when the screen is finishing, not on every pause.
		if (isFinishing()) {
			hideKeyboard();
		}
	}

	@Override
	protected void applyResumeState(boolean resut) {
		super.applyResumeState(resut);
		this.paused = false;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware search key runs the same search as the keyboard's search action.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			queryField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Creates intent for location selection activity
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context, WsiForecastLocationActivity.class);
	}

	private void showLocationDialog(List<WsiLocation> entries) {
		if (!paused) {
			WsiForecastLocationDialog.newInstance(entries).show(getSupportFragmentManager(), "location_dialog");
		}
	}

	@Override
	protected void onAfterCreate(Bundle savedInstanceState) {
		super.onAfterCreate(savedInstanceState);
		setContentView(R.layout.settings_weather_location_activity);

		((TextView) findViewById(R.id.text_title)).setText(R.string.choose_location);
		Button close = (Button) findViewById(R.id.button_close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setResult(1328);
				finish();
			}
		});

		this.queryField = (EditText) findViewById(R.id.locationQuery);
		queryField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					hideKeyboard();
					searchLocations(queryField.getText().toString(), null);
					return true;
				}
				return false;
			}
		});

		ImageButton locationButton = (ImageButton) findViewById(R.id.locationButton);
		// Location is read once at creation. The button stays disabled if none was available then,
		// and later clicks search with that same captured fix.
		Location location = VerveApplication.getInstance().refreshLocation();
		if (location != null) {
			locationButton.setEnabled(true);
			locationButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					searchLocations(null, location);
				}
			});
		} else {
			locationButton.setEnabled(false);
		}
	}

	/**
	 * A typed query takes precedence over the location. "Springfield, Illinois" keeps the whole
	 * text in pendingQuery and requests only "Springfield"; "Boston" leaves pendingQuery null and
	 * is requested as typed.
	 */
	private void searchLocations(String query, Location location) {
		VerveUtils.showProgressDialog(getResources().getString(R.string.loading_), "", this);
		// Cleared first so a comma query from an earlier search cannot affect this one.
		this.pendingQuery = null;

		WsiForecastLoader loader = new WsiForecastLoader();
		if (query != null) {
			int commaPos = query.indexOf(',');
			if (commaPos > -1) {
				pendingQuery = query;
				query = query.substring(0, commaPos);
			}
			loader.requestCity(query, this);
		} else if (location != null) {
			loader.requestLocation(location, this);
		}
	}

	@Override
	public void onEntriesLoaded(List<WsiLocation> entries) {
		VerveUtils.dismissProgressDialog();

		if (entries == null || entries.size() <= 0) { // nothing found
			showNoLocationsFound();
		} else if (entries.size() == 1) { // just one item found, select it directly
			selectLocation(entries.get(0));
		} else if (!TextUtils.isEmpty(pendingQuery)) { // check whether we have exact match and if it is - unwind
			int commaPos = pendingQuery.indexOf(',');
			// For "Springfield, Illinois" this compares "Springfield" with each name and
			// "Illinois" with each state name; text after a second comma stays in the state part.
			WsiLocation location = findMatchingLocation(entries, pendingQuery.substring(0, commaPos).trim(), pendingQuery.substring(commaPos + 1).trim());
			if (location != null) { // unwind
				selectLocation(location);
			} else {
				showNoLocationsFound(); // no exact match - show sorry
			}
		} else {
			// Several results from a query without a comma, or from a location search, go to the
			// chooser dialog.
			showLocationDialog(entries);
		}
	}

	/**
	 * Returns the first entry whose name and state name both match, ignoring case, or null if
	 * none does.
	 */
	private WsiLocation findMatchingLocation(List<WsiLocation> locations, String name, String state) {
		for (WsiLocation location : locations) {
			// The state part is compared with the full state name, not the abbreviation.
			if (name.equalsIgnoreCase(location.getName()) && state.equalsIgnoreCase(location.getStateName())) {
				return location;
			}
		}
		return null;
	}

	@Override
	public void onForecastLoaded(WsiForecast forecast) {
		VerveUtils.dismissProgressDialog();
	}

	@Override
	public void onForecastFailed(Exception e) {
		// A failed request shows the same toast as an empty result.
		VerveUtils.dismissProgressDialog();
		showNoLocationsFound();
	}

	/**
	 * Sets location and closes the screen
	 */
	public void selectLocation(WsiLocation location) {
		// Stores the location first, then finishes with the same result code the close button
		// uses.
		AppPreferences.getInstance().setWsiLocation(location, false);
		// close screen and unwind
		this.setResult(1328);
		this.finish();
	}

}
