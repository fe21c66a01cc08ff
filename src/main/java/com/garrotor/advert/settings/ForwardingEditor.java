/*
 * Passes every write, remove, clear, apply and commit on to a wrapped EditorSession and then
 * returns itself, so the typed subclasses can chain these base calls with their own setters. When
 * PreferenceEditor builds one of these subclasses, it hands in itself as the delegate, so each
 * call here ends in that editor's SharedPreferences.Editor.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

public abstract class ForwardingEditor implements EditorSession {
    /**
     * Set once by the constructor and used by all nine overrides, which ignore its return value
     * and return this, so a chain stays on the wrapper rather than moving to the delegate.
     */
    private final EditorSession delegate;

    /**
     * PreferenceEditor finds subclass constructors by reflection with exactly one EditorSession
     * parameter, so every subclass must keep that signature.
     */
    ForwardingEditor(@NonNull EditorSession editor) {
        delegate = editor;
    }

    @Override
    public EditorSession remove(String key) {
        delegate.remove(key);
        return this;
    }

    @Override
    public EditorSession clear() {
        delegate.clear();
        return this;
    }

    @Override
    public EditorSession apply() {
        delegate.apply();
        return this;
    }

    @Override
    public EditorSession commit() {
        delegate.commit();
        return this;
    }

    @Override
    public EditorSession putString(String key, String value, boolean encrypt) {
        delegate.putString(key, value, encrypt);
        return this;
    }

    @Override
    public EditorSession putBoolean(String key, boolean value, boolean encrypt) {
        delegate.putBoolean(key, value, encrypt);
        return this;
    }

    @Override
    public EditorSession putFloat(String key, float value, boolean encrypt) {
        delegate.putFloat(key, value, encrypt);
        return this;
    }

    @Override
    public EditorSession putInt(String key, int value, boolean encrypt) {
        delegate.putInt(key, value, encrypt);
        return this;
    }

    @Override
    public EditorSession putLong(String key, long value, boolean encrypt) {
        delegate.putLong(key, value, encrypt);
        return this;
    }
}
