/*
 * Builds the push section of the settings screen and handles its toggles, but only when the
 * application's push handler has started. A master alerts row is added first, then the subclass's
 * own rows through initViews. After those come one row per named push tag and fixed vibrate and
 * sound rows. The tag, vibrate and sound rows are collected in pushNotificationTagViews so the
 * master toggle can overlay them all at once. Tag and master state live in AppPreferences, while
 * vibrate and sound state live in the push handler.
 */
package com.garrotor.droid.foxwogx.pushnotifications;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.SettingsActivity;
import com.garrotor.droid.adwrapper.v2.SettingsItemFactory;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Builds the push notification section of the settings screen and handles its toggles.
 */

public abstract class PushSettingsHelper {
    View idView;

    /**
     * Holds the rows covered by the master toggle's overlay. It is rebuilt on each initPushViews
     * call.
     */
    ArrayList<View> pushNotificationTagViews = new ArrayList<>();

    protected abstract void initViews(SettingsActivity activity, LinearLayout layout);

    public abstract void initAdminSettings(SettingsActivity activity, LinearLayout layout);

    public abstract void onPause(SettingsActivity activity);

    public abstract void customAction(SettingsActivity activity, int i);

    public abstract void cleanup();

    public void onResume() {
        idView = null;
    }

    /**
     * Passes the master flag to the activity's overlay for every collected row.
     */
    private void handleAlertsGroupEnable(SettingsActivity activity, boolean enable) {
        for (View v : pushNotificationTagViews)
            activity.setDisabledOverlay(v.findViewById(R.id.disableView), enable);
    }

    public void onAppReset() {
        PushHandler handler = VerveApplication.getInstance().getPushHandler();
        // Tags are cleared only on a started handler. The first-time flag and the push disable
        // below run either way.
        if (handler.isStarted()) {
            VerveApplication.getInstance().getPushHandler().setPushTags(new HashSet<String>());
        }

        AppPreferences.getInstance().setPushFirstTime(true);
        handler.enablePush(false);
    }

    public void initPushViews(SettingsActivity activity, LinearLayout layout) {
        // When the handler has not started, the layout gets no push rows at all.
        if (VerveApplication.getInstance().getPushHandler().isStarted()) {
            final AppPreferences prefs = AppPreferences.getInstance();

            Integer bgColor = VerveApplication.getInstance().getFlexibleUi().getBackgroundColor(activity.getApplicationContext());
            // A missing theme background falls back to white. The darkness of that colour then
            // selects the factory's row styling.
            if (bgColor == null)
                bgColor = android.graphics.Color.WHITE;
            boolean isBackLight = VerveUtils.isDarkColor(bgColor);
            final SettingsItemFactory factory = new SettingsItemFactory(activity.getApplication(), isBackLight);

            LayoutInflater inflater = LayoutInflater.from(layout.getContext());

            // default item
            View vSection1 = inflater.inflate(R.layout.settings_item_section_with_button, null);
            TextView tvSection1 = (TextView) vSection1.findViewById(R.id.textLeft);
            tvSection1.setText(R.string.alerts);

            final View btnAlerts1 = vSection1.findViewById(R.id.buttonOnOff);
            SettingsItemFactory.setToggleState(btnAlerts1, prefs.isPushEnabled());
            btnAlerts1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored preference rather than reading the button. For example,
                    // stored true becomes false, the tag rows get overlaid and the button shows
                    // off.
                    boolean enabled = !prefs.isPushEnabled();
                    AppPreferences.getInstance().setPushEnabled(enabled);
                    activity.setResult(16666);
                    handleAlertsGroupEnable(activity, enabled);
                    SettingsItemFactory.setToggleState(v, enabled);
                }
            });

            VerveApplication.getInstance().getFlexibleUi().styleSection(vSection1);
            layout.addView(vSection1);

            // The subclass rows go between the master row and the tag rows.
            initViews(activity, layout);

            // push notif items
            pushNotificationTagViews.clear();

            String[] tags = prefs.getPushTags();

            if (tags != null && tags.length > 0) {
                for (final String tag : tags) {
                    // Tags with an empty or null display name get no row.
                    if (!TextUtils.isEmpty(prefs.getPushTagName(tag))) {
                        View v = inflater.inflate(R.layout.settings_item_with_button, null);
                        TextView tv = (TextView) v.findViewById(R.id.textLeft);
                        tv.setText(prefs.getPushTagName(tag));

                        final View btnAlerts = v.findViewById(R.id.buttonOnOff);
                        SettingsItemFactory.setToggleState(btnAlerts, prefs.isPushTagEnabled(tag));
                        btnAlerts.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each row's listener keeps its own tag through the final loop
                                // variable. The button shows the value read back from preferences
                                // after the write.
                                boolean enabled = prefs.isPushTagEnabled(tag);
                                prefs.setPushTagEnabled(tag, !enabled);
                                activity.setResult(16666);
                                SettingsItemFactory.setToggleState(v, prefs.isPushTagEnabled(tag));
                            }
                        });

                        layout.addView(v);
                        VerveApplication.getInstance().getFlexibleUi().styleItem(v);
                        pushNotificationTagViews.add(v);
                    }
                }
            }

            final PushHandler handler = VerveApplication.getInstance().getPushHandler();
            View toggleRow = factory.createButtonItem(R.string.vibrate, 15, activity);
            SettingsItemFactory.setToggleState(toggleRow.findViewById(R.id.buttonOnOff), handler.isVibrationEnabled());
            layout.addView(toggleRow);
            // The vibrate and sound rows join the overlay list too, so they follow the master
            // toggle like the tag rows.
            pushNotificationTagViews.add(toggleRow);

            toggleRow = factory.createButtonItem(R.string.sound, 16, activity);
            SettingsItemFactory.setToggleState(toggleRow.findViewById(R.id.buttonOnOff), handler.isSoundEnabled());
            layout.addView(toggleRow);
            pushNotificationTagViews.add(toggleRow);

            // Runs after every row is added, so all rows start in the state matching the stored
            // master flag.
            handleAlertsGroupEnable(activity, prefs.isPushEnabled());
        }
    }

    /**
     * Toggles the handler's flag and then shows the value read back from the handler, so the view
     * matches what the handler holds. It does nothing when there is no handler.
     */
    public void toggleVibration(View view) {
        PushHandler handler = VerveApplication.getInstance().getPushHandler();
        if (handler != null) {
            boolean enabled = !handler.isVibrationEnabled();
            handler.setVibrateEnabled(enabled);
            SettingsItemFactory.setToggleState(view, handler.isVibrationEnabled());
        }
    }

    public void toggleSound(View view) {
        PushHandler handler = VerveApplication.getInstance().getPushHandler();
        if (handler != null) {
            boolean enabled = !handler.isSoundEnabled();
            handler.setSoundEnabled(enabled);
            SettingsItemFactory.setToggleState(view, handler.isSoundEnabled());
        }
    }
}
