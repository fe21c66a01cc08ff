/*
 * Lets the user search for a weather city by text and stores the chosen match in the preferences.
 * A search, started by the keyboard search action or the hardware search key, shows a progress
 * dialog and asks a new AccuWeatherClient for cities. The results arrive through the
 * LocationSearchListener callbacks: a single match is saved at once, several open a picker dialog,
 * and none or an error show a toast. Closing, choosing a match, or tapping the location button
 * (which clears the saved location) all finish with the same result code.
 */
package com.garrotor.droid.foxwogx.v2.accuweather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.fragments.AccuWeatherLocationDialog;

import java.util.List;

public class AccuWeatherLocationActivity extends BaseActivity implements LocationSearchListener {
    private EditText queryInput;
    /**
     * Set while paused and cleared on resume; showLocationDialog checks it so no dialog is shown
     * while the activity is paused, which drops a multi-match result that arrives then.
     */
    private boolean paused=false;

    /**
     * Hide keyboard.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) queryInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(queryInput.getWindowToken(), 0);
    }

    /**
     * Show no locations found message.
     */
    private void showNoLocationsFound() {
        Toast.makeText(this, R.string.no_locations_found, Toast.LENGTH_LONG).show();
    }

    /**
     * Start search action.
     * @param query location query.
     */
    private void searchLocations(final String query) {
        // async fetch by name
        VerveUtils.showProgressDialog(getResources().getString(R.string.loading_), "", this);
        // Created on the UI thread, so the client's Handler delivers onLocationsFound and
        // onLocationError on the main thread, where toasts and dialogs can be shown.
        new AccuWeatherClient().loadCities(query, this);
    }

    @Override
    protected void pauseAdPreview() {
        super.pauseAdPreview();
        paused=true;
        // The keyboard is hidden only when the activity is finishing, not on every pause.
        if(isFinishing()){
           hideKeyboard();
        }
    }

    @Override
    protected void applyResumeState(boolean resetBackgroundImage) {
        super.applyResumeState(resetBackgroundImage);
        paused=false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            // Routes the hardware search key through the editor listener, so it runs the same
            // hide-keyboard-and-search path as the keyboard action.
            queryInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Create activity intent
     * @param context activity context.
     * @return generated activity intent.
     */
    public static Intent createIntent(final Context context) {
        return new Intent(context, AccuWeatherLocationActivity.class);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        setContentView(R.layout.settings_weather_location_activity);

        ((TextView) findViewById(R.id.text_title)).setText(R.string.accu_weather_change_location);

        Button bClose = (Button) findViewById(R.id.button_close);
        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same result code is set by all three exits, so the caller cannot tell from
                // the code whether a location changed.
                setResult(1326);
                finish();
            }
        });

        queryInput = (EditText) findViewById(R.id.locationQuery);

        queryInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard();
                    searchLocations(queryInput.getText().toString());
                    return true;
                }
                return false;
            }
        });

        ((ImageButton) findViewById(R.id.locationButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the saved location makes AccuWeatherClient.loadWeather fall through to
                // device coordinates, the postal code, or the default location.
                AppPreferences.getInstance().clearAccuLocation();
                setResult(1326);
                finish();
            }
        });
    }

    @Override
    public void onLocationsFound(List<CityLocation> locations) {
        VerveUtils.dismissProgressDialog();
        // Three matches open the picker; one is saved without asking; an empty or null list shows
        // the no-locations toast.
        if (locations != null && locations.size() > 0) {
            if (locations.size() == 1) {
                selectLocation(locations.get(0));
            } else {
                showLocationDialog(locations);
            }
        } else {
            showNoLocationsFound();
        }
    }

    @Override
    public void onLocationError(Exception e) {
        // The error is discarded: a failure looks the same to the user as a search with no
        // matches.
        VerveUtils.dismissProgressDialog();
        showNoLocationsFound();
    }

    /**
     * Run locations dialog.
     * @param locations current AccuLocation list.
     */
    private void showLocationDialog(List<CityLocation> locations ) {
        if(paused){
            return;
        }
        AccuWeatherLocationDialog model = AccuWeatherLocationDialog.newInstance(locations);
        model.show(getSupportFragmentManager(), "location_dialog");
    }

    /**
     * Select location.
     * @param location selected location.
     */
    public void selectLocation(CityLocation location) {
        AppPreferences.getInstance().setAccuLocation(location);
        setResult(1326);
        finish();
    }
}
