package com.garrotor.advert.diagnostics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.config.AppInfoConfig;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.permissions.PermissionHelper;
import com.garrotor.advert.settings.AnalyticsSettings;
import com.garrotor.advert.settings.ServiceLocator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Builds the application details report. Each field is filled only when its flag in the model is
 * set.
 */
class AppDetailsCollector extends BaseCollector<AppInfoConfig> {
    AppDetailsCollector(Context context, AppInfoConfig model) {
        super(context, model);
    }

    @Override
    String buildReport() throws Exception {
        AppDetailsPayload payload = new AppDetailsPayload();

        ServiceLocator locator = SdkAccessor.loadStorageProvider(context);
        if (locator != null) {
            AnalyticsSettings analyticsSettings = locator.getAnalyticsSettings(context);
            if (analyticsSettings != null) {
                long timestamp = analyticsSettings.getTimestamp();
                // The stored timestamp replaces the payload's default creation time only when it
                // is positive.
                if (timestamp > 0) {
                    payload.timestamp = String.valueOf(timestamp);
                }
            }
        }

        payload.appName = model.isNameIncluded() ? getAppName() : null;
        ApplicationInfo info = context.getApplicationInfo();
        if (info != null) {
            payload.targetApiLevel = model.isTargetApiLevelIncluded() ? getTargetSdkVersion(info) : null;
            payload.minApiLevel = model.isMinApiLevelIncluded() ? getMinSdkVersion(info) : null;
        }
        if (model.isAppVersionIncluded()) {
            String value = getAppVersionInfo(context);
            if (!DeviceUtils.isBlank(value)) {
                payload.appVersion = value;
            }
        }
        payload.sdkVersion = model.isSdkVersionIncluded() ? VerveAdSDK.sdkVersion() : null;
        payload.insecureTrafficAllowed = model.isInsecureTrafficIncluded() ? (DeviceUtils.isCleartextTrafficAllowed() ? "1" : "0") : null;
        if (model.isProgLanguagesIncluded()) {
            payload.progLanguages = getLanguages();
        }
        payload.googlePlayServicesVersion = model.isGooglePlayServicesVersionIncluded() ? getPlayServicesVersion() : null;

        if (model.isAdditionalSdksIncluded()) {
            payload.additionalSdks = new ArrayList<>();

            // Definitions use "name:type:target". Unresolved or blank entries are left out, so an
            // enabled list may be empty but is never null.
            List<String> definitions = SdkAccessor.loadDefaultConfig().getAnalyticsApplicationDetailsConfig().getAdditionalSdks();
            if (definitions != null && !definitions.isEmpty()) {
                for (String definition : definitions) {
                    String value = resolveEntry(definition);
                    if (!DeviceUtils.isBlank(value)) {
                        payload.additionalSdks.add(value);
                    }
                }
            }
        }
        if (model.isPermissionsIncluded()) {
            payload.permissions = new ArrayList<>();

            List<String> permissions = PermissionHelper.getRequestedPermissions(context);
            // Permissions with the platform prefix or this app's own prefix are shortened, and
            // others are kept whole. For example, "android.permission.INTERNET" becomes
            // "INTERNET".
            String appPrefix = context.getPackageName() + ".permission.";
            for (String permission : permissions) {
                String value = permission;
                if (permission.startsWith("android.permission.")) {
                    value = stripPrefix(permission, "android.permission.");
                } else if (permission.startsWith(appPrefix)) {
                    value = stripPrefix(permission, appPrefix);
                }
                payload.permissions.add(value);
            }
        }

        // Output shape is {"application":{"details":{...}}}.
        JSONObject result = new JSONObject();
        JSONObject wrapper = new JSONObject();
        wrapper.put("details", payload.buildJson());
        result.put("application", wrapper);

        return result.toString();
    }

    /**
     * Resolves an additional SDK definition of format "name:type:target", where type is
     * "class", "method" or "field".
     *
     * @param def a string defining dependency's SDK
     * @return the resolved entry, or null if it could not be resolved
     */
    @Nullable
    private String resolveEntry(String def) {
        String value = null;
        // Anything other than exactly three colon-separated parts yields null. For example,
        // "Foo:class:com.foo.Bar" gives "Foo:N/A" when that class loads.
        String[] components = def.split(":");
        if (components.length == 3) {
            String type = components[1];
            String target = components[2];
            if ("class".equalsIgnoreCase(type)) {
                if (isClassPresent(target)) {
                    value = components[0] + ":" + "N/A";
                }
            } else if ("method".equalsIgnoreCase(type)) {
                value = readStaticMethod(components[0], target);
            } else if ("field".equalsIgnoreCase(type)) {
                value = readStaticField(components[0], target);
            }
            // no entry found
            if (DeviceUtils.isBlank(value)) {
                value = null;
            }
        }
        return value;
    }

    private boolean isClassPresent(String id) {
        try {
            Class.forName(id);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Splits at the last dot, so "a.b.C.VERSION" gives {"a.b.C", "VERSION"}. Without a dot,
     * substring(0, -1) throws, and the callers catch that and return null.
     */
    private String[] splitClassName(String id) {
        int pos = id.lastIndexOf('.');
        String name = id.substring(pos + 1);
        String parent = id.substring(0, pos);
        return new String[] { parent, name };
    }

    /**
     * Returns null when the class cannot load. Returns only the SDK name when the field is
     * missing, unreadable, not a String or blank. Otherwise returns "name:value".
     */
    @Nullable
    private String readStaticField(String sdkName, String definition) {
        String fieldName;
        Class<?> owner;
        try {
            String[] parts = splitClassName(definition);
            String className = parts[0];
            fieldName = parts[1];
            owner = Class.forName(className);
        } catch (Throwable t) {
            // class not found, return null
            return null;
        }
        String value = sdkName;
        try {
            Field field = owner.getDeclaredField(fieldName);
            field.setAccessible(true);
            String result = (String)field.get(null);
            if (!DeviceUtils.isBlank(result)) {
                value = sdkName + ":" + result;
            }
        } catch (Throwable t) {
            // field not readable, keep the SDK name only
        }
        return value;
    }

    /**
     * Same rules as readStaticField, for a method taking no arguments.
     */
    @Nullable
    private String readStaticMethod(String sdkName, String id) {
        String methodName;
        Class<?> owner;
        try {
            String[] parts = splitClassName(id);
            String className = parts[0];
            methodName = parts[1];
            owner = Class.forName(className);
        } catch (Throwable t) {
            // class not found, return null
            return null;
        }
        String value = sdkName;
        try {
            Method method = owner.getDeclaredMethod(methodName);
            method.setAccessible(true);
            String result = (String)method.invoke(owner);
            if (!DeviceUtils.isBlank(result)) {
                value = sdkName + ":" + result;
            }
        } catch (Throwable t) {
            // method not callable, keep the SDK name only
        }
        return value;
    }

    private String stripPrefix(@NonNull String value, @NonNull String prefix) {
        return value.contains(prefix) ? value.substring(prefix.length()) : value;
    }

    /**
     * Gets MinSdkVersion of app, or "N/A" if it is not available.
     *
     * @return app's minimal API level supported
     */
    private String getMinSdkVersion(ApplicationInfo info) {
        String result = "N/A";
        // ApplicationInfo.minSdkVersion exists only from API 24, so older devices report "N/A".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                result = String.valueOf(info.minSdkVersion);
            } catch (Throwable t) {
                // do nothing
            }
        }
        return result;
    }

    /**
     * Gets TargetSdkVersion of app.
     *
     * @return app's TargetSdkVersion
     */
    private String getTargetSdkVersion(ApplicationInfo info) {
        String result = "N/A";
        try {
            result = String.valueOf(info.targetSdkVersion);
        } catch (Throwable t) {
            // do nothing
        }
        return result;
    }

    /**
     * Gets current app version
     *
     * @return return app version
     */
    @NonNull
    static synchronized String getAppVersionInfo(Context context) {
        // Always returns "name:code", with either part falling back to "N/A", for example "1.2:15"
        // or "N/A:N/A". ReportUploader also uses it for the URL.
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // do not report
        }
        if (DeviceUtils.isBlank(version)) {
            version = "N/A";
        }
        int code = DeviceUtils.getAppVersionCode(context);
        return version + ":" + (code > -1 ? code : "N/A");
    }

    private String getAppName() {
        String value = DeviceUtils.getAppLabel(context);
        return DeviceUtils.isBlank(value) ? "N/A" : value;
    }

    @NonNull
    private String getPlayServicesVersion() {
        String value = "N/A";
        try {
            // Read from the app's own resources, and any failure leaves "N/A".
            int version = context.getResources().getInteger(R.integer.google_play_services_version);
            value = String.valueOf(version);
        } catch (Throwable t) {
            // error in resource id or no access to services
        }
        return value;
    }

    /**
     * Kotlin is detected by whether its runtime class can be loaded.
     */
    private boolean hasKotlin() {
        return isClassPresent("kotlin.KotlinVersion");
    }

    private List<String> getLanguages() {
        List<String> languages = new ArrayList<>();
        languages.add("Java");
        if (hasKotlin()) {
            languages.add("Kotlin");
        }
        return languages;
    }

}
