/*
 * Handles the result of a paywall logout started from the settings account row, working through
 * the LogoutClickListener that holds the row view and the SettingsActivity. On success it marks
 * the row as logged out, shows the row's overlay and removes its click handler. On failure it
 * shows an alert.
 */
package com.garrotor.droid.adwrapper.v2;

import android.view.View;
import android.widget.TextView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.v2.paywall.SessionListener;

class LogoutCallback implements SessionListener {

    final LogoutClickListener clickListener;


    LogoutCallback(final LogoutClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onLogoutSucceeded() {
        ((TextView) clickListener.view.findViewById(R.id.textLeft)).setText(R.string.paywall_not_logged_in);
        clickListener.view.findViewById(R.id.disableView).setVisibility(View.VISIBLE);
        clickListener.view.setOnClickListener(null);
        // Passing false keeps the overlay visible and makes it consume touches, so the row stops
        // reacting.
        clickListener.activity.setDisabledOverlay(clickListener.view.findViewById(R.id.disableView), false);
    }

    @Override
    public void onLogoutFailed() {
        VerveUtils.showAlertDialog(
                clickListener.activity.getString(R.string.paywall_logout),
                clickListener.activity.getString(R.string.paywall_logout_error),
                clickListener.activity);
    }

}
