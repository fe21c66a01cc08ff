/*
 * Reads the device's advertising id info on AsyncTask's thread pool and stores it through the lat
 * settings editor. It then hands the info to a callback on the main thread while the target object
 * is still reachable. AdInfoTask holds the context, fetcher and target weakly, so if any is
 * collected the task skips reading and storing and returns an empty AdIdInfo. A collected target
 * also suppresses the callback. loadAdInfo reads back what was stored and falls back to false and
 * empty strings when storage is unavailable.
 */
package com.garrotor.advert;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.lang.ref.WeakReference;

import com.garrotor.advert.collect.AdIdInfo;
import com.garrotor.advert.internal.AdIdInfoReader;
import com.garrotor.advert.settings.LatEditor;
import com.garrotor.advert.settings.LatSettings;
import com.garrotor.advert.settings.ServiceLocator;

/**
 * Fetches and stores information about the device's advertisement identifier.
 */
public class DeviceInfoFetcher {

    /**
     * Called after completing the background task: fetching of advertisement id.
     */
    public interface AdInfoCallback {

        /**
         * Called to deliver result of task execution
         *
         * @param adIdInfo {@link AdIdInfo}, that contains information about device's advertisement id
         */
        void onResult(AdIdInfo adIdInfo);
    }

    /**
     * Fetches result objects using background thread
     */
    public void fetchAdInfo(Context context, Object target, AdInfoCallback callback) {
        // If starting the task throws, the callback still receives an empty AdIdInfo,
        // synchronously on the calling thread.
        try {
            new AdInfoTask(context, this, target, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Throwable e) {
            if (callback != null) {
                callback.onResult(new AdIdInfo());
            }
        }
    }

    /**
     * Reads the stored advertisement id information
     *
     * @param context Application context
     * @return stored information in {@link AdIdInfo}
     */
    @NonNull
    @WorkerThread
    public static synchronized AdIdInfo loadAdInfo(@NonNull Context context) {
        ServiceLocator serviceLocator = VerveAdSDK.al33zq(context);
        LatSettings settings = serviceLocator != null ? serviceLocator.getLatSettings(context) : null;
        AdIdInfo info = new AdIdInfo();
        // Missing storage or settings yields latEnabled false and an empty source and device id.
        info.latEnabled = settings != null && settings.isLatEnabled();
        info.source = settings != null ? settings.getSource() : "";
        info.deviceId = settings != null ? settings.getDeviceId() : "";
        return info;
    }

    private static class AdInfoTask extends AsyncTask {

        /**
         * Weak references let the context, the fetcher and the caller's target be collected while
         * the task is queued or running.
         */
        private final WeakReference<Context> contextRef;
        private final WeakReference<DeviceInfoFetcher> loaderRef;
        private final WeakReference<Object> targetRef;
        private final AdInfoCallback callback;

        AdInfoTask(Context context, DeviceInfoFetcher loader, Object target, AdInfoCallback callback) {
            contextRef = new WeakReference<>(context);
            loaderRef = new WeakReference<>(loader);
            targetRef = new WeakReference<>(target);
            this.callback = callback;
        }

        protected AdIdInfo fetchInBackground(Void... voids) {
            Object target = targetRef.get();
            DeviceInfoFetcher loader = loaderRef.get();
            Context context = contextRef.get();
            // If any of the three has been collected, nothing is read or saved.
            if (target != null && context != null && loader != null) {
                try {
                    // A null result falls through to an empty AdIdInfo, which is not stored.
                    AdIdInfo info = new AdIdInfoReader().read(context);
                    if (info != null) {
                        saveAdInfo(context, info);
                        return info;
                    }
                } catch (Throwable e) {
                    // Just to make sure that this method will not throw exception in client's code!
                }
            }
            return new AdIdInfo();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchInBackground((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            deliverResult((AdIdInfo) result);
        }

        protected void deliverResult(AdIdInfo adIdInfo) {
            // The callback is held strongly, but it is invoked only while the target is still
            // reachable.
            Object object = targetRef.get();
            if (object != null) {
                AdInfoCallback c = this.callback;
                if (c != null) {
                    c.onResult(adIdInfo);
                }
            }
        }

        @WorkerThread
        private void saveAdInfo(@NonNull Context context, AdIdInfo adIdInfo) {
            ServiceLocator serviceLocator = VerveAdSDK.al33zq(context);
            if (serviceLocator != null) {
                LatEditor editor = serviceLocator.getLatSettings(context).edit(context);
                editor.setDeviceId(adIdInfo.deviceId);
                editor.setLatEnabled(adIdInfo.latEnabled);
                editor.setSource(adIdInfo.source);
                editor.apply();
            }
        }
    }

}
