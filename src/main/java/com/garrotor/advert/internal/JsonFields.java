/*
 * Reads typed values out of an org.json JSONObject with one rule for absent keys: readOrDefault
 * returns the supplied default, or throws AdParseException naming the key when that default is
 * null. Each typed getter wraps a small JsonExtractor that performs the actual org.json read, so a
 * key that is present but holds an unconvertible value surfaces as JSONException instead. The
 * two-argument getters pass a null default and so make the key mandatory, while getIntArray passes
 * an empty array and never treats a missing key as an error.
 */
package com.garrotor.advert.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFields {

    public interface JsonExtractor<T>{

        T read(JSONObject json) throws JSONException;
    }

    /**
     * Reads the array stored under the key given at construction and copies each element through
     * getInt; getJSONArray throws JSONException if the value is not an array, and getInt throws it
     * for an element that cannot be read as a number.
     */
    private static class IntArrayExtractor implements JsonExtractor<int[]>{

        private final String key;

        public IntArrayExtractor(String key) {

            this.key = key;
        }

        public int[] readIntArray(JSONObject json) throws JSONException {

            JSONArray array = json.getJSONArray(key);

            int l = array.length();
            int[] result = new int[l];

            for (int i = 0; i < l; i++) {

                result[i] = array.getInt(i);
            }

            return result;
        }

        @Override
        public int[] read(JSONObject json) throws JSONException {
            return readIntArray(json);
        }
    }

    public static<T> T readOrDefault(JSONObject json, String key, T defaultValue, JsonExtractor<T> extractor)
            throws AdParseException, JSONException {


            // Presence alone selects the extractor, so a key mapped to JSON null is still handed
            // to it, and the org.json getter decides the outcome.
            if (json.has(key)){

                return extractor.read(json);
            }

            if (defaultValue == null){

                throw new AdParseException(key);
            }

            return defaultValue;

    }

    public static int[] getIntArray(JSONObject json, String key) throws JSONException, AdParseException {

        return readOrDefault(json, key, new int[0], new IntArrayExtractor(key));
    }

    public static String getString(JSONObject json, String key) throws JSONException, AdParseException {

        return getString(json, key, (String) null);

    }

    public static boolean getBoolean(JSONObject json, String key) throws JSONException, AdParseException {

        // With a null default, a missing key throws AdParseException before the Boolean result
        // would be unboxed to boolean.
        return getBoolean(json, key, (Boolean) null);

    }

    public static int getInt(JSONObject json, String key) throws JSONException, AdParseException {

        return getInt(json, key, (Integer) null);

    }

    public static int getInt(JSONObject json, final String key, final Integer defaultValue) throws JSONException, AdParseException {

        return readOrDefault(json, key, defaultValue, new JsonExtractor<Integer>() {
            public Integer readInt(JSONObject json) throws JSONException {
                return json.getInt(key);
            }

            @Override
            public Integer read(JSONObject json) throws JSONException {
                return readInt(json);
            }
        });

    }

    public static String getString(JSONObject json, final String key, final String defaultValue) throws JSONException, AdParseException {

        return readOrDefault(json, key, defaultValue, new JsonExtractor<String>() {
            public String readString(JSONObject json) throws JSONException {
                return json.getString(key);
            }

            @Override
            public String read(JSONObject json) throws JSONException {
                return readString(json);
            }
        });

    }

    public static Boolean getBoolean(JSONObject json, final String key, final Boolean defaultValue) throws JSONException,
            AdParseException {

        return readOrDefault(json, key, defaultValue, new JsonExtractor<Boolean>() {

            public Boolean readBoolean(JSONObject json) throws JSONException {
                return json.getBoolean(key);
            }

            @Override
            public Boolean read(JSONObject json) throws JSONException {
                return readBoolean(json);
            }

        });
    }

}
