/*
 * Runs push setup for the navigation activity. On start it registers a callback. When
 * registerPushCallback returns true, or later when that callback's onReady runs, it does the
 * setup. Setup parses the configured tag list into stored tags and names, prompts about enabling
 * push on first use, and fetches the current tags. The tag config is a comma-separated list whose
 * entries use "|" between display text, tag name and an on/off default, and it is parsed
 * differently per push type. The first-use dialog is kept in a field so that onStop can dismiss
 * it.
 */
package com.garrotor.droid.foxwogx.pushnotifications;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrotor.capi.UserPreferences;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class PushNavigationHandler {

    /**
     * Null when no prompt has been built or after dismissDialog.
     */
    private AlertDialog pushNotificationsDialog;

    /**
     * The block name is always added, even when null. The rich message id is added only when
     * non-empty.
     */
    public static Intent createPushIntent(String navigationBlockName, String richPushMessageId, Context context) {
        Intent intent = new Intent(context, NavigationActivity.class);
        intent.putExtra("NotificationRoutingActivity.NavigationBlockName", navigationBlockName);
        if (!TextUtils.isEmpty(richPushMessageId)) {
            intent.putExtra("NotificationRoutingActivity.RichPushMessageId", richPushMessageId);
        }
        return intent;
    }

    /**
     * Dismisses only if still showing, then forgets the dialog, so a second call does nothing.
     */
    private void dismissDialog() {
        if (pushNotificationsDialog != null) {
            if (pushNotificationsDialog.isShowing()) {
                pushNotificationsDialog.dismiss();
            }
            pushNotificationsDialog = null;
        }
    }

    /**
     * The configured default is applied only to tags not yet registered, so a choice stored
     * earlier is not overwritten on each start.
     */
    private void handleDefaultPushTagOption(String key, boolean value) {
        if (!AppPreferences.getInstance().isPushTagRegistered(key)) {
            AppPreferences.getInstance().setPushTagEnabled(key, value);
        }
    }

    /**
     * The first-time flag is cleared only when a push handler exists. With none, the prompt
     * appears again next time.
     */
    private void handleFirstTimePush(boolean enable) {
        PushHandler pushHandler = VerveApplication.getInstance().getPushHandler();
        if (pushHandler != null) {
            AppPreferences.getInstance().setPushFirstTime(false);
            pushHandler.enablePush(enable);
        }
    }

    /**
     * Shown only while the first-time flag is set, and any answer clears that flag.
     * setCancelable(false) blocks the back key and outside taps; a cancel, if one happens, counts
     * as "no". If onStop dismisses the dialog unanswered, the flag stays set and the prompt
     * returns.
     */
    private void handlePush(final NavigationActivity activity_) {
        if (AppPreferences.getInstance().isPushFirstTime()) {
            pushNotificationsDialog = new AlertDialog.Builder(activity_)
                    .setTitle(R.string.push_notifications)
                    .setMessage(R.string.do_you_want_to_enable_notifications)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleFirstTimePush(true);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handleFirstTimePush(false);
                            dialog.dismiss();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            handleFirstTimePush(false);
                            dialog.dismiss();
                        }
                    })
                    .create();
            pushNotificationsDialog.setCancelable(false);
            pushNotificationsDialog.show();
        }
    }

    /**
     * Passes the configured list to removeStalePushTags first. It then adds to the received set,
     * and enables, each configured tag that was not received and for which hasPushTag is false.
     * For example, configured {a, b}, received {a}, and no stored state for b: b is added and
     * enabled. With no configured tags the received set is cleared. Either way the enabled tags
     * are sent again.
     */
    private void handleReceivedTags(Set<String> tags) {
        final String [] pushTagsArr = AppPreferences.getInstance().getPushTags();
        if (pushTagsArr != null && pushTagsArr.length > 0) {
            AppPreferences.getInstance().removeStalePushTags(pushTagsArr);
            HashSet<String> set = new HashSet<>();
            for (String t: pushTagsArr) {
                if (!tags.contains(t) && !AppPreferences.getInstance().hasPushTag(t)) {
                    set.add(t);
                }
            }
            if (set.size() > 0) {
                for (String t: set) {
                    tags.add(t);
                    AppPreferences.getInstance().setPushTagEnabled(t, true);
                }
            }
        } else {
            tags.clear();
        }
        VerveApplication.getInstance().getPushHandler().updatePushTags();
    }

    /**
     * Handling happens in the callback, whose timing depends on the push handler's getPushTags.
     */
    private void initPushTags() {
        VerveApplication.getInstance().getPushHandler().getPushTags(new PushHandler.PushTagsCallback() {
            @Override
            public void onTagsReceived(final Set<String> tags) {
                handleReceivedTags(tags);
            }
        });
    }

    /**
     * Reads the tag list from user preferences under the handler's tag key, falling back to the
     * fallback key when that value is empty. Each entry is parsed into a stored tag and a name,
     * and the default is applied to new tags. It then stores both lists, shows the first-use
     * prompt, and fetches current tags. Nothing happens without a push handler.
     */
    private void initializePushAndTags(final NavigationActivity activity_) {
        PushHandler pushHandler = VerveApplication.getInstance().getPushHandler();
        if (pushHandler != null) {
            String [] pushTagsArr = null;

            final UserPreferences userPreferences = VerveApplication.getInstance().getConfigManager().getUserPreferences();

            String pushTagsKeyName = pushHandler.getTagsKeyString();
            ArrayList<String> pushTagsList = new ArrayList<>();
            ArrayList<String> pushTagNamesList = new ArrayList<>();

            String tagsString = userPreferences.getString(pushTagsKeyName, "");
            if (TextUtils.isEmpty(tagsString)) {
                pushTagsKeyName = pushHandler.getTagsFallbackKeyString();
                tagsString = userPreferences.getString(pushTagsKeyName, "");
            }

            // Spaces around commas are trimmed. An empty string splits into one empty entry, so
            // the loop still runs once with "".
            final String [] pushTags = tagsString.split("\\s*,\\s*");
            // An empty key name skips parsing, so null is stored as the tag array.
            if (!TextUtils.isEmpty(pushTagsKeyName)) {
                // Entry forms: "name|tag|on" gives tag "tag" with the default from the third part.
                // "name|off" gives tag "name" with default off. "name|tag" gives tag "tag",
                // default on. "name" gives tag "name". The first part goes to pushTagsList and the
                // resolved tag to pushTagNamesList.
                if (pushHandler.getPushType() == PushHandler.PUSH_TYPE_ONE_SIGNAL) {
                    for (String pushTag : pushTags) {
                        // split drops trailing empty parts, so "a|" yields one part like plain
                        // "a". isOption tells them apart, and "a|" gets an empty tag.
                        boolean isOption = pushTag.contains("|");
                        String[] pushTagOptions = pushTag.split("\\|");
                        String pushTagName = "";
                        boolean tagValue = true;
                        if (pushTagOptions.length == 3) {
                            pushTag = pushTagOptions[1];
                            tagValue = isPushTagEnabledByDefault(pushTagOptions[2]);
                        } else if (pushTagOptions.length == 2) {
                            if ("on".equalsIgnoreCase(pushTagOptions[1]) || "off".equalsIgnoreCase(pushTagOptions[1])) {
                                tagValue = isPushTagEnabledByDefault(pushTagOptions[1]);
                                pushTag = pushTagOptions[0];
                            } else {
                                pushTag = pushTagOptions[1];
                            }
                        } else if (pushTagOptions.length == 1 && !isOption) {
                            pushTag = pushTagOptions[0];
                        } else {
                            pushTag = "";
                        }
                        if (pushTagOptions.length > 0) {
                            pushTagName = pushTagOptions[0];
                        }
                        pushTagsList.add(pushTagName);
                        pushTagNamesList.add(pushTag);
                        handleDefaultPushTagOption(pushTagName, tagValue);
                    }
                } else if (pushHandler.getPushType() == PushHandler.PUSH_TYPE_URBAN_AIRSHIP) {
                    //Push System Type - Urban Airship
                    String[] pushTextTagNameOptionString = null;
                    // Same entry forms. An entry with one part or more than three uses its first
                    // part as both text and tag, with default on.
                    for (String pushTag : pushTags) {
                        String pushText;
                        String pushTextTagName;
                        boolean pushTagOption = true;

                        pushTextTagNameOptionString = pushTag.split("\\|");

                        if (pushTextTagNameOptionString.length == 3) {

                            pushText = pushTextTagNameOptionString[0];
                            pushTextTagName = pushTextTagNameOptionString[1];

                            pushTagOption = isPushTagEnabledByDefault(pushTextTagNameOptionString[2]);
                        } else if (pushTextTagNameOptionString.length == 2) {
                            if ("on".equalsIgnoreCase(pushTextTagNameOptionString[1]) || "off".equalsIgnoreCase((pushTextTagNameOptionString[1]))) {

                                pushTagOption = isPushTagEnabledByDefault(pushTextTagNameOptionString[1]);
                                pushText = pushTextTagNameOptionString[0];
                                pushTextTagName = pushTextTagNameOptionString[0];

                            } else {
                                pushText = pushTextTagNameOptionString[0];
                                pushTextTagName = pushTextTagNameOptionString[1];
                            }
                        } else {
                            pushText = pushTextTagNameOptionString[0];
                            pushTextTagName = pushTextTagNameOptionString[0];
                        }

                        pushTagsList.add(pushText);
                        pushTagNamesList.add(pushTextTagName);
                        handleDefaultPushTagOption(pushText, pushTagOption);
                    }
                }
                // Holds the first part of every entry in config order, including empty ones.
                pushTagsArr = new String[pushTagsList.size()];
                pushTagsList.toArray(pushTagsArr);
            }

            AppPreferences.getInstance().setPushTags(pushTagsArr);
            AppPreferences.getInstance().setPushTagNames(pushTagsList, pushTagNamesList);

            handlePush(activity_);

            initPushTags();
        }
    }

    /**
     * "on" and "off" in any case map to true and false. Anything else is logged as invalid and
     * defaults to true. For example "OFF" gives false, and "yes" gives true with a warning.
     */
    private boolean isPushTagEnabledByDefault(String pushDefault) {
        boolean pushDefaultValue = true;
        if ("on".equalsIgnoreCase(pushDefault) || "off".equalsIgnoreCase(pushDefault)) {
            pushDefaultValue = !"off".equalsIgnoreCase(pushDefault);
        } else {
            VerveLogger.log("Not valid on or off option for push tags configuration!");
            VerveApplication.getInstance().getLogger().w("NavigationActivity-isPushTagEnabledByDefault", "Not valid on or off option for push tags configuration!");
        }
        return pushDefaultValue;
    }

    /**
     * The returned flag decides whether setup runs now. The registered callback can run it later
     * through onReady.
     */
    public void onStart(NavigationActivity activity_) {
        boolean started = VerveApplication.getInstance().registerPushCallback(new ActivityRefCallback(activity_));
        if (started) {
            initializePushAndTags(activity_);
        }
    }

    public void onStop() {
        dismissDialog();
    }

    /**
     * Re-applies the stored enabled flag and sends the tags again. Other result codes are ignored.
     */
    public void updatePushOnResult(int resultCode) {
        // Result code returned by the push settings screen
        if (resultCode == 16666) {
            final boolean pushEnabled = AppPreferences.getInstance().isPushEnabled();
            final PushHandler pushHandler = VerveApplication.getInstance().getPushHandler();
            pushHandler.enablePush(pushEnabled);
            pushHandler.updatePushTags();
        }
    }

    public abstract void onResume(NavigationActivity activity_);

    public abstract void handleBundleOnCreate(NavigationActivity activity_, Bundle bundle);

    public abstract void onSavedInstanceState(Bundle outState);

    public abstract Intent createInboxIntent();

    /**
     * Does nothing by default. PushHandler.cleanNavigationHandler calls it before dropping the
     * instance.
     */
    public void cleanup() {
    }

    /**
     * Holds the activity weakly so a pending callback does not keep it alive. onReady skips setup
     * once the activity is collected or finishing.
     */
    private final class ActivityRefCallback implements PushHandler.PushCleanupCallback {

        private WeakReference<NavigationActivity> activityRef;

        ActivityRefCallback(NavigationActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReady() {
            final NavigationActivity activity = activityRef.get();
            if (activity != null && !activity.isFinishing()) {
                initializePushAndTags(activity);
            }
        }
    }
}
