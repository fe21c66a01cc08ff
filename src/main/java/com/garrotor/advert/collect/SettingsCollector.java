package com.garrotor.advert.collect;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.config.DayLimitSecondaryConfig;
import com.garrotor.advert.config.SettingsGroup;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.permissions.PermissionHelper;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Collects data about the settings on the device: time zone, location, language, region, proxy,
 * external storage and input languages.
 */
class SettingsCollector extends PayloadItem<SettingsGroup> {

    /**
     * Static, so every instance of this collector shares one lock.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    SettingsCollector() {}

    SettingsCollector(Context context, long startTime, SettingsGroup config) {
        super(context, startTime, config);
    }

    @Override
    protected BaseRecord createRecord() {

        SettingsDetails details = new SettingsDetails(startTime);

        details.timeZone = group.getTimezone() ? getTimeZoneId() : "N/A";

        boolean enabled = group.getLocationEnabledGlobal() ? isLocationEnabled(context) : false;
        // There are three states: "1" means probed and on, "0" means probed and off, and "N/A"
        // means the group disables the item, so no probe runs. Proxy and external storage below
        // follow the same pattern.
        details.locationGlobal = enabled ? "1" : (group.getLocationEnabledGlobal() ? "0" : "N/A");

        details.language = group.getLanguage() ? Locale.getDefault().getDisplayLanguage() : "N/A";

        enabled = group.getProxy() ? DeviceUtils.isProxyConfigured() : false;
        details.proxy = enabled ? "1" : (group.getProxy() ? "0" : "N/A");

        enabled = group.getExternalStorage() ? PermissionHelper.hasWriteStorage(context) : false;
        details.externalStorage = enabled ? "1" : (group.getExternalStorage() ? "0" : "N/A");

        // Permissions are always checked but reported only when getFineLocation is set. Fine
        // location takes precedence over coarse.
        String locationLocal = PermissionHelper.hasFineLocation(context) ? "2" : (PermissionHelper.hasCoarseLocation(context) ? "1" : "0");
        details.locationLocal = group.getFineLocation() ? locationLocal : "N/A";

        details.region = "N/A";
        if (group.getRegion()) {
            try {
                // getISO3Country throws when the country has no three-letter code. In that case
                // the two-letter code is used, which may be empty.
                details.region = Locale.getDefault().getISO3Country();
            } catch (Exception e) {
                details.region = Locale.getDefault().getCountry();
            }
        }

        // Input languages are collected regardless of the group settings.
        InputMethodManager manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            List<InputMethodInfo> methodList = manager.getEnabledInputMethodList();
            for (InputMethodInfo method : methodList) {
                // Passing true also includes implicitly enabled subtypes.
                List<InputMethodSubtype> subtypeList = manager.getEnabledInputMethodSubtypeList(method, true);
                for (InputMethodSubtype subtype : subtypeList) {
                    // A failing subtype is skipped so the rest are still collected. Empty language
                    // codes are dropped.
                    try {
                        String language;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            language = Locale.forLanguageTag(subtype.getLanguageTag()).getLanguage();
                        } else {
                            language = new Locale(subtype.getLocale()).getLanguage();
                        }
                        if (!TextUtils.isEmpty(language)) {
                            details.preferredLanguages.add(language);
                        }
                    } catch (Exception ignore) {}
                }
            }
        }

        return details;
    }

    @VisibleForTesting
    boolean isLocationEnabled(Context context) {
        // LOCATION_MODE exists from API 19. A failed read counts as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Exception ignore) {
            }
            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // On older releases, location counts as enabled when any provider is listed.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    @Override
    Class getRecordClass() {
        return DayLimitSecondaryConfig.class;
    }

    @Override
    Class getDataClass() {
        return SettingsGroup.class;
    }

    @Override
    protected ReentrantLock getLock() {
        return lock;
    }

    @VisibleForTesting
    String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    @Override
    public int getJobType() {
        return 2002;
    }

    @Override
    protected String getEndpointName() {
        return "settings";
    }

    @Override
    String getCacheKey() {
        return "bfdgydsaf89";
    }
}
