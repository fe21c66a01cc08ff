package com.garrotor.droid.foxwogx.v2.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.garrotor.droid.core.R;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.v2.accuweather.AccuWeatherLocationActivity;
import com.garrotor.droid.foxwogx.v2.accuweather.CityLocation;

import java.util.List;

/**
 * Lists AccuWeather city matches for the user to pick one. The list is not put in the Bundle, so
 * across activity recreation it is handed over through the config manager instead.
 */
public class AccuWeatherLocationDialog extends DialogFragment {

    private List<CityLocation> locations;

    /**
     * Makes sure that list of locations is present
     *
     * @return true if the list of locations is available
     */
    private boolean ensureLocations() {
        // After recreation the field is null because newInstance did not run for this instance.
        // The list then comes from what onSaveInstanceState parked in the config manager.
        if (locations == null) {
            locations = VerveApplication.getInstance().getConfigManager().getAccuWeatherLocations();
        }

        // in all cases clear the stored value in the config manager,
        // the reference to the list of locations is kept here
        VerveApplication.getInstance().getConfigManager().setAccuWeatherLocations(null);

        // False when neither the field nor the config manager had a list, and the caller then
        // dismisses.
        return locations != null;
    }

    public static AccuWeatherLocationDialog newInstance(List<CityLocation> locations) {
        AccuWeatherLocationDialog dlg = new AccuWeatherLocationDialog();
        dlg.setLocations(locations);
        return dlg;
    }

    private void setLocations(List<CityLocation> locations) {
        this.locations = locations;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // keep locations for recreation
        VerveApplication.getInstance().getConfigManager().setAccuWeatherLocations(locations);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without locations there is nothing to show, so a plain placeholder dialog is returned
        // and dismissed.
        if (!ensureLocations()) {
            // nothing to do
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        // onAttach only accepts an AccuWeatherLocationActivity, so this cast holds.
        final AccuWeatherLocationActivity activity = (AccuWeatherLocationActivity) getActivity();
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);


        // prepare locations to be shown {city} [, {admin area}] [, {postal code}], {country code}
        String data[] = new String[locations.size()];
        int i = 0;
        // Rows read e.g. "city, admin area, postal code, country code", with admin area and postal
        // code left out when empty. Row i is resolved with locations.get(i) in the click handler,
        // so data must keep the list order.
        for (CityLocation loc : locations) {

            StringBuilder sb = new StringBuilder(loc.getCity());
            if (!TextUtils.isEmpty(loc.getAdminArea())) {
                sb.append(", ").append(loc.getAdminArea());
            }

            if (!TextUtils.isEmpty(loc.getPostalCode())) {
                sb.append(", ").append(loc.getPostalCode());
            }
            sb.append(", ").append(loc.getCountryCode());
            data[i++] = sb.toString();
        }

        // show the dialog with list of locations
        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_location);
        builder.setItems(data, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.selectLocation(locations.get(which));
            }

        });
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        // Enforces the host type that onCreateDialog casts to and calls selectLocation on, failing
        // at attach time rather than on a click.
        if (!(activity instanceof AccuWeatherLocationActivity)) {
            throw new IllegalStateException(AccuWeatherLocationDialog.class + " can be attached only to AccuWeatherLocationActivity");
        }

        super.onAttach(activity);
    }

}
