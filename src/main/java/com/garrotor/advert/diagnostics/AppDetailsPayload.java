package com.garrotor.advert.diagnostics;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only non-null fields are written, so a flag turned off in the model simply omits that key.
 */
class AppDetailsPayload extends JsonSerializable {
    /**
     * Defaults to the creation time in seconds, and the collector may overwrite it with a stored
     * timestamp.
     */
    String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
    /** name of target app*/
    String appName;
    /** app version name and code */
    String appVersion;
    /** Verve SDK's version */
    String sdkVersion;
    /** list of additional SDKs of format Name:Version*/
    List<String> additionalSdks;
    /** flag if insecure HTTP is allowed as protocol */
    String insecureTrafficAllowed;
    /** Google Play Services version */
    String googlePlayServicesVersion;
    /** target api level for android */
    String targetApiLevel;
    /** min api level for android */
    String minApiLevel;
    /** list of permissions target app requests */
    List<String> permissions;
    /** programming languages used */
    List<String> progLanguages;

    @Override
    protected JSONObject buildJson() throws Exception {
        JSONObject result = new JSONObject();

        if (timestamp != null) {
            result.put("timestamp", timestamp);
        }
        if (appName != null) {
            result.put("name", appName);
        }
        if (appVersion != null) {
            result.put("appVersion", appVersion);
        }
        if (sdkVersion != null) {
            result.put("sdkVersion", sdkVersion);
        }
        JSONArray additional = null;
        if (additionalSdks != null) {
            additional = new JSONArray();
            for (String def : additionalSdks) {
                // Each entry needs at least one colon, or parts[1] throws and the whole report
                // fails. Text after a second colon is dropped.
                String[] parts = def.split(":");
                JSONObject sdkJson = new JSONObject();
                sdkJson.put("name", parts[0]);
                sdkJson.put("version", parts[1]);
                additional.put(sdkJson);
            }
        }
        if (additional != null) {
            result.put("additionalSDKs", additional);
        }
        if (insecureTrafficAllowed != null) {
            result.put("insecureTrafficAllowed", insecureTrafficAllowed);
        }
        if (googlePlayServicesVersion != null) {
            result.put("googlePlayServicesVersion", googlePlayServicesVersion);
        }
        if (targetApiLevel != null) {
            result.put("targetAPILevel", targetApiLevel);
        }
        if (minApiLevel != null) {
            result.put("minAPILevel", minApiLevel);
        }
        JSONArray permissionsJson = null;
        if (permissions != null) {
            permissionsJson = new JSONArray();
            for (String value : permissions) {
                permissionsJson.put(value);
            }
        }
        if (permissionsJson != null) {
            result.put("permissions", permissionsJson);
        }
        JSONArray languagesJson = null;
        if (progLanguages != null) {
            languagesJson = new JSONArray();
            for (String value : progLanguages) {
                languagesJson.put(value);
            }
        }
        if (languagesJson != null) {
            result.put("progLanguages", languagesJson);
        }

        return result;
    }
}
