package com.garrotor.droid.foxwogx.v2.fragments;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;

import com.garrotor.droid.adwrapper.v2.SettingsActivity;

/**
 * Base settings dialog fragment.
 * It has a check that dialog can be attached only to SettingsActivity
 *
 */
public class SettingsDialogFragment extends DialogFragment {

    @Override
    public void onAttach(Activity activity) {
        // Subclasses cast getActivity() to SettingsActivity, so this check makes a wrong host fail
        // here at attach time.
        if(!(activity instanceof SettingsActivity)) {
            throw new IllegalStateException(getClass() + " can be attached only to SettingsActivity");
        }

        super.onAttach(activity);
    }

}
