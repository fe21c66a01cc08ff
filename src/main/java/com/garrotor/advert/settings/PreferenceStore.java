/*
 * Base for typed settings stores, each kept in its own private SharedPreferences file. Every value
 * is stored as a String under a key run through a shared cipher, and the getters parse it back,
 * decrypting on request. The constructor opens the file, migrates legacy data when the stored
 * version is below the current one, then writes the version. Writes go through one cached typed
 * editor per store, built by reflection around an inner PreferenceEditor that encodes keys and
 * encrypts values.
 */
package com.garrotor.advert.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * Basic implementation of settings, handles writing and reading primitives
 */
abstract class PreferenceStore<T extends ForwardingEditor> {
    /**
     * Opened in the constructor from getPrefsFileName and used for all reads; writes go through a
     * separate Editor opened on the same file name.
     */
    protected final SharedPreferences prefs;
    /**
     * The typed editor class must have a constructor that takes one EditorSession, or edit returns
     * null.
     */
    private final Class<? extends T> editorClass;
    /**
     * Created by the first store that is constructed and shared by all stores after that.
     */
    private static PayloadCipher cipher;
    /**
     * Maps each plain key to its encoded form and is shared by all stores. encodeKey and
     * restoreKey fill it, it is never cleared, and the first mapping for a key is kept.
     */
    private static Map<String, String> keyCache;
    /**
     * The version entry is stored under this plain name, never encoded, and written without
     * encryption.
     */
    private static final String VERSION_KEY = "v";

    /**
     * Created lazily by edit and then reused for the life of the store.
     */
    private T editor;

    abstract String getPrefsFileName();

    abstract String getLegacyPrefsName();

    protected abstract void clearPayloadSettingsFiles(@NonNull Context context);

    /**
     * Called by migrateLegacy with the legacy file and its editor; copyEntries can move the
     * entries into this store.
     */
    protected abstract void migrateEntries(@NonNull Context context,
                                           @NonNull SharedPreferences oldPrefs,
                                           @NonNull SharedPreferences.Editor oldPrefsEditor);

    /**
     * A store whose stored version is lower than this runs migrateLegacy when it is constructed.
     */
    private int getCurrentVersion() {
        return 26;
    }

    /**
     * Order matters here: cipher and keyCache must exist before any read or write, and migration
     * has to run before writeVersion so the current version is the last value written.
     * getPrefsFileName runs before the subclass constructor body, so it must not depend on
     * subclass fields.
     */
    PreferenceStore(@NonNull Context context, Class<? extends T> clz) {
        if (cipher == null) {
            cipher = new PayloadCipher();
        }
        if (keyCache == null) {
            keyCache = new HashMap<>();
        }
        prefs = context.getSharedPreferences(getPrefsFileName(), Context.MODE_PRIVATE);
        editorClass = clz;
        if (needsUpgrade()) {
            migrateLegacy(context);
        }
        // Runs on every construction, after any migration, so the next construction finds the
        // current version and skips migration.
        writeVersion(context);
    }

    @Nullable
    protected String getString(String key, String defValue, boolean decrypt) {
        // An empty raw value, or one equal to defValue, is returned as it is without decryption. A
        // value that fails to decrypt gives defValue, and with decrypt false the raw stored text
        // comes back.
        String value = readRaw(key, defValue);
        if (!TextUtils.isEmpty(value) && !value.equals(defValue) && decrypt) {
            value = cipher.decrypt(value);
            if (value == null) {
                value = defValue;
            }
        }
        return value;
    }

    /**
     * The default is compared in string form: with defValue 0, a raw "0" returns 0 without
     * decryption. A failed decryption or text that is not an int gives defValue.
     */
    int getInt(String key, int defValue, boolean decrypt) {
        String def = String.valueOf(defValue);
        String value = readRaw(key, def);
        if (!TextUtils.isEmpty(value) && !value.equals(def)) {
            if (decrypt) {
                value = cipher.decrypt(value);
            }
            if (value != null) {
                try {
                    return Integer.parseInt(value);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return defValue;
    }

    /**
     * As in getInt: with defValue -1, a raw "-1" returns -1 directly; text that is not a long
     * gives defValue.
     */
    long getLong(String key, long defValue, boolean decrypt) {
        String def = String.valueOf(defValue);
        String value = readRaw(key, String.valueOf(defValue));
        if (!TextUtils.isEmpty(value) && !value.equals(def)) {
            if (decrypt) {
                value = cipher.decrypt(value);
            }
            if (value != null) {
                try {
                    return Long.parseLong(value);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return defValue;
    }

    /**
     * The default string for 0f is "0.0", so only that exact text skips decryption.
     */
    float getFloat(String key, float defValue, boolean decrypt) {
        String def = String.valueOf(defValue);
        String value = readRaw(key, String.valueOf(defValue));
        if (!TextUtils.isEmpty(value) && !value.equals(def)) {
            if (decrypt) {
                value = cipher.decrypt(value);
            }
            if (value != null) {
                try {
                    return Float.parseFloat(value);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return defValue;
    }

    boolean getBoolean(String key, boolean defValue, boolean decrypt) {
        String def = String.valueOf(defValue);
        String value = readRaw(key, String.valueOf(defValue));
        // Boolean.parseBoolean does not throw: any text other than "true", in any letter case,
        // gives false.
        if (!TextUtils.isEmpty(value) && !value.equals(def)) {
            if (decrypt) {
                value = cipher.decrypt(value);
            }
            if (value != null) {
                try {
                    return Boolean.parseBoolean(value);
                } catch (Exception ignored) {
                }
            }
        }
        return defValue;
    }

    /**
     * The context is used only on the first call; later calls return the same editor. The result
     * is null if the editor class could not be built.
     */
    public T edit(@NonNull Context context) {
        if (editor == null) {
            editor = new PreferenceEditor<>(context, getPrefsFileName(), editorClass).getTarget();
        }

        return editor;
    }

    /**
     * Keys and values come back in stored form: keys are encoded (except "v"), and values are
     * encrypted where they were written that way.
     */
    public Map<String, ?> getAll() {
        return prefs.getAll();
    }

    /**
     * Gets the version this settings is upgraded to. Defaults to -1 if preferences doesn't exist
     */
    public int getStoredVersion() {
        // Read without decryption to match writeVersion; -1 means there is no version entry.
        return getInt(VERSION_KEY, -1, false);
    }

    public boolean needsUpgrade() {
        // True for a new file, since -1 is below 26.
        return getStoredVersion() < getCurrentVersion();
    }

    /**
     * Save the current upgraded version to file
     */
    public void writeVersion(@NonNull Context context) {
        // apply queues the write rather than finishing it before this returns; the value is stored
        // plain because getStoredVersion reads it with decrypt false.
        edit(context)
                .putInt(VERSION_KEY, getCurrentVersion(), false)
                .apply();
    }

    /**
     * Migrate old preferences if version old enough
     */
    @SuppressLint("ApplySharedPref")
    public void migrateLegacy(@NonNull Context context) {
        // Only versions below 17, including -1 for a new file, copy legacy data; versions 17 to 25
        // just get the new version written by the constructor.
        if (getStoredVersion() < 17) {
            SharedPreferences old = context.getSharedPreferences(getLegacyPrefsName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor oldEditor = old.edit();
            // A legacy file with this name is emptied before migrateEntries sees it, so none of
            // its entries are carried over.
            if (getLegacyPrefsName().equals("DemographicsData")) {
                oldEditor.clear().commit();
            }
            migrateEntries(context, old, oldEditor);
        }
    }

    @Nullable
    private String readRaw(String key, String defValue) {
        // Every value is read as a String because PreferenceEditor writes every type as a String.
        return prefs.getString(encodeKey(key), defValue);
    }

    @Nullable
    static String restoreKey(@Nullable String key) {
        // Scans the cache for an entry whose encoded form equals key and decrypts only on a miss,
        // caching the result so the next call finds it.
        if (VERSION_KEY.equals(key)) {
            return VERSION_KEY;
        }
        if (key != null) {
            for (Map.Entry<String, String> entry : keyCache.entrySet()) {
                if (key.equals(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        // When decryption gives null, nothing is cached and null is returned.
        String realKey = cipher.decrypt(key);
        if (realKey != null) {
            cacheKey(realKey, key);
        }
        return realKey;
    }

    /**
     * Copies the entries of another settings object into this object
     *
     * @param oldPrefs The shared preferences object to copy from
     * @param oldPrefsEditor Editor of the old preferences, cleared before copying
     */
    protected void copyEntries(@NonNull Context context, SharedPreferences oldPrefs,
                               SharedPreferences.Editor oldPrefsEditor) {
        // oldMap holds the entries taken before the legacy file is cleared, so the copy below
        // still sees them.
        T newEditor = edit(context);
        Map<String, ?> oldMap = oldPrefs.getAll();
        if (!oldMap.isEmpty()) {
            oldPrefsEditor.clear().commit();
            for (Map.Entry<String, ?> entry : oldMap.entrySet()) {
                if (entry.getKey().equals(VERSION_KEY)) {
                    // The legacy version must be an Integer or the cast throws; it is stored
                    // encrypted here, and the constructor's writeVersion then overwrites the same
                    // key with the plain current version.
                    newEditor.putInt(VERSION_KEY, (Integer) entry.getValue(), true);
                } else {
                    // Values of any other type, such as string sets, are not copied.
                    if (entry.getValue() instanceof String) {
                        newEditor.putString(entry.getKey(), (String) entry.getValue(), true);
                    } else if (entry.getValue() instanceof Integer) {
                        newEditor.putInt(entry.getKey(), (Integer) entry.getValue(), true);
                    } else if (entry.getValue() instanceof Float) {
                        newEditor.putFloat(entry.getKey(), (Float) entry.getValue(), true);
                    } else if (entry.getValue() instanceof Long) {
                        newEditor.putLong(entry.getKey(), (Long) entry.getValue(), true);
                    } else if (entry.getValue() instanceof Boolean) {
                        newEditor.putBoolean(entry.getKey(), (Boolean) entry.getValue(), true);
                    }
                }
            }
            // Committed synchronously so the copied values are on disk before the constructor goes
            // on.
            newEditor.commit();
        }
    }

    /**
     * Encodes the key to obfuscate settings
     */
    @Nullable
    static String encodeKey(String key) {
        // Within one process the same plain key always gives the same encoding from the cache; a
        // null result from the cipher is not cached and null is returned.
        if (VERSION_KEY.equals(key)) {
            return VERSION_KEY;
        }
        String cachedKey = keyCache.get(key);
        if (cachedKey == null) {
            cachedKey = cipher.encrypt(key);
            if (cachedKey != null) {
                cacheKey(key, cachedKey);
            }
        }
        return cachedKey;
    }

    /**
     * Checks if the key exists
     *
     * @param key Key to check for
     * @return Whether the key exists
     */
    boolean contains(String key) {
        // Callers pass plain keys, and presence is checked on the encoded form.
        return prefs.contains(encodeKey(key));
    }

    private static void cacheKey(@NonNull String key, @NonNull String encoded) {
        // Keeps the first encoding seen for a key, so encodeKey and restoreKey agree even if a
        // later encoding differs.
        if (!keyCache.containsKey(key)) {
            keyCache.put(key, encoded);
        }
    }

    /**
     * Implements EditorSession over a SharedPreferences.Editor and builds the typed editor around
     * itself, so a typed setter flows through ForwardingEditor back here and into writeValue.
     */
    static class PreferenceEditor<T extends ForwardingEditor> implements EditorSession{
        private final SharedPreferences.Editor editor;
        private final T target;

        @SuppressLint("CommitPrefEdits")
        PreferenceEditor(@NonNull Context context, @NonNull String prefsName, Class<? extends T> clz) {
            T target = null;
            try {
                // Needs a constructor taking exactly EditorSession, and any failure leaves target
                // null. this is passed before editor is assigned; ForwardingEditor's constructor
                // only stores it.
                target = clz.getDeclaredConstructor(EditorSession.class).newInstance(this);
            } catch (Exception ignored) {
            }
            this.target = target;
            // A fresh Editor on the named file; changes collect here until commit or apply.
            editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        }

        T getTarget() {
            return this.target;
        }

        public PreferenceEditor<T> removeKey(String key) {
            editor.remove(key); //Don't encode the key names
            return this;
        }

        public PreferenceEditor<T> putFloatValue(String key, float value, boolean encrypt) {
            writeValue(key, String.valueOf(value), encrypt);
            return this;
        }

        public PreferenceEditor<T> putIntValue(String key, int value, boolean encrypt) {
            writeValue(key, String.valueOf(value), encrypt);
            return this;
        }

        public PreferenceEditor<T> putLongValue(String key, long value, boolean encrypt) {
            writeValue(key, String.valueOf(value), encrypt);
            return this;
        }

        public PreferenceEditor<T> putStringValue(String key, String value, boolean encrypt) {
            writeValue(key, value, encrypt);
            return this;
        }

        public PreferenceEditor<T> putBooleanValue(String key, boolean value, boolean encrypt) {
            writeValue(key, String.valueOf(value), encrypt);
            return this;
        }

        public PreferenceEditor<T> commitChanges() {
            editor.commit();
            return this;
        }

        /**
         * On a SharedPreferences.Editor, clear takes effect before the puts of the same commit or
         * apply, whatever order they were called in.
         */
        public PreferenceEditor<T> clearAll() {
            editor.clear();
            return this;
        }

        /**
         * apply writes in the background, while commitChanges blocks until the write is done.
         */
        public PreferenceEditor<T> applyChanges() {
            editor.apply();
            return this;
        }

        /**
         * The EditorSession methods from here on forward to the matching methods above and return
         * this editor.
         */
        @Override
        public EditorSession remove(String key) {
            return removeKey(key);
        }

        @Override
        public EditorSession putFloat(String key, float value, boolean encrypt) {
            return putFloatValue(key, value, encrypt);
        }

        @Override
        public EditorSession putInt(String key, int value, boolean encrypt) {
            return putIntValue(key, value, encrypt);
        }

        @Override
        public EditorSession putLong(String key, long value, boolean encrypt) {
            return putLongValue(key, value, encrypt);
        }

        @Override
        public EditorSession putString(String key, String value, boolean encrypt) {
            return putStringValue(key, value, encrypt);
        }

        @Override
        public EditorSession putBoolean(String key, boolean value, boolean encrypt) {
            return putBooleanValue(key, value, encrypt);
        }

        @Override
        public EditorSession clear() {
            return clearAll();
        }

        @Override
        public EditorSession apply() {
            return applyChanges();
        }

        @Override
        public EditorSession commit() {
            return commitChanges();
        }

        /**
         * Keys are always encoded, but values are encrypted only on request. Every type is written
         * as a String so the get methods can read it back. Nothing is written while cipher is
         * null.
         */
        private void writeValue(String key, String value, boolean encrypt) {
            if (cipher != null) {
                editor.putString(encodeKey(key), encrypt ? cipher.encrypt(value) : value);
            }
        }
    }
}
