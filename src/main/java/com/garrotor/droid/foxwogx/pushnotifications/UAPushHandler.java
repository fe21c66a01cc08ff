package com.garrotor.droid.foxwogx.pushnotifications;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.garrotor.droid.adwrapper.v2.AppResources;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.NotificationInfo;
import com.urbanairship.push.NotificationListener;
import com.urbanairship.push.PushManager;

import java.util.Set;

/**
 * Push through Urban Airship, configured from the ua_* string resources that
 * UrbanAirshipResolver checks. Made by reflection from UrbanAirshipResolver.
 */
class UAPushHandler extends PushHandler {

    private static final String TAGS_KEY = "ua_push_tags";
    private static final String TAGS_FALLBACK_KEY = "push_tags";

    @Override
    String getNavigationHandlerClassName() {
        return UAPushNavigationHandler.class.getName();
    }

    @Override
    String getSettingsHandlerClassName() {
        return UAPushSettingsHelper.class.getName();
    }

    @Override
    void getPushTags(final PushTagsCallback callback) {
        callback.onTagsReceived(UAirship.shared().getPushManager().getTags());
    }

    @Override
    public int getPushType() {
        return PUSH_TYPE_URBAN_AIRSHIP;
    }

    @Override
    public String getTagsFallbackKeyString() {
        return TAGS_FALLBACK_KEY;
    }

    @Override
    public String getTagsKeyString() {
        return TAGS_KEY;
    }

    /**
     * Urban Airship registers with its own sender id (ua_gcm_id); there is nothing to set up here.
     */
    @Override
    public void initFirebase(@NonNull Context context) {
    }

    @Override
    boolean isStarted() {
        return UAirship.isFlying();
    }

    /**
     * Takes off with the production key pair when it is complete, else the development pair, and
     * applies the stored push settings once ready. An opened notification goes to handlePushExtras.
     */
    @Override
    public void start(Application application, @NonNull final PushCleanupCallback callback) {
        AirshipConfigOptions options = new AirshipConfigOptions();
        options.productionAppKey = AppResources.getStringResource(UrbanAirshipResolver.KEY_APP_KEY, null);
        options.productionAppSecret = AppResources.getStringResource(UrbanAirshipResolver.KEY_APP_SECRET, null);
        options.developmentAppKey = AppResources.getStringResource(UrbanAirshipResolver.KEY_APP_KEY_DEV, null);
        options.developmentAppSecret = AppResources.getStringResource(UrbanAirshipResolver.KEY_APP_SECRET_DEV, null);
        options.gcmSender = AppResources.getStringResource(UrbanAirshipResolver.KEY_SENDER_ID, null);
        options.inProduction = options.productionAppKey != null && options.productionAppSecret != null;
        try {
            UAirship.takeOff(application, options, new UAirship.OnReadyCallback() {
                @Override
                public void onAirshipReady(UAirship airship) {
                    PushManager pushManager = airship.getPushManager();
                    pushManager.setUserNotificationsEnabled(AppPreferences.getInstance().isPushEnabled());
                    pushManager.setSoundEnabled(isSoundEnabled());
                    pushManager.setVibrateEnabled(isVibrationEnabled());
                    pushManager.setNotificationListener(new NotificationListener() {
                        @Override
                        public boolean onNotificationOpened(NotificationInfo notificationInfo) {
                            handlePushExtras(notificationInfo.getMessage().getPushBundle());
                            return true;
                        }
                    });
                    callback.onReady();
                }
            });
        } catch (IllegalArgumentException e) {
            VerveApplication.getInstance().getLogger().error("UAPushHandler-start", e.getMessage());
        }
    }

    @Override
    public void enablePush(boolean enabled) {
        super.enablePush(enabled);
        if (isStarted()) {
            UAirship.shared().getPushManager().setUserNotificationsEnabled(enabled);
        }
    }

    @Override
    void setPushTags(Set<String> tagsSet) {
        super.setPushTags(tagsSet);
        if (isStarted()) {
            UAirship.shared().getPushManager().setTags(tagsSet);
        }
    }

    @Override
    public void setSoundEnabled(boolean enable) {
        super.setSoundEnabled(enable);
        if (isStarted()) {
            UAirship.shared().getPushManager().setSoundEnabled(enable);
        }
    }

    @Override
    public void setVibrateEnabled(boolean enable) {
        super.setVibrateEnabled(enable);
        if (isStarted()) {
            UAirship.shared().getPushManager().setVibrateEnabled(enable);
        }
    }
}
