/*
 * Task that empties the data store, then clears every saved preference and commits synchronously;
 * its success and failure callbacks do nothing.
 */
package com.garrotor.capi;

import android.content.SharedPreferences;

public class ClearCacheTask extends ApiTask<Void> {
    @Override
    public Void call() throws Exception {
        getStoryManager().clear();
        SharedPreferences.Editor edit = getPreferences().edit();
        edit.clear();
        edit.commit();
        return null;
    }

    @Override
    public void onSuccess(Void aVoid) {
        // intentionally blank
    }

    @Override
    public void onFailure(Exception e) {
        // intentionally blank
    }
}
