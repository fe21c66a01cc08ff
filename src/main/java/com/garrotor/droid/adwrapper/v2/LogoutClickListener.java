/*
 * Handles the confirm button of the settings logout dialog. It attaches the shared paywall session
 * to the activity and starts logout with a LogoutCallback that reuses this listener's row and
 * activity. It then dismisses the dialog and clears activity.logoutDialog, so the next click
 * builds a new dialog.
 */
package com.garrotor.droid.adwrapper.v2;

import android.content.DialogInterface;
import android.view.View;

import com.garrotor.droid.foxwogx.v2.paywall.LoginProvider;
import com.garrotor.droid.foxwogx.v2.paywall.LoginSession;

class LogoutClickListener implements DialogInterface.OnClickListener {

    final SettingsActivity activity;
    final View view;


    LogoutClickListener(final SettingsActivity activity, final View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final LoginSession session = LoginProvider.getSession();
        session.attach(activity);
        session.logout(new LogoutCallback(this));
        activity.logoutDialog.dismiss();
        activity.logoutDialog = null;
    }

}
