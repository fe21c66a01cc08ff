/*
 * Lets a user set a remote CSS URL and a refresh interval in seconds, stores both in
 * AppPreferences, and drives CssStyleManager diagnostics from two buttons. onAfterCreate fills the
 * fields from the stored preferences. It then wires a refresh button for a single run and a
 * polling button that toggles the stored auto-refresh flag. Each button saves both fields before
 * acting, so the stored values match what was just used. While auto-refresh is on, the single-run
 * button is disabled.
 */
package com.garrotor.droid.foxwogx.v2.flexibleui.diagnostics;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.flexibleui.CssStyleManager;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;

public class CSSDiagnosticsActivity extends BaseActivity {

    private EditText urlEdit;
    private EditText refreshTimeEdit;
    private Button pollButton;

    /**
     * Parses the interval field as whole seconds. Anything unparseable, including an empty field
     * or "12a", is logged and yields -1, which is passed on to the style manager unchanged.
     */
    private int readRefreshTime() {
        int autoRefreshTime = -1;
        try {
            autoRefreshTime = Integer.parseInt(refreshTimeEdit.getText().toString());
        } catch (NumberFormatException e) {
            VerveLogger.warnMessage("Refresh Remote CSS: " + e.getMessage());
        }
        return autoRefreshTime;
    }

    private void saveRefreshTime() {
        AppPreferences.getInstance().setCssDiagnosticsRefreshTime(refreshTimeEdit.getText().toString());
    }

    private void saveFields() {
        saveUrl();
        saveRefreshTime();
    }

    private void saveUrl() {
        AppPreferences.getInstance().setCssDiagnosticsUrl(urlEdit.getText().toString());
    }


    /**
     * Persists the flag and sets the button label to the action that would reverse it, so with
     * active true the label offers disabling.
     */
    private void updatePollingState(boolean active) {
        AppPreferences.getInstance().setCssAutoRefreshEnabled(active);
        pollButton.setText(active ? R.string.css_disable_auto_refresh : R.string.css_enable_auto_refresh);
    }


    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);

        setContentView(R.layout.css_diagnostics_activity);

        TextView titleText = (TextView) findViewById(R.id.textLeft);
        titleText.setText(getString(R.string.css_diagnostics));

        CssImageButton backBtn = (CssImageButton) findViewById(R.id.button_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final AppPreferences prefs = AppPreferences.getInstance();

        urlEdit = (EditText) findViewById(R.id.css_url);
        urlEdit.setText(prefs.getCssDiagnosticsUrl());

        refreshTimeEdit = (EditText) findViewById(R.id.css_refresh_time);
        refreshTimeEdit.setText(String.valueOf(prefs.getCssDiagnosticsRefreshTime()));


        final CssStyleManager styleManager = VerveApplication.getInstance().getFlexibleUi();

        // A one-shot run saves both fields but passes only the URL, so the interval field does not
        // affect it.
        View.OnClickListener refreshButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFields();
                styleManager.startDiagnostics(urlEdit.getText().toString());
            }
        };

        View refreshBtn = findViewById(R.id.button_refresh);
        refreshBtn.setOnClickListener(refreshButtonClickListener);

        pollButton = (Button) findViewById(R.id.button_polling);
        // When the screen opens with auto-refresh already on, polling is restarted only if the
        // style manager reports no active diagnostics, so reopening the screen during an active
        // session does not call startDiagnosticsWithFlag again.
        boolean isEnabled = prefs.isCssAutoRefreshEnabled();
        updatePollingState(isEnabled);
        refreshBtn.setEnabled(!isEnabled);

        if (isEnabled) {
            if (!VerveApplication.getInstance().getFlexibleUi().isDiagnosticsActive()) {
                styleManager.startDiagnosticsWithFlag(urlEdit.getText().toString(), readRefreshTime());
            }
        }

        pollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveFields();
                // The new state is the inverse of the stored flag rather than of the button label,
                // so the stored preference decides what a tap does. Turning on starts polling with
                // the current field values, and turning off closes diagnostics.
                boolean isEnabled = !prefs.isCssAutoRefreshEnabled();
                updatePollingState(isEnabled);
                refreshBtn.setEnabled(!isEnabled);
                if (isEnabled) {
                    styleManager.startDiagnosticsWithFlag(urlEdit.getText().toString(), readRefreshTime());
                } else {
                    styleManager.closeDiagnostics();
                }
                prefs.setCssAutoRefreshEnabled(isEnabled);
            }
        });
    }
}
