/*
 * Keeps one process-wide map from %NAME% keys to their current string values, filled by setters
 * for app, device, privacy, location and OM state. TrackerDispatcher reads it to expand tracking
 * URLs. RAND is regenerated on every getMacros call and on every getMacro lookup of a stored key,
 * and TIME_STAMP on every such getMacro lookup. ConcurrentHashMap rejects null values, so each
 * value passed to a put here must be non-null or the put throws NullPointerException.
 */
package com.belrivia.macro;

import android.os.Build;

import com.belrivia.config.SdkVersion;
import com.belrivia.config2.TimeUtils;
import com.belrivia.device.DeviceInfoProvider;
import com.belrivia.model2.AppInfo;
import com.belrivia.model2.DeviceInfo;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class MacroRegistry {

    private static MacroRegistry instance;
    /**
     * getMacros hands out this live map itself, so callers see later puts and can modify it.
     */
    private ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    public static synchronized MacroRegistry getInstance() {
        if (instance == null) {
            instance = new MacroRegistry();
        }
        return instance;
    }

    private String generateSessionId(){
        return  UUID.randomUUID().toString();
    }
    /**
     * The result lies in [0, Long.MAX_VALUE); for example, a random draw of 0.5 gives about 4.6
     * quintillion, written as a decimal string.
     */
    public static String randomId(){
      return   String.valueOf((long)(Math.random()*Long.MAX_VALUE));
    }


    /**
     * Each call starts a new session with a fresh UUID and resets PROPERTY and ZONE to "".
     * SDK_BUILD_VERSION and SDK_BUILD_NUM receive the same build string.
     */
    public void setAppInfo(AppInfo appInfo, String pubId) {
        values.put(MacroNames.SESSION_ID, generateSessionId());
        values.put(MacroNames.PACKAGE_ID, appInfo.getPackageName());
        values.put(MacroNames.APP_NAME, appInfo.getName());
        values.put(MacroNames.APP_VERSION, appInfo.getVersion());
        values.put(MacroNames.APP_ID, pubId);
        values.put(MacroNames.SDK_VERSION, SdkVersion.VERSION);
        values.put(MacroNames.SDK_BUILD_VERSION, SdkVersion.BUILD_VERSION);
        values.put(MacroNames.SDK_BUILD_NUM, SdkVersion.BUILD_VERSION);
        clearPlacement();
    }

    /**
     * A missing key gives "" from getMacro and so false; otherwise Boolean.valueOf ignores case,
     * so only "true" in any casing gives true.
     */
    public boolean isOmEnabled() {
        String enabled = MacroRegistry.getInstance().getMacro(MacroNames.OM);
        if (enabled == null || enabled.isEmpty()) {
            return false;
        } else {
            return Boolean.valueOf(enabled);
        }
    }

    /**
     * The keys are set to "" rather than removed, so they stay in the map and are replaced with
     * empty text.
     */
    public void clearPlacement() {
        values.put(MacroNames.PROPERTY, "");
        values.put(MacroNames.ZONE, "");
    }


    public void setProperty(String property) {
        values.put(MacroNames.PROPERTY, property);
    }

    public void setDeviceInfo(DeviceInfo deviceInfo, DeviceInfoProvider deviceInfoProvider) {
        values.put(MacroNames.OS, "Android");
        values.put(MacroNames.OS_VERSION, deviceInfo.getOsVersion());
        values.put(MacroNames.CONN_TYPE, deviceInfo.getConnectionType());
        values.put(MacroNames.CARRIER, deviceInfo.getCarrierName());
        values.put(MacroNames.MANU, Build.MANUFACTURER);
        values.put(MacroNames.MODEL, deviceInfo.getDeviceModel());
        values.put(MacroNames.SCREEN_HEIGHT, String.valueOf(deviceInfo.getScreenHeight()));
        values.put(MacroNames.SCREEN_WIDTH, String.valueOf(deviceInfo.getScreenWidth()));
        values.put(MacroNames.DEVICE_ID, deviceInfoProvider.getAdvertisingId());
        values.put(MacroNames.TRACK_FLAG, String.valueOf(deviceInfoProvider.isLimitAdTracking()));
        values.put(MacroNames.USER_AGENT, deviceInfoProvider.getUserAgent());
        values.put(MacroNames.LANG, Locale.getDefault().getLanguage());
    }

    /**
     * setDeviceInfo sets DEVICE_ID too, so when both are used, the one called last decides the
     * value.
     */
    public void setCoppa(boolean isCoppa, DeviceInfoProvider deviceInfoProvider) {
        if (isCoppa) {
            values.put(MacroNames.DEVICE_ID, "00000000-0000-0000-0000-000000000000");
            values.put(MacroNames.COPPA,"true");
        } else {
            values.put(MacroNames.DEVICE_ID, deviceInfoProvider.getAdvertisingId());
            values.put(MacroNames.COPPA,"false");
        }
    }

    public void setOm(boolean enabled) {
        values.put(MacroNames.OM, String.valueOf(enabled));
    }

    /**
     * Renews RAND before returning the map.
     */
    public Map<String, String> getMacros(){
        values.put(MacroNames.RAND,  randomId());
        return values;
    }

    /**
     * An unknown key returns "" and leaves RAND and TIME_STAMP unchanged; a known key renews both
     * before reading, so asking for RAND itself gives a fresh number.
     */
    public String getMacro(String name) {
        String macroValue = "";
        if (values.containsKey(name)) {
            values.put(MacroNames.RAND,  randomId());
            values.put(MacroNames.TIME_STAMP, TimeUtils.getCurrentTimestamp());
            if (values.get(name) != null) macroValue = values.get(name);
        }
        return macroValue;
    }

    /**
     * Only the pair (0, 0) counts as no location and stores empty strings; (0, 12.5) is stored as
     * "0.0" and "12.5".
     */
    public void setLocation(double latitude, double longitude) {
        if (latitude == 0 && longitude == 0) {
            values.put(MacroNames.LAT, "");
            values.put(MacroNames.LONG, "");
        } else {
            values.put(MacroNames.LAT, Double.toString(latitude));
            values.put(MacroNames.LONG, Double.toString(longitude));
        }
    }

    /**
     * Zero or negative inputs become "", so for example (0, 0) clears both LOC_ACC and LOC_AGE.
     */
    public void setLocationAccuracyAge(float accuracyInMeters, long ageInSeconds) {

        String accuracy = (accuracyInMeters <= 0) ? "" : Float.toString(accuracyInMeters);
        String age = (ageInSeconds > 0) ? Long.toString(ageInSeconds) : "";

        values.put(MacroNames.LOC_ACC, accuracy);
        values.put(MacroNames.LOC_AGE, age);
    }

}
