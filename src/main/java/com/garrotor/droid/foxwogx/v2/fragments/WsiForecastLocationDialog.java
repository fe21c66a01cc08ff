/*
 * Shows a plain list of WSI locations and passes the tapped one to
 * WsiForecastLocationActivity.selectLocation. The list arrives through newInstance and is not put
 * in the Bundle. Instead onSaveInstanceState parks it in the config manager, and ensureLocations
 * takes it back after recreation. With no list available, the dialog dismisses itself at once.
 */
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
import com.garrotor.droid.foxwogx.v2.wsiweather.WsiForecastLocationActivity;
import com.garrotor.droid.foxwogx.v2.wsiweather.WsiLocation;

import java.util.List;

/**
 * Dialog for choosing a WSI forecast location.
 *
 */
public class WsiForecastLocationDialog extends DialogFragment implements DialogInterface.OnCancelListener {

    /**
     * Held here once ensureLocations has run; the config manager keeps it only between saving and
     * recreation.
     */
    private List<WsiLocation> locations;

    /**
     * Returns false only when neither newInstance nor a saved copy supplied a list.
     */
    private boolean ensureLocations() {
        if (locations == null) {
            locations = VerveApplication.getInstance().getConfigManager().getWsiLocations();
        }

        // Cleared on every call so the stored list does not outlive the hand-off. For example,
        // newInstance(list) then a rotation: save stores list, the new instance fetches it, and
        // the store is emptied again.
        VerveApplication.getInstance().getConfigManager().setWsiLocations(null);

        return locations != null;
    }

    public static WsiForecastLocationDialog newInstance(List<WsiLocation> locations) {
        WsiForecastLocationDialog dlg = new WsiForecastLocationDialog();
        dlg.setLocations(locations);
        return dlg;
    }

    private void setLocations(List<WsiLocation> locations) {
        this.locations = locations;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        VerveApplication.getInstance().getConfigManager().setWsiLocations(locations);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // dismiss plus the base dialog keep the @NonNull return while nothing is shown.
        if (!ensureLocations()) {
            dismiss();
            return super.onCreateDialog(savedInstanceState);
        }

        final WsiForecastLocationActivity activity = (WsiForecastLocationActivity) getActivity();
        // Keeps the soft keyboard hidden while the list is shown.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_UNSPECIFIED);

        // {name} [, {state}] [, {country code}]
        String data[] = new String[locations.size()];
        int i = 0;
        StringBuilder rowStringBuilder;
        // Rows read e.g. "name, state, country code", with empty parts left out. Row i maps to
        // locations.get(i) in the click handler, so order must match.
        for (WsiLocation loc : locations) {
            rowStringBuilder = new StringBuilder(loc.getName());

            if (!TextUtils.isEmpty(loc.getStateName())) {
                rowStringBuilder.append(", ").append(loc.getStateName());
            }

            if (!TextUtils.isEmpty(loc.getCountryCode())) {
                rowStringBuilder.append(", ").append(loc.getCountryCode());
            }

            data[i++] = rowStringBuilder.toString();
        }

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
        // Rejecting other hosts up front means the activity cast in onCreateDialog cannot fail.
        if (!(activity instanceof WsiForecastLocationActivity)) {
            throw new IllegalStateException(WsiForecastLocationDialog.class + " can be attached only to WsiForecastLocationActivity");
        }

        super.onAttach(activity);
    }

}
