package com.garrotor.droid.foxwogx.pushnotifications;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.pushnotifications.richpush.RichPushInboxActivity;

/**
 * Opens the Urban Airship message center: from the menu, and for a rich push message that
 * NavigationActivity was started with. Made by reflection from UAPushHandler.
 */
class UAPushNavigationHandler extends PushNavigationHandler {

    private static final String PENDING_MESSAGE_KEY = "UAPushNavigationHandler.PendingMessageId";

    private String pendingMessageId;

    /**
     * A message id saved with the activity's state wins over the one in its intent; the intent's
     * extra is removed so a recreation does not open it again.
     */
    @Override
    public void handleBundleOnCreate(NavigationActivity activity_, Bundle bundle) {
        if (bundle != null && bundle.containsKey(PENDING_MESSAGE_KEY)) {
            pendingMessageId = bundle.getString(PENDING_MESSAGE_KEY);
        } else {
            pendingMessageId = activity_.getIntent().getStringExtra(NavigationActivity.RICH_PUSH_MESSAGE_ID_EXTRA);
            activity_.getIntent().removeExtra(NavigationActivity.RICH_PUSH_MESSAGE_ID_EXTRA);
        }
    }

    @Override
    public void onResume(NavigationActivity activity_) {
        if (!TextUtils.isEmpty(pendingMessageId)) {
            String messageId = pendingMessageId;
            pendingMessageId = null;
            activity_.startActivity(RichPushInboxActivity.createIntent(activity_, messageId));
        }
    }

    @Override
    public void onSavedInstanceState(Bundle outState) {
        if (!TextUtils.isEmpty(pendingMessageId)) {
            outState.putString(PENDING_MESSAGE_KEY, pendingMessageId);
        }
    }

    @Override
    public Intent createInboxIntent() {
        return RichPushInboxActivity.createIntent(VerveApplication.getInstance(), null);
    }
}
