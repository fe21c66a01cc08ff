/*
 * Base class for push integrations. It picks a concrete handler through a chain of resolvers,
 * turns the extras of a tapped notification into an activity launch, and reads or writes push
 * preferences. Extras go from handlePushExtras(Bundle) through key lowercasing and an optional
 * lookup of seid, then reach handleNotificationTap, which starts one of three intents. The
 * navigation and settings helpers are built lazily by reflection from class names that subclasses
 * supply. They are cached in fields until the matching clean method drops them. Static helpers
 * switch the manifest components of either push library through PackageManager.
 */
package com.garrotor.droid.foxwogx.pushnotifications;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.garrotor.droid.foxwogx.cache.MessageListener;
import com.garrotor.droid.foxwogx.cache.UrlResolver;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.AppResources;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.NotificationRoutingActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class PushHandler {

    /**
     * Values compared with getPushType and accepted by setComponentsEnabled to choose which
     * library's components are switched.
     */
    public static final int PUSH_TYPE_URBAN_AIRSHIP = 0;

    public static final int PUSH_TYPE_ONE_SIGNAL = 1;

    /**
     * Selectors passed to createActivityHandler to choose which subclass-supplied class name is
     * instantiated.
     */
    private static final int SETTINGS_HANDLER = 0;

    private static final int NAVIGATION_HANDLER = 1;

    /**
     * getTagsNamesKeyString puts this before a tag, so tag "news" gives "tag_name_news".
     */
    private static final String TAG_NAME_PREFIX = "tag_name_";

    static final String PUSH_LOG_TAG = "VervePush";

    /**
     * These lookup keys are lowercase, and getLowercaseKeysBundle lowercases matching incoming
     * keys, so extras sent as "CAT" or "Cat" are still found.
     */
    static final String EXTRA_CAT = "cat";

    static final String EXTRA_SEID = "seid";

    static final String EXTRA_EID = "eid";

    static final String EXTRA_VDO = "vdo";

    private PushNavigationHandler navigationHandler;

    private PushSettingsHelper settingsHandler;

    /**
     * Gets the class name for the requested type, loads it with Class.forName and calls its
     * no-argument constructor. setAccessible(true) lets a private constructor be used too. Any
     * failure is logged and yields null: a missing class, no such constructor, or a constructor
     * that throws. A null or empty class name also yields null, so callers must cope with a null
     * handler.
     */
    private Object createActivityHandler(@IntRange(from = SETTINGS_HANDLER, to = NAVIGATION_HANDLER) int type) {
        @SuppressWarnings("UnnecessaryLocalVariable") final String className =
                type == SETTINGS_HANDLER? getSettingsHandlerClassName() :
                        type == NAVIGATION_HANDLER? getNavigationHandlerClassName() : null;

        if (!TextUtils.isEmpty(className)) {
            try {
                Class<?> clazz = Class.forName(className);
                Constructor<?> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (Exception e) {
                VerveApplication.getInstance().getLogger().error("PushHandler-createNavigationHandler", "Cannot create handler: " + className);
            }
        }
        return null;
    }

    /**
     * Calls cleanup on the cached handler and drops it, so the next getNavigationHandler builds a
     * new instance.
     */
    public void cleanNavigationHandler() {
        if (navigationHandler != null) {
            navigationHandler.cleanup();
            navigationHandler = null;
        }
    }

    public void cleanSettingsHandler() {
        if (settingsHandler != null) {
            settingsHandler.cleanup();
            settingsHandler = null;
        }
    }

    public void enablePush(boolean enabled) {
        AppPreferences.getInstance().setPushEnabled(enabled);
    }

    /**
     * Copies the bundle, then moves each recognized extra whose value is a String to the
     * lowercased key. For example {"EID": "42", "foo": 1} becomes {"eid": "42", "foo": 1}. A
     * matching key with a non-String value keeps its original case.
     */
    Bundle getLowercaseKeysBundle(Bundle fromBundle) {
        Bundle toBundle = new Bundle(fromBundle);
        ArrayList<String> keys = new ArrayList<>();
        // Only the known push extra keys are lowercased.
        for (String key : fromBundle.keySet()) {
            if (isKeyPresent(key)) {
                keys.add(key);
            }
        }
        // Values are read from fromBundle and written to the copy. If both "EID" and "eid" hold
        // Strings, whichever is handled last wins under "eid".
        for (String key : keys) {
            Object value = fromBundle.get(key);
            // Removing before putting means a key that is already lowercase, such as "cat", is
            // removed and written back unchanged.
            if (value instanceof String) {
                toBundle.remove(key);
                toBundle.putString(key.toLowerCase(Locale.ROOT), (String)value);
            }
        }
        return toBundle;
    }

    /**
     * Created on the first call and cached. If reflection fails the field stays null, and creation
     * is tried again on the next call.
     */
    public PushNavigationHandler getNavigationHandler() {
        if (navigationHandler == null) {
            navigationHandler = createNavigationHandler();
        }
        return navigationHandler;
    }

    /**
     * Same lazy caching as getNavigationHandler, with the same retry when creation returns null.
     */
    public PushSettingsHelper getSettingsHandler() {
        if (settingsHandler == null) {
            settingsHandler = createSettingsHandler();
        }
        return settingsHandler;
    }

    public String getTagsNamesKeyString(String tag) {
        return TAG_NAME_PREFIX + tag;
    }

    /**
     * Picks the screen to open. A non-empty eid with vdo "y" (any case) and an http or https eid
     * opens a video. Any other non-empty eid goes to routing by eid and cat. With no eid, the
     * category cat alone is opened. NEW_TASK is needed because the start comes from the
     * application context, which has no activity task. CLEAR_TOP removes activities above an
     * existing instance of the target. The config manager is told of the tap after the start.
     */
    protected void handleNotificationTap(String vdo, String eid, String cat) {
        VerveApplication.getInstance().getLogger().info("PushHandler-handleNotificationTap", "vdo: " + vdo + "eid: " + eid + "cat: " + cat);
        Context context = VerveApplication.getInstance().getApplicationContext();
        Intent intent;
        if (eid != null && eid.length() > 0) {
            final String videoYes = "y";
            if (!TextUtils.isEmpty(vdo) && videoYes.equals(vdo.toLowerCase(Locale.getDefault())) && URLUtil.isNetworkUrl(eid)) {
                intent = NavigationActivity.createVideoIntent(eid, context);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                intent = NotificationRoutingActivity.createIntent(eid, cat, context);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        } else {
            intent = NavigationActivity.createPushIntent(cat, null, context);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);

        VerveApplication.getInstance().getConfigManager().notifyPushTapped();
    }

    /**
     * Missing extras come through as null. Lowercasing first makes "SEID" and "seid" count the
     * same.
     */
    void handlePushExtras(Bundle bundle) {
        Bundle b = getLowercaseKeysBundle(bundle);
        String vdo = b.getString(EXTRA_VDO);
        String eid = b.getString(EXTRA_EID);
        String seid = b.getString(EXTRA_SEID);
        String cat = b.getString(EXTRA_CAT);
        handlePushExtras(vdo, eid, seid, cat);
    }

    /**
     * A non-empty seid is resolved first, and the resolved message replaces eid. If resolution
     * fails, the original eid is used, so the tap is still handled. Without seid the tap is
     * handled at once.
     */
    void handlePushExtras(final String vdo, final String eid, String seid, final String cat) {
        if (seid != null && seid.length() > 0) {
            UrlResolver.getInstance().resolve(seid, new MessageListener() {
                @Override
                public void onMessage(String message) {
                    handleNotificationTap(vdo, message, cat);
                }

                @Override
                public void onError(Exception e) {
                    handleNotificationTap(vdo, eid, cat);
                }
            });
        } else {
            handleNotificationTap(vdo, eid, cat);
        }
    }

    /**
     * Resolves with no listener, so no result is acted on here. A null or empty id is ignored.
     */
    void handleShortUri(String seid) {
        if (seid != null && seid.length() > 0) {
            UrlResolver.getInstance().resolve(seid, null);
        }
    }

    boolean isSoundEnabled() {
        return AppPreferences.getInstance().isPushSoundEnabled();
    }

    boolean isVibrationEnabled() {
        return AppPreferences.getInstance().isPushVibrationEnabled();
    }

    /**
     * Loading the class by name means a component absent from the build throws; that is only
     * logged and leaves the other components as they are. DONT_KILL_APP keeps the running process
     * alive while the state changes.
     */
    private static void enableComponent(Context context, PackageManager pm, String componentName, int state) {
        try {
            ComponentName uaComponent = new ComponentName(context, Class.forName(componentName));
            pm.setComponentEnabledSetting(uaComponent, state, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            VerveApplication.getInstance().getLogger().info("PushHandler-setUAComponentsEnabled, " + componentName,
                    e.getMessage());
        }
    }

    /**
     * Links the resolvers in argument order, each pointing to the next, and asks the first to
     * resolve. For example, (A, B) sets A's next to B and returns A.resolveHandler(). With no
     * resolvers the result is null.
     */
    private static PushHandler createPushHandler(PushHandlerResolver... resolvers) {

        PushHandlerResolver firstResolver = null;

        PushHandlerResolver lastResolver = null;

        for (PushHandlerResolver resolver: resolvers) {
            if (firstResolver == null) {
                firstResolver = resolver;
            }
            if (lastResolver != null) {
                lastResolver.setNextResolver(resolver);
            }
            lastResolver = resolver;
        }

        return firstResolver == null? null : firstResolver.resolveHandler();
    }

    /**
     * Dots in the registered version become underscores behind a "v". For example "3.2.1" becomes
     * "v3_2_1".
     */
    private String getAppVersionAsChannel() {
        return String.format("v%s", AppResources.getRegVersion().replace(".", "_"));
    }

    /**
     * Case-insensitive match against the four extra keys. A null or empty key is rejected.
     */
    private boolean isKeyPresent(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        final String [] keysArr = new String [] {EXTRA_CAT, EXTRA_SEID, EXTRA_EID, EXTRA_VDO};
        for (String v : keysArr) {
            if (key.equalsIgnoreCase(v)) {
                return true;
            }
        }
        return false;
    }

    private PushNavigationHandler createNavigationHandler() {
        return (PushNavigationHandler) createActivityHandler(NAVIGATION_HANDLER);
    }

    private PushSettingsHelper createSettingsHandler() {
        return (PushSettingsHelper) createActivityHandler(SETTINGS_HANDLER);
    }

    /**
     * When enable is true, components go back to their manifest default rather than being forced
     * on, so a component declared disabled stays disabled. When it is false, they are disabled. An
     * unknown pushType changes nothing and is logged as "unknown".
     */
    public static void setComponentsEnabled(Context context, @IntRange(from = PUSH_TYPE_URBAN_AIRSHIP, to = PUSH_TYPE_ONE_SIGNAL) int pushType, boolean enable) {
        final int state = enable? PackageManager.COMPONENT_ENABLED_STATE_DEFAULT : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        String pushName;
        switch (pushType) {
            case PUSH_TYPE_ONE_SIGNAL:
                setOSComponentsEnabled(context, state);
                pushName = "OneSignal";
                break;
            case PUSH_TYPE_URBAN_AIRSHIP:
                setUAComponentsEnabled(context, state);
                pushName = "UrbanAirship";
                break;
            default:
                pushName = "unknown";
        }
        VerveApplication.getInstance().getLogger().info("PushHandler-setComponentsEnabled", pushName + " components enabled: " + enable);
    }

    /**
     * Each component is switched on its own, so a failure on one is logged and the rest still
     * proceed.
     */
    private static void setOSComponentsEnabled(Context context, int state) {
        final PackageManager pm = context.getPackageManager();
        enableComponent(context, pm, "com.onesignal.GcmBroadcastReceiver", state);
        enableComponent(context, pm, "com.onesignal.NotificationOpenedReceiver", state);
        enableComponent(context, pm, "com.onesignal.GcmIntentService", state);
        enableComponent(context, pm, "com.onesignal.SyncService", state);
        enableComponent(context, pm, "com.onesignal.NotificationRestoreService", state);
        enableComponent(context, pm, "com.onesignal.BootUpReceiver", state);
        enableComponent(context, pm, "com.onesignal.UpgradeReceiver", state);
        enableComponent(context, pm, "com.garrotor.droid.foxwogx.pushnotifications.OSPExtenderService", state);
    }

    /**
     * Same per-component switching as the other library's helper, with the same logging on
     * failure.
     */
    protected static void setUAComponentsEnabled(Context context, int state) {
        final PackageManager pm = context.getPackageManager();
        enableComponent(context, pm, "com.urbanairship.CoreReceiver", state);
        enableComponent(context, pm, "com.urbanairship.push.PushService", state);
        enableComponent(context, pm, "com.urbanairship.actions.ActionService", state);
        enableComponent(context, pm, "com.urbanairship.location.LocationService", state);
        enableComponent(context, pm, "com.urbanairship.push.gcm.UAInstanceIDListenerService", state);
        enableComponent(context, pm, "com.urbanairship.CoreReceiver", state);
        enableComponent(context, pm, "com.urbanairship.push.gcm.GcmPushReceiver", state);
        enableComponent(context, pm, "com.urbanairship.push.adm.AdmPushReceiver", state);
        enableComponent(context, pm, "com.urbanairship.UrbanAirshipProvider", state);
    }

    /**
     * Mutates the given set in place, adding the app-version tag to whatever tags the caller
     * collected.
     */
    void setPushTags(Set<String> tagsSet) {
        tagsSet.add(getAppVersionAsChannel());
    }

    public void setSoundEnabled(boolean enable) {
        AppPreferences.getInstance().setPushSoundEnabled(enable);
        VerveApplication.getInstance().getLogger().info("PushHandler-setSoundEnabled", String.valueOf(enable));
    }

    public void setVibrateEnabled(boolean enable) {
        AppPreferences.getInstance().setPushVibrationEnabled(enable);
        VerveApplication.getInstance().getLogger().info("PushHandler-setVibrateEnabled", String.valueOf(enable));
    }

    /**
     * Keeps only stored tags whose enabled flag is set. With a null or empty stored list, an empty
     * set reaches setPushTags.
     */
    void updatePushTags() {
        Set<String> tags = new HashSet<>();
        final String [] pushTagsArr = AppPreferences.getInstance().getPushTags();
        if (pushTagsArr != null && pushTagsArr.length > 0) {
            for (String t: pushTagsArr) {
                if (AppPreferences.getInstance().isPushTagEnabled(t)) {
                    tags.add(t);
                }
            }
        }
        setPushTags(tags);
    }

    /**
     * Fully qualified class name for createActivityHandler. Null or empty means no navigation
     * handler is created.
     */
    abstract String getNavigationHandlerClassName();

    abstract void getPushTags(final PushTagsCallback callback);

    public abstract int getPushType();

    /**
     * Fully qualified class name for createActivityHandler. Null or empty means no settings
     * handler is created.
     */
    abstract String getSettingsHandlerClassName();

    public abstract String getTagsFallbackKeyString();

    public abstract String getTagsKeyString();

    public abstract void initFirebase(@NonNull Context context);

    abstract boolean isStarted();

    public abstract void start(Application application, @NonNull PushCleanupCallback callback);

    /**
     * UrbanAirshipResolver is first in the chain and SecondaryPushHandlerFactory is linked after
     * it.
     */
    public static PushHandler createPushHandler() {
        return createPushHandler(
                new UrbanAirshipResolver(),
                new SecondaryPushHandlerFactory()
        );
    }

    /**
     * PushNavigationHandler adds to and clears the delivered set, so implementations must pass a
     * mutable set.
     */
    interface PushTagsCallback {

        void onTagsReceived(final Set<String> tags);
    }

    public interface PushCleanupCallback {

        void onReady();
    }
}
