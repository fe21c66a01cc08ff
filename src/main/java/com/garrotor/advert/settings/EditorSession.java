package com.garrotor.advert.settings;

/**
 * A pending set of preference changes. Values are written under encoded keys, optionally
 * encrypted, and reach the file only on apply or commit.
 */
public interface EditorSession {
    EditorSession remove(String key);

    EditorSession clear();

    EditorSession apply();

    EditorSession commit();

    EditorSession putString(String key, String value, boolean encrypt);

    EditorSession putBoolean(String key, boolean value, boolean encrypt);

    EditorSession putFloat(String key, float value, boolean encrypt);

    EditorSession putInt(String key, int value, boolean encrypt);

    EditorSession putLong(String key, long value, boolean encrypt);
}
