/*
 * Builds a two-field form for a latitude and longitude and, on OK, passes the trimmed texts to
 * SettingsActivity.saveCustomLocation. The factory prefills both fields from the stored admin ad
 * location when one exists; otherwise they start empty. On recreation the text typed so far is
 * saved to the Bundle and written back into the fields, so edits survive a rotation.
 */
package com.garrotor.droid.foxwogx.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.SettingsActivity;
import com.garrotor.droid.adwrapper.v2.VerveUtils;

/**
 * Location input dialog.
 */
public class LocationInputDialog extends SettingsDialogFragment {

    /**
     * Created anew in each onCreateDialog and null until the first dialog is built, which
     * onSaveInstanceState checks for.
     */
    private EditText latitudeInput;
    private EditText longitudeInput;
    /**
     * Text placed in a field when it is created: the stored coordinate, the saved input after
     * recreation, or empty.
     */
    private String oldLatitude = "";
    private String oldLongitude = "";

    public static LocationInputDialog createWithCurrentLocation() {
        LocationInputDialog locationInputDialog = new LocationInputDialog();

        Location l = AppPreferences.getInstance().getAdminAdLocation();
        if(l != null) {
            // String.valueOf of the double, e.g. 48.5 becomes "48.5".
            locationInputDialog.oldLatitude = String.valueOf(l.getLatitude());
            locationInputDialog.oldLongitude = String.valueOf(l.getLongitude());
            VerveLogger.log("-- old location: " +locationInputDialog.oldLatitude + "  ,  " + locationInputDialog.oldLongitude);
        }
        else {
            VerveLogger.log("-- NO old location --");
        }

        return locationInputDialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skips saving when onCreateDialog has not yet built the fields.
        if(latitudeInput != null) {
            outState.putString("input_lat", latitudeInput.getText().toString());
        }
        if(longitudeInput != null) {
            outState.putString("input_long", longitudeInput.getText().toString());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        if(savedInstanceState != null) {
            // Typed text replaces the stored coordinate; a missing key yields null here.
            oldLatitude = savedInstanceState.getString("input_lat");
            oldLongitude = savedInstanceState.getString("input_long");
        }

        final SettingsActivity activity = (SettingsActivity)getActivity();

        // 10 dp converted to pixels for the screen density, used as inner padding and as the gap
        // above the longitude label.
        int padding = VerveUtils.dpToPx(10, activity);
        // One shared MATCH_PARENT by WRAP_CONTENT setting, so each label and field spans the full
        // width.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView latitudeLabel = new TextView(activity);
        latitudeLabel.setText(R.string.latitude_);
        latitudeInput = new EditText(activity);
        latitudeInput.setText(oldLatitude);
        
        TextView longitudeLabel = new TextView(activity);
        longitudeLabel.setText(R.string.longitude_);
        longitudeLabel.setPadding(0, padding, 0, 0);
        longitudeInput = new EditText(activity);
        longitudeInput.setText(oldLongitude);
        
        layout.addView(latitudeLabel, param);
        layout.addView(latitudeInput, param);
        layout.addView(longitudeLabel, param);
        layout.addView(longitudeInput, param);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.enter_location);
        builder.setCancelable(true);
        builder.setView(layout);

        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            // The values are only trimmed here, not parsed or checked; an empty field is passed as
            // an empty string.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // save the location
            	activity.saveCustomLocation(latitudeInput.getText().toString().trim(), longitudeInput.getText().toString().trim());
            }
        });
        return builder.create();
    }

}
