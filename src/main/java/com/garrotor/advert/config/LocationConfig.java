/*
 * Reads a location channel's intervals, durations, accuracy, sources and permission-prompt setting
 * from JSON once, during construction, because BaseConfig's constructor calls parse. Missing keys
 * fall back to fixed defaults, except the foreground interval, whose default each subclass
 * supplies through getDefaultForegroundInterval. The three durations are capped at 15000. Results
 * are kept in private fields behind getters, and equals and hashCode cover every field plus
 * AwakeConfig's keep-awake flag.
 */
package com.garrotor.advert.config;

import android.text.TextUtils;

import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.location.ToggleParser;
import com.garrotor.advert.permissions.PermissionHelper;

/**
 * Parent class for location channels.
 */
public abstract class LocationConfig extends AwakeConfig {

    /**
     * None of these fields has an initializer. parse runs inside the superclass constructor, so an
     * initializer would run afterwards and overwrite the parsed value.
     */
    private long foregroundInterval;
    private long backgroundInterval;
    private long foregroundLowBatteryInterval;
    private long backgroundLowBatteryInterval;
    private long duration;
    private long foregroundDuration;
    private long backgroundDuration;
    private int accuracyLimit;
    private int foregroundSource;
    private int backgroundSource;
    private int dwellThreshold;
    private int fibonacciLimit;
    private int permissionPrompt;
    private int coarseLocation;
    /**
     * Captured once in parse, so it holds the result of the declaration check at construction time
     * and is never refreshed afterwards.
     */
    private boolean locationPermitted;
    private boolean backgroundAllowed;
    private boolean receiverNotRequired;

    LocationConfig(String config) {
        super(config);
    }

    @Override
    void parse(String json) {
        // Set before super.parse so that AwakeConfig reads keep_device_awake with a default of
        // true, instead of false, for location channels.
        defaultKeepAwake = true;
        super.parse(json);
        // getDefaultForegroundInterval is called while the superclass constructor is still
        // running, so an override must not rely on its own class's instance fields, which are not
        // yet initialized.
        foregroundInterval = JsonHelper.getDurationMinutes(json, "foreground", getDefaultForegroundInterval());
        backgroundInterval = JsonHelper.getDurationMinutes(json, "background", 420000L);
        foregroundLowBatteryInterval = JsonHelper.getDurationMinutes(json, "foreground_low_batt", 1800000L);
        backgroundLowBatteryInterval = JsonHelper.getDurationMinutes(json, "background_low_batt", 1800000L);
        duration = JsonHelper.getScaledLong(json, "duration", 5000L, 1000L);
        // Only an upper bound is applied: a scaled result above 15000 becomes 15000, and small or
        // negative results are left as they are.
        if (duration > 15000L) {
            duration = 15000L;
        }

        // The plain numeric read decides whether the key is used. A non-negative result triggers
        // the scaled re-read and the same 15000 cap. A negative result, including the -1 default
        // for a missing key, is kept unchanged.
        foregroundDuration = JsonHelper.getNumericLong(json, "foreground_duration", -1L);
        if (foregroundDuration > -1) {
            foregroundDuration = JsonHelper.getScaledLong(json, "foreground_duration", -1L, 1000L);
            if (foregroundDuration > 15000L) {
                foregroundDuration = 15000L;
            }
        }
        // Uses the same two-step read and 15000 cap as the foreground duration.
        backgroundDuration = JsonHelper.getNumericLong(json, "background_duration", -1L);
        if (backgroundDuration > -1) {
            backgroundDuration = JsonHelper.getScaledLong(json, "background_duration", -1L, 1000L);
            if (backgroundDuration > 15000L) {
                backgroundDuration = 15000L;
            }
        }
        // Falls back to -1 through parseIntOr's default argument. Dwell threshold and Fibonacci
        // limit below use the same pattern with fallbacks of 50 and 10.
        accuracyLimit = JsonHelper.parseIntOr(JsonHelper.getString(json, "accuracy_limit", false, null), -1);
        // Both sources default to 1, the value parseSource also returns for "gps", so a missing or
        // unrecognized source behaves like "gps".
        foregroundSource = parseSource(JsonHelper.getString(json, "foreground_source", false, null), 1);
        backgroundSource = parseSource(JsonHelper.getString(json, "background_source", false, null), 1);
        dwellThreshold = JsonHelper.parseIntOr(JsonHelper.getString(json, "dwell_threshold", false, null), 50);
        fibonacciLimit = JsonHelper.parseIntOr(JsonHelper.getString(json, "fibonacci_limit", false, null), 10);

        // The raw toggle string defaults to "unlocked" before ToggleParser converts it to the int
        // that the prompt checks test.
        permissionPrompt = ToggleParser.parseToggle(JsonHelper.getString(json, "permission_prompt", true, "unlocked"));

        coarseLocation = JsonHelper.parseIntOr(JsonHelper.getString(json, "coarse_location", true, null), 0);

        // Location work may run in the background unless the config says otherwise, and the
        // location job waits for the background receiver unless the config says it need not.
        backgroundAllowed = JsonHelper.getBoolean(json, "background_allowed", true);
        receiverNotRequired = JsonHelper.getBoolean(json, "receiver_not_required", false);

        // Check if the location permission has been declared in the manifest
        locationPermitted = PermissionHelper.isFineLocationDeclared(DeviceUtils.getSdkContext());
    }

    /**
     * @return foreground interval how often should this channel be activated (in milliseconds)
     */
    public long getForegroundInterval() {
        return foregroundInterval;
    }

    /**
     * @return background interval how often should this channel be activated (in milliseconds)
     */
    public long getBackgroundInterval() {
        return backgroundInterval;
    }

    public long getForegroundLowBatteryInterval() {
        return foregroundLowBatteryInterval;
    }

    public long getBackgroundLowBatteryInterval() {
        return backgroundLowBatteryInterval;
    }

    /**
     * Every parsed field takes part, along with the keep-awake flag through super.equals. Two
     * configs parsed from identical JSON can still differ if the permission snapshot differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LocationConfig that = (LocationConfig)o;

        if (foregroundInterval != that.foregroundInterval) return false;
        if (backgroundInterval != that.backgroundInterval) return false;
        if (foregroundLowBatteryInterval != that.foregroundLowBatteryInterval) return false;
        if (backgroundLowBatteryInterval != that.backgroundLowBatteryInterval) return false;
        if (duration != that.duration) return false;
        if (foregroundDuration != that.foregroundDuration) return false;
        if (backgroundDuration != that.backgroundDuration) return false;
        if (accuracyLimit != that.accuracyLimit) return false;
        if (foregroundSource != that.foregroundSource) return false;
        if (backgroundSource != that.backgroundSource) return false;
        if (dwellThreshold != that.dwellThreshold) return false;
        if (fibonacciLimit != that.fibonacciLimit) return false;
        if (coarseLocation != that.coarseLocation) return false;
        if (locationPermitted != that.locationPermitted) return false;
        if (backgroundAllowed != that.backgroundAllowed) return false;
        if (receiverNotRequired != that.receiverNotRequired) return false;
        return permissionPrompt == that.permissionPrompt;
    }

    public long getDuration() {
        return duration;
    }

    public long getForegroundDuration() {
        return foregroundDuration;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each long is folded to an int by XORing its high and low 32 bits, the same result as
        // Long.hashCode.
        result = 31 * result + (int)(foregroundInterval ^ (foregroundInterval >>> 32));
        result = 31 * result + (int)(backgroundInterval ^ (backgroundInterval >>> 32));
        result = 31 * result + (int)(foregroundLowBatteryInterval ^ (foregroundLowBatteryInterval >>> 32));
        result = 31 * result + (int)(backgroundLowBatteryInterval ^ (backgroundLowBatteryInterval >>> 32));
        result = 31 * result + (int)(duration ^ (duration >>> 32));
        result = 31 * result + (int)(foregroundDuration ^ (foregroundDuration >>> 32));
        result = 31 * result + (int)(backgroundDuration ^ (backgroundDuration >>> 32));
        result = 31 * result + accuracyLimit;
        result = 31 * result + foregroundSource;
        result = 31 * result + backgroundSource;
        result = 31 * result + dwellThreshold;
        result = 31 * result + fibonacciLimit;
        result = 31 * result + coarseLocation;
        result = 31 * result + (locationPermitted ? 1 : 0);
        result = 31 * result + (backgroundAllowed ? 1 : 0);
        result = 31 * result + (receiverNotRequired ? 1 : 0);
        result = 31 * result + permissionPrompt;
        return result;
    }

    public long getBackgroundDuration() {
        return backgroundDuration;
    }

    public int getAccuracyLimit() {
        return accuracyLimit;
    }

    public int getForegroundSource() {
        return foregroundSource;
    }

    public int getBackgroundSource() {
        return backgroundSource;
    }

    public int getDwellThreshold() {
        return dwellThreshold;
    }

    public int getFibonacciLimit() {
        return fibonacciLimit;
    }

    public boolean isPromptUnlocked() {
        // A permissionPrompt value other than 0 or 1 makes both this method and isPromptLocked
        // return false.
        return permissionPrompt == 0;
    }

    public boolean isPromptLocked() {
        return permissionPrompt == 1;
    }

    public int getCoarseLocation() {
        return coarseLocation;
    }

    public boolean hasLocationPermission() {
        return locationPermitted;
    }

    public boolean isBackgroundAllowed() {
        return backgroundAllowed;
    }

    public boolean isReceiverNotRequired() {
        return receiverNotRequired;
    }


    /**
     * Parses location source from the JSON string.
     * <p>
     * Valid types of sources are "gps", "network" and "passive". Invalid values will be parsed as default.
     * If supplied value was null, return default.
     *
     * @param configString the string containing raw location source
     * @param defaultSource default location source
     * @return valid location source type
     */
    private int parseSource(String configString, int defaultSource) {
        // Matching ignores case, so "Network" gives 0 and "PASSIVE" gives 2. Null, empty or any
        // other text, such as "wifi", returns defaultSource.
        if (!TextUtils.isEmpty(configString)) {
            if ("gps".equalsIgnoreCase(configString)) {
                return 1;
            } else if ("network".equalsIgnoreCase(configString)) {
                return 0;
            } else if ("passive".equalsIgnoreCase(configString)) {
                return 2;
            }
        }
        return defaultSource;
    }

    /**
     * Called from parse during construction. Its int result widens to long when passed as the
     * default interval.
     */
    abstract int getDefaultForegroundInterval();

}
