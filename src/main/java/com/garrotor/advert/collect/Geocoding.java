/*
 * Reverse-geocodes a latitude and longitude into one comma-joined address string off the main
 * thread and reports it through GeocodeCallback. reverseGeocode starts a ReverseGeocodeTask on the
 * AsyncTask thread pool. doInBackground asks Geocoder for one English address, and onPostExecute
 * reports success only for a non-empty string. The task holds context, callback and collector
 * weakly and gives up quietly if one it checks has been garbage collected.
 */
package com.garrotor.advert.collect;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

class Geocoding {

    interface GeocodeCallback {
        void onGeocoded(boolean success, String geocodeString);

    }

    /**
     * Without a Geocoder the callback is never called. If creating or starting the task throws, it
     * is called at once with false and null.
     */
    static void reverseGeocode(Context context, double latitude, double longitude, GeocodeCallback cb, LocationCollector collector) {
        if (Geocoder.isPresent()) {
            try {
                ReverseGeocodeTask lookup = new ReverseGeocodeTask(context, latitude, longitude, cb, collector);
                lookup.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Throwable t) {
                cb.onGeocoded(false, null);
            }
        }
    }

    private static class ReverseGeocodeTask extends AsyncTask<Void, Void, String> {
        /**
         * Weak references let the context, callback and collector be collected while the lookup
         * runs. The collector is only checked for presence, in both phases.
         */
        private final WeakReference<Context> contextRef;
        private final double latitude;
        private final double longitude;
        private final WeakReference<GeocodeCallback> callbackRef;
        private final WeakReference<LocationCollector> collectorRef;

        ReverseGeocodeTask(Context context, double latitude, double longitude, GeocodeCallback callback, LocationCollector collector) {
            this.contextRef = new WeakReference<Context>(context);
            this.latitude = latitude;
            this.longitude = longitude;
            this.callbackRef = new WeakReference<GeocodeCallback>(callback);
            this.collectorRef = new WeakReference<LocationCollector>(collector);
        }

        @Override
        protected String doInBackground(Void... params) {
            Context context = contextRef.get();
            LocationCollector collector = collectorRef.get();
            if (context == null || collector == null) {
                return null;
            }

            String result = null;
            try {
                final Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
                final List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {

                    // getMaxAddressLineIndex is inclusive, hence <=. For lines "1 Main St" and
                    // "Springfield" the result is "1 Main St, Springfield". An index of -1 skips
                    // the loop and yields "".
                    final int maxAdressIndex = addresses.get(0).getMaxAddressLineIndex();
                    StringBuilder builder = null;
                    for (int i = 0; i <= maxAdressIndex; i++) {
                        if (builder == null) {
                            builder = new StringBuilder(addresses.get(0).getAddressLine(i));
                        } else {
                            builder.append(", ").append(addresses.get(0).getAddressLine(i));
                        }
                    }
                    result = builder != null ? builder.toString() : "";
                }
            } catch (Exception ignore) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            GeocodeCallback callback = callbackRef.get();
            LocationCollector collector = collectorRef.get();
            if (callback == null || collector == null) {
                return;
            }

            // A null result, from a failed or empty lookup or a lost context, and an empty string
            // are both reported as failure.
            if (!TextUtils.isEmpty(result)) {
                callback.onGeocoded(true, result);
            } else {
                callback.onGeocoded(false, result);
            }
        }
    }

}
