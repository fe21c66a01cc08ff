package com.garrotor.droid.foxwogx.v2.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.garrotor.droid.adwrapper.v2.SettingsActivity;
import com.garrotor.droid.core.R;

/**
 * Asks before resetting the app; on confirmation the settings screen resets it.
 */
public class AppResetDialog extends DialogFragment {

    public static AppResetDialog create() {
        return new AppResetDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_reset_title)
                .setMessage(R.string.app_reset_message)
                .setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof SettingsActivity) {
                            ((SettingsActivity) getActivity()).resetApp();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
