/*
 * Fetches the device advertising id and limit-ad-tracking flag off the main thread and hands them
 * to a callback on the UI thread. doInBackground makes the blocking lookup and always returns an
 * AdIdInfo, left with a null id and a false flag when the lookup fails; onPostExecute then
 * delivers it unless the activity is finishing or no callback was given.
 */
package com.garrotor.droid.adwrapper.v2;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.garrotor.droid.ads.common.VerveLogger;

/**
 * Shared task used to obtain ad id
 */
public class AdIdTask extends AsyncTask<Void, Void, AdIdTask.AdIdInfo> {

    public class AdIdInfo {
        public String advertisingId;
        public boolean limitAdTracking;
    }

    public interface AdIdCallback {
        void onAdIdReady( AdIdInfo info );
    }

    private Activity activity;
    private AdIdCallback callback;

    public AdIdTask( Activity activity, AdIdCallback callback ) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected AdIdInfo doInBackground(Void... voids) {
        AdIdInfo result = new AdIdInfo();
        AdvertisingIdClient.Info idInfo = null;
        // Any failure, such as Play services being absent, is logged and leaves idInfo null, so
        // the empty result is still delivered.
        try {
            idInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity);
        } catch (Exception e) {
            VerveLogger.warn("GooglePlayServices not available", e);
        }
        if ( null != idInfo ) {
            result.limitAdTracking = idInfo.isLimitAdTrackingEnabled();
            result.advertisingId = idInfo.getId();
        }
        return result;
    }

    @Override
    protected void onPostExecute( AdIdInfo adId ) {
        if ( !activity.isFinishing() && null != callback ) {
            callback.onAdIdReady( adId );
        }
    }
}
