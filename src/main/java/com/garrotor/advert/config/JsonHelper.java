package com.garrotor.advert.config;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Reads values out of a config section's JSON text, falling back to the given default when the
 * text, the key or the value is missing or unusable, and checks the shape of a config response.
 */
final class JsonHelper {

    private JsonHelper() {
    }

    @Nullable
    private static JSONObject toObject(@Nullable String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    private static Object opt(@Nullable String json, String key) {
        JSONObject object = toObject(json);
        if (object == null || object.isNull(key)) {
            return null;
        }
        return object.opt(key);
    }

    /**
     * Accepts a JSON boolean or the strings "true"/"false" in any case.
     */
    static boolean getBoolean(@Nullable String json, String key, boolean defValue) {
        Object value = opt(json, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            if ("true".equalsIgnoreCase((String) value)) return true;
            if ("false".equalsIgnoreCase((String) value)) return false;
        }
        return defValue;
    }

    /**
     * Any value is returned in its string form; lowerCase folds it with Locale.US.
     */
    @Nullable
    static String getString(@Nullable String json, String key, boolean lowerCase, @Nullable String defValue) {
        Object value = opt(json, key);
        if (value == null) {
            return defValue;
        }
        String result = String.valueOf(value);
        return lowerCase ? result.toLowerCase(Locale.US) : result;
    }

    /**
     * A JSON array gives its entries as strings; a missing or non-array value gives the default
     * as a fixed-size list, or null when the default is null.
     */
    @Nullable
    static List<String> getStringList(@Nullable String json, String key, boolean lowerCase, @Nullable String[] defValue) {
        Object value = opt(json, key);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<String> result = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    String item = array.optString(i);
                    result.add(lowerCase ? item.toLowerCase(Locale.US) : item);
                }
            }
            return result;
        }
        return defValue != null ? Arrays.asList(defValue) : null;
    }

    /**
     * The raw number, or the default when it is missing or not a number.
     */
    static long getNumericLong(@Nullable String json, String key, long defValue) {
        Object value = opt(json, key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return (long) Double.parseDouble((String) value);
            } catch (NumberFormatException ignored) {
            }
        }
        return defValue;
    }

    /**
     * The number times scale; the default is returned as given, unscaled.
     */
    static long getScaledLong(@Nullable String json, String key, long defValue, long scale) {
        Object value = opt(json, key);
        if (value instanceof Number || value instanceof String) {
            try {
                return (long) (Double.parseDouble(String.valueOf(value)) * scale);
            } catch (NumberFormatException ignored) {
            }
        }
        return defValue;
    }

    /**
     * A duration given in minutes, returned in milliseconds; the default is already in
     * milliseconds.
     */
    static long getDurationMinutes(@Nullable String json, String key, long defValueMs) {
        return getScaledLong(json, key, defValueMs, 60 * 1000L);
    }

    static int parseIntOr(@Nullable String value, int defValue) {
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return defValue;
    }

    @Nullable
    static JSONObject parseObject(String json, ValidationResult result) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            result.addError("not a JSON object");
            return null;
        }
    }

    /**
     * Records every key of the object that is not among the known keys.
     */
    static void checkKeys(JSONObject object, @Nullable String parent, List<String> knownKeys, ValidationResult result) {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!knownKeys.contains(key)) {
                result.addError("unknown key " + (parent != null ? parent + "." : "") + key);
            }
        }
    }

    /**
     * Checks the keys of the top-level object and of the objects directly inside it, so the
     * names nested in "status" and "configs" must be known too. Section contents are not checked.
     */
    static void checkJson(String json, List<String> knownKeys, ValidationResult result) {
        JSONObject object = toObject(json);
        if (object == null) {
            result.addError("not a JSON object");
            return;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject child = object.optJSONObject(key);
            if (child != null) {
                checkKeys(child, key, knownKeys, result);
            }
        }
    }

    /**
     * Null when the key is missing; a value that is not an object is recorded as an error.
     */
    @Nullable
    static JSONObject findObject(JSONObject object, @Nullable String parent, String key, ValidationResult result) {
        if (!object.has(key)) {
            return null;
        }
        JSONObject child = object.optJSONObject(key);
        if (child == null) {
            result.addError((parent != null ? parent + "." : "") + key + " is not an object");
        }
        return child;
    }

    static int readInt(JSONObject object, String parent, String key, ValidationResult result) {
        Object value = object.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        result.addError(parent + "." + key + " is not a number");
        return -1;
    }

    @Nullable
    static String readString(JSONObject object, String parent, String key, ValidationResult result) {
        Object value = object.opt(key);
        if (value instanceof String) {
            return (String) value;
        }
        if (value != null && value != JSONObject.NULL) {
            result.addError(parent + "." + key + " is not a string");
        }
        return null;
    }

    /**
     * An empty section is allowed; any other text must be a JSON object.
     */
    static void validateSection(@Nullable String section, String name, ValidationResult result) {
        if (!TextUtils.isEmpty(section) && toObject(section) == null) {
            result.addError(name + " is not a JSON object");
        }
    }
}
