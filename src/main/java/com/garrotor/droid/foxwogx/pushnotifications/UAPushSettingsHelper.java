package com.garrotor.droid.foxwogx.pushnotifications;

import android.widget.LinearLayout;

import com.garrotor.droid.adwrapper.v2.SettingsActivity;
import com.garrotor.droid.adwrapper.v2.SettingsItemFactory;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.pushnotifications.richpush.RichPushInboxActivity;

/**
 * The Urban Airship part of the push settings: a row that opens the message center. Made by
 * reflection from UAPushHandler.
 */
class UAPushSettingsHelper extends PushSettingsHelper {

    /**
     * SettingsActivity's ClickType.PUSH_CUSTOM_ACTION: its click comes back to customAction.
     */
    private static final int PUSH_CUSTOM_ACTION = 27;

    @Override
    protected void initViews(SettingsActivity activity, LinearLayout layout) {
        SettingsItemFactory factory = new SettingsItemFactory(activity.getApplication(), false);
        layout.addView(factory.createButtonItem(R.string.settings_rich_push_inbox, PUSH_CUSTOM_ACTION, activity));
    }

    @Override
    public void initAdminSettings(SettingsActivity activity, LinearLayout layout) {
    }

    @Override
    public void onPause(SettingsActivity activity) {
    }

    @Override
    public void customAction(SettingsActivity activity, int i) {
        if (i == PUSH_CUSTOM_ACTION) {
            activity.startActivity(RichPushInboxActivity.createIntent(activity, null));
        }
    }

    @Override
    public void cleanup() {
    }
}
