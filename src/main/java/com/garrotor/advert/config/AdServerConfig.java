/*
 * Builds the ad-server delivery settings from a JSON string. parse reads the scheduling, payload
 * size, compression and transport flags, then creates eleven data groups. When the config is
 * enabled, each group is built from the include/exclude lists that parseFilters stores in the
 * inherited values and filterValues fields. enabled takes its default from the device's locale
 * countries, and parse clears it again when no group reports itself enabled. Callers read results
 * through getters and look up a group by class with getFeature. equals and hashCode cover every
 * parsed field and all eleven groups, on top of the FilterConfig state.
 */
package com.garrotor.advert.config;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.internal.DeviceUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AdServerConfig extends FilterConfig {

    /**
     * Package-private and not final, so same-package code can replace it. parse reads it each time
     * as the fallback for a missing endpoint key, so a change only affects configs parsed
     * afterward.
     */
    static String baseUrl = "https://adsdk.example/"; // Default endpoint

    /**
     * The group fields are transient, so Java serialization skips them; each parse replaces all
     * eleven with new instances.
     */
    public transient HeadingGroup headingGroup;

    public transient ApplicationDetailsConfig applicationDetailsGroup;

    public transient DemographicsGroup demographicsGroup;

    public transient LocationGroup locationGroup;

    public transient SettingsGroup settingsGroup;

    public transient BatteryStateConfig batteryGroup;

    public transient SessionsGroup sessionsGroup;

    public transient IntegrationDetailsGroup integrationDetailsGroup;

    public transient ProcessesGroup processesGroup;

    public transient NetworkStatisticsGroup networkStatisticsGroup;

    public transient DeviceGroup deviceGroup;

    /**
     * Ends with '/' after parse, or is null when DeviceUtils.getUrlOrNull rejects the configured
     * or default string.
     */
    private String endpoint;

    private long deliveryInterval;

    private long deliveryRetryInterval;

    private int maxAttempts;

    private long maxPayloadSize;

    private long backgroundDelay;

    @IntRange(from = 0, to = 1)
    private int compression; // 0 - No compression, 1 - compressed

    private boolean proxyData;

    /**
     * Master switch. After parse it is true only if the key (or its locale-based default) allowed
     * it, allowAll was false, and at least one group reports enabled.
     */
    private boolean enabled;

    /**
     * Read from alarm_manager, default true, and exposed as isEnabledForLegacyApi.
     */
    private boolean alarmManager;

    /**
     * Read from job_scheduler, default true, and exposed as isEnabledForApi21Plus.
     */
    private boolean jobScheduler;

    /**
     * The constructor is public for tests only; elsewhere it is treated as package-private.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public AdServerConfig(String value) {
        super(value);
    }

    /**
     * Returns true only if every locale country, upper-cased, appears in getUsTerritoryCodes(). An
     * empty locale list therefore gives true. Locale.US keeps upper-casing independent of the
     * device language.
     */
    private boolean isInUsTerritories() {
        List<String> localeCountries = DeviceUtils.getLocaleCountries();
        // A fresh array from getUsTerritoryCodes is wrapped on each call, so an override of that
        // method changes this check.
        List<String> territories = Arrays.asList(getUsTerritoryCodes());
        for (String country : localeCountries) {
            // Example: locale countries 'us' and 'pr' upper-case to listed codes and pass, but
            // adding 'ca' returns false at that entry.
            if (!territories.contains(country.toUpperCase(Locale.US))) {
                return false;
            }
        }
        return true;
    }

    @Override
    void parse(String value) {
        // Runs before anything below reads the inherited allowAll, values and filterValues fields.
        super.parse(value);

        // The locale check supplies the value only as the default for a missing enabled key; a
        // true allowAll forces false either way.
        enabled = JsonHelper.getBoolean(value, "enabled", isInUsTerritories()) && !allowAll;
        // A missing endpoint key falls back to the static baseUrl. getUrlOrNull may yield null,
        // and the following check then leaves endpoint null.
        endpoint = DeviceUtils.getUrlOrNull(JsonHelper.getString(value, "endpoint", false, baseUrl));
        // Appends a missing trailing slash, so an endpoint ending in '/v1' becomes '/v1/'.
        if (endpoint != null && endpoint.charAt(endpoint.length() - 1) != '/') {
            endpoint += "/";
        }
        deliveryInterval = JsonHelper.getDurationMinutes(value, "delivery_interval", 6 * 60 * 60 * 1000L); // 6 hours
        deliveryRetryInterval = JsonHelper.getDurationMinutes(value, "delivery_retry_interval", 2 * 60 * 60 * 1000L); // 2 hours
        // Takes the absolute value, so '-3' yields 3; 25 is the parseIntOr fallback for a missing
        // or unparsable value.
        maxAttempts = Math.abs(JsonHelper.parseIntOr(JsonHelper.getString(value, "max_attempts", false, null), 25));
        // Falls back to 1,000,000; the final 1,000 is the scale argument passed to getScaledLong,
        // where the bitrate configs pass 1.
        maxPayloadSize = JsonHelper.getScaledLong(value, "max_payload_size", 1_000_000, 1_000);
        // 30 * 1000 is an int expression, 30,000, widened to long for the default.
        backgroundDelay = JsonHelper.getDurationMinutes(value, "background_delay", 30 * 1000); // 30 seconds
        // Only the exact, case-sensitive string 'none' selects 0. A missing key, 'gzip' or 'None'
        // all select 1.
        if ("none".equals(JsonHelper.getString(value, "compression", false, null))) {
            compression = 0;
        } else {
            compression = 1;
        }
        // proxy_data defaults to false, while alarm_manager and job_scheduler default to true.
        proxyData = JsonHelper.getBoolean(value, "proxy_data", false);
        alarmManager = JsonHelper.getBoolean(value, "alarm_manager", true);
        jobScheduler = JsonHelper.getBoolean(value, "job_scheduler", true);

        // Each group receives the include/exclude lists only when the switch is on; otherwise its
        // no-argument constructor runs. Either way, parse leaves eleven non-null groups.
        batteryGroup = enabled ? new BatteryStateConfig(values, filterValues) : new BatteryStateConfig();
        locationGroup = enabled ? new LocationGroup(values, filterValues) : new LocationGroup();
        headingGroup = enabled ? new HeadingGroup(values, filterValues) : new HeadingGroup();
        settingsGroup = enabled ? new SettingsGroup(values, filterValues) : new SettingsGroup();
        deviceGroup = enabled ? new DeviceGroup(values, filterValues) : new DeviceGroup();
        demographicsGroup = enabled ? new DemographicsGroup(values, filterValues) : new DemographicsGroup();
        processesGroup = enabled ? new ProcessesGroup(values, filterValues) : new ProcessesGroup();
        sessionsGroup = enabled ? new SessionsGroup(values, filterValues) : new SessionsGroup();
        applicationDetailsGroup = enabled ? new ApplicationDetailsConfig(values, filterValues) : new ApplicationDetailsConfig();
        integrationDetailsGroup = enabled ? new IntegrationDetailsGroup(values, filterValues) : new IntegrationDetailsGroup();
        networkStatisticsGroup = enabled ? new NetworkStatisticsGroup(values, filterValues) : new NetworkStatisticsGroup();

        // Second gate: even with the switch on, enabled is cleared when none of the eleven groups
        // reports itself enabled, so a true isEnabled implies at least one enabled group.
        if (!batteryGroup.isEnabled() && !locationGroup.isEnabled() && !headingGroup.isEnabled() && !settingsGroup.isEnabled() && !deviceGroup.isEnabled() && !demographicsGroup.isEnabled() &&
                !processesGroup.isEnabled() && !sessionsGroup.isEnabled() && !applicationDetailsGroup.isEnabled() && !integrationDetailsGroup.isEnabled() && !networkStatisticsGroup.isEnabled()) {
            enabled = false;
        }
    }

    @Override
    void parseFilters(String value) {
        // include fills values and exclude fills filterValues, each falling back to an empty array
        // when its key is absent; parse hands both to every group constructor it calls while
        // enabled.
        values = JsonHelper.getStringList(value, "include", false, new String[0]);
        filterValues = JsonHelper.getStringList(value, "exclude", false, new String[0]);
    }

    /**
     * Returns null when getUrlOrNull rejected the endpoint; otherwise the value ends with '/'.
     */
    public String getBaseUrl() {
        return endpoint;
    }

    /**
     * Returns the parsed delivery_interval, whose default is 6*60*60*1000 = 21,600,000
     * milliseconds.
     */
    public long getDefaultInterval() {
        return deliveryInterval;
    }

    /**
     * Returns the parsed delivery_retry_interval, whose default is 2*60*60*1000 = 7,200,000
     * milliseconds.
     */
    public long getPendingInterval() {
        return deliveryRetryInterval;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class comparison, so a subclass instance never equals an AdServerConfig.
        if (obj == null || AdServerConfig.class != obj.getClass()) {
            return false;
        }
        // Inherited state is compared first; the scalar fields, endpoint and the eleven groups
        // follow.
        if (!super.equals(obj)) {
            return false;
        }

        AdServerConfig that = (AdServerConfig)obj;

        if (deliveryInterval != that.deliveryInterval) {
            return false;
        }
        if (deliveryRetryInterval != that.deliveryRetryInterval) {
            return false;
        }
        if (maxAttempts != that.maxAttempts) {
            return false;
        }
        if (maxPayloadSize != that.maxPayloadSize) {
            return false;
        }
        if (backgroundDelay != that.backgroundDelay) {
            return false;
        }
        if (compression != that.compression) {
            return false;
        }
        if (proxyData != that.proxyData) {
            return false;
        }
        if (enabled != that.enabled) {
            return false;
        }
        if (alarmManager != that.alarmManager) {
            return false;
        }
        if (jobScheduler != that.jobScheduler) {
            return false;
        }
        // Null-safe comparison for endpoint and each group: two nulls are equal, while one null
        // and one value are not.
        if (endpoint != null?!endpoint.equals(that.endpoint):that.endpoint != null) {
            return false;
        }
        if (batteryGroup != null?!batteryGroup.equals(that.batteryGroup):that.batteryGroup != null) {
            return false;
        }
        if (locationGroup != null?!locationGroup.equals(that.locationGroup):that.locationGroup != null) {
            return false;
        }
        if (headingGroup != null?!headingGroup.equals(that.headingGroup):that.headingGroup != null) {
            return false;
        }
        if (settingsGroup != null?!settingsGroup.equals(that.settingsGroup):that.settingsGroup != null) {
            return false;
        }
        if (deviceGroup != null?!deviceGroup.equals(that.deviceGroup):that.deviceGroup != null) {
            return false;
        }
        if (demographicsGroup != null?!demographicsGroup.equals(that.demographicsGroup):that.demographicsGroup != null) {
            return false;
        }
        if (processesGroup != null?!processesGroup.equals(that.processesGroup):that.processesGroup != null) {
            return false;
        }
        if (sessionsGroup != null?!sessionsGroup.equals(that.sessionsGroup):that.sessionsGroup != null) {
            return false;
        }
        if (applicationDetailsGroup != null?!applicationDetailsGroup.equals(that.applicationDetailsGroup):that.applicationDetailsGroup != null) {
            return false;
        }
        if (integrationDetailsGroup != null?!integrationDetailsGroup.equals(that.integrationDetailsGroup):that.integrationDetailsGroup != null) {
            return false;
        }
        return networkStatisticsGroup != null?networkStatisticsGroup.equals(that.networkStatisticsGroup):that.networkStatisticsGroup == null;
    }

    public int getMaxAttempts() {
        return maxAttempts;
    }

    public long getMaxPayloadSize() {
        return maxPayloadSize;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals checks, starting from the inherited hash, so equal
        // configs hash alike. Each long folds its high and low 32 bits as Long.hashCode does.
        int result = super.hashCode();
        result = 31 * result + (endpoint != null?endpoint.hashCode():0);
        result = 31 * result + (int)(deliveryInterval ^ (deliveryInterval >>> 32));
        result = 31 * result + (int)(deliveryRetryInterval ^ (deliveryRetryInterval >>> 32));
        result = 31 * result + maxAttempts;
        result = 31 * result + (int)(maxPayloadSize ^ (maxPayloadSize >>> 32));
        result = 31 * result + (int)(backgroundDelay ^ (backgroundDelay >>> 32));
        result = 31 * result + compression;
        result = 31 * result + (proxyData?1:0);
        result = 31 * result + (enabled?1:0);
        result = 31 * result + (alarmManager?1:0);
        result = 31 * result + (jobScheduler?1:0);
        result = 31 * result + (batteryGroup != null?batteryGroup.hashCode():0);
        result = 31 * result + (locationGroup != null?locationGroup.hashCode():0);
        result = 31 * result + (headingGroup != null?headingGroup.hashCode():0);
        result = 31 * result + (settingsGroup != null?settingsGroup.hashCode():0);
        result = 31 * result + (deviceGroup != null?deviceGroup.hashCode():0);
        result = 31 * result + (demographicsGroup != null?demographicsGroup.hashCode():0);
        result = 31 * result + (processesGroup != null?processesGroup.hashCode():0);
        result = 31 * result + (sessionsGroup != null?sessionsGroup.hashCode():0);
        result = 31 * result + (applicationDetailsGroup != null?applicationDetailsGroup.hashCode():0);
        result = 31 * result + (integrationDetailsGroup != null?integrationDetailsGroup.hashCode():0);
        result = 31 * result + (networkStatisticsGroup != null?networkStatisticsGroup.hashCode():0);
        return result;
    }

    public long getBackgroundDelay() {
        return backgroundDelay;
    }

    /**
     * Returns only 0 or 1, as set by the compression branch in parse.
     */
    public int getCompression() {
        return compression;
    }

    public boolean isProxyAllowed() {
        return proxyData;
    }

    public boolean isEnabledForLegacyApi() {
        return alarmManager;
    }

    public boolean isEnabledForApi21Plus() {
        return jobScheduler;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Checks the groups in a fixed order and returns the first that is an instance of clazz, or
     * null when none is. A null field never matches, and a supertype shared by several groups
     * yields the earliest. The cast to T is unchecked, so a T that does not match clazz fails with
     * ClassCastException at the caller's assignment.
     */
    public <T extends DataGroup> T getFeature(@NonNull Class<?> clazz) {
        if (clazz.isInstance(batteryGroup)) {
            return (T)batteryGroup;
        } else if (clazz.isInstance(locationGroup)) {
            return (T)locationGroup;
        } else if (clazz.isInstance(headingGroup)) {
            return (T)headingGroup;
        } else if (clazz.isInstance(settingsGroup)) {
            return (T)settingsGroup;
        } else if (clazz.isInstance(deviceGroup)) {
            return (T)deviceGroup;
        } else if (clazz.isInstance(demographicsGroup)) {
            return (T)demographicsGroup;
        } else if (clazz.isInstance(processesGroup)) {
            return (T)processesGroup;
        } else if (clazz.isInstance(sessionsGroup)) {
            return (T)sessionsGroup;
        } else if (clazz.isInstance(applicationDetailsGroup)) {
            return (T)applicationDetailsGroup;
        } else if (clazz.isInstance(integrationDetailsGroup)) {
            return (T)integrationDetailsGroup;
        } else if (clazz.isInstance(networkStatisticsGroup)) {
            return (T)networkStatisticsGroup;
        }
        return null;
    }

    /**
     * Builds a new array on each call. Its letter entries are upper case because isInUsTerritories
     * upper-cases each locale country before comparing, and the digit entries are unaffected by
     * upper-casing.
     */
    @VisibleForTesting
    String[] getUsTerritoryCodes() {
        return new String[] {
                "US", "USA", "840", "VI", "VIR", "850", "PR", "PRI", "630", "UM", "UMI", "581", "AS", "ASM", "016",
                "GU", "GUM", "316", "MP", "MNP", "580"};
    }
}
