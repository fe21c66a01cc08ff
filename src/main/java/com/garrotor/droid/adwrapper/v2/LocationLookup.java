/*
 * Turns place names or coordinates into display-ready LocationItem lists, and coordinates into a
 * short "locality, region" string, using the platform Geocoder with English results. The
 * constructor fails when no Geocoder exists, so later methods share one geocoder. Each lookup runs
 * as an AsyncTask on the thread pool: forwardGeocode or reverseGeocode fetches addresses,
 * toLocationResults filters them, and onPostExecute passes them to the callback. lookupByNameSync
 * runs the same name task but blocks its caller until the task finishes.
 */
package com.garrotor.droid.adwrapper.v2;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.garrotor.droid.foxwogx.v2.wdt.model.LocationItem;
import com.garrotor.droid.foxwogx.v2.wdt.model.Place;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class LocationLookup {

    private static final String COUNTRY_CODE_US  = "US";
    private static final String ADDRESS_SEPARATOR = ", ";
    private static final int MAX_RESULTS = 20;

    /**
     * Source-only annotation grouping the int codes carried by LookupException.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorCode {
        int NO_GEOCODER = 1;
        int EMPTY_QUERY = 0;
    }

    private Geocoder geocoder;

    public LocationLookup(Context context) throws LookupException {

        // Without a geocoding backend, construction throws, so a constructed instance always has a
        // non-null geocoder.
        if (Geocoder.isPresent()) {
            geocoder = new Geocoder(context, Locale.ENGLISH);
        } else {
            throw new LookupException("No Geocoder", ErrorCode.NO_GEOCODER);
        }
    }

    private class LookupException extends Exception {
        private int  code;

        LookupException(String message, int code) {
            super(message);
            this.code = code;
        }
        public int getCode(){
            return code;
        }
    }

    public interface LocationsCallback {

        void onLocations(ArrayList<LocationItem> checkPoint);
    }

    interface LocalityCallback{

        void onLocality(String locality);
    }
    /**
     * Picks the first returned address that has both a locality and a country code. It passes
     * "Locality, CC" for a non-US address or "Locality, ST" for a US one; a US address whose state
     * cannot be extracted is skipped in favour of the next. If nothing qualifies or geocoding
     * fails, the callback is not called.
     */
    void findLocalityAsync(final double latitude, final double longitude, final LocalityCallback callback) throws LookupException {

        if (geocoder == null) {
            throw new LookupException("No Geocoder", ErrorCode.NO_GEOCODER);
        }


        new AsyncTask<Void, String, String>() {

            LocalityCallback target = callback;
            @Override
            protected String doInBackground(Void... params) {
                List<Address> addresses;
                try {
                    addresses = geocoder.getFromLocation(latitude, longitude, MAX_RESULTS);
                } catch (IOException | IllegalArgumentException e) {
                    // Lookup errors count as no results, so the method falls through to return
                    // null.
                    addresses = new ArrayList<>();
                }
                if (addresses.size() > 0) {
                    for (Address address : addresses) {
                        if (!TextUtils.isEmpty(address.getLocality()) && !TextUtils.isEmpty(address.getCountryCode())) {
                            String result = "" + address.getLocality();
                            if (address.getCountryCode().equals(COUNTRY_CODE_US)) {
                                String state = extractState(address.getAddressLine(0));
                                if ( !TextUtils.isEmpty(state) ) {
                                    return result + ADDRESS_SEPARATOR + state;
                                }
                            } else {
                                return result + ADDRESS_SEPARATOR + address.getCountryCode();
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                // Runs on the UI thread, and only for a non-empty result.
                if (target != null && !TextUtils.isEmpty(s)) {
                    target.onLocality(s);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns at once; the filtered list reaches the callback on the UI thread, and it is empty
     * when geocoding failed.
     */
    public void lookupByCoordinates(double latitude, double longitude, LocationsCallback callback) throws LookupException {

        if (geocoder == null) {
            throw new LookupException("No Geocoder", ErrorCode.NO_GEOCODER);
        }

        AsyncTask<Void, List<LocationItem>, List<LocationItem>> task =
                createCoordinateLookupTask(latitude, longitude, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    public void lookupByName(String query, LocationsCallback callback) throws LookupException{

        if (geocoder == null) {
            throw new LookupException("No Geocoder", ErrorCode.NO_GEOCODER);
        }

        AsyncTask<Void, List<LocationItem>, List<LocationItem>> task = createNameLookupTask(query, callback);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * Blocks the calling thread on task.get() until geocoding ends, then returns the filtered
     * list, which may be empty. It returns null only if the wait is interrupted or the task
     * throws. An empty or null query throws LookupException with EMPTY_QUERY before any lookup.
     */
    @Nullable
    public ArrayList<LocationItem> lookupByNameSync(String query) throws LookupException {

        if (geocoder == null) {
            throw new LookupException("No Geocoder", ErrorCode.NO_GEOCODER);
        } else if (TextUtils.isEmpty(query)) {
            throw new LookupException("Empty query", ErrorCode.EMPTY_QUERY);
        } else {

            AsyncTask<Void, List<LocationItem>, List<LocationItem>> task;
            try {
                // With a null callback, onPostExecute delivers nothing, so the result is read only
                // through get(). The cast holds because toLocationResults builds an ArrayList.
                task = createNameLookupTask(query, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return (ArrayList<LocationItem>)task.get();
            } catch (InterruptedException | ExecutionException e) {
                return null;
            }
        }
    }

    /**
     * Returns null rather than an empty list when the Geocoder throws, for example on an I/O
     * error; toLocationResults treats null as no addresses.
     */
    @Nullable
    private List<Address> forwardGeocode(String query) {
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocationName(query, MAX_RESULTS);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            addresses = null;
        }
        return addresses;
    }

    @Nullable
    private List<Address> reverseGeocode(double latitude, double longitude) {
        List<Address> addresses;

        try {
            addresses = geocoder.getFromLocation(latitude, longitude, MAX_RESULTS);
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            addresses = null;
        }
        return addresses;
    }

    private List<LocationItem> toLocationResults(@Nullable List<Address> addresses) {
        List<LocationItem> items = new ArrayList<>();

        if (null != addresses) {

            for (Address address : addresses) {
                try {
                    if (!TextUtils.isEmpty(address.getLocality()) && !TextUtils.isEmpty(address.getCountryCode())) {

                        Place place = new Place();
                        place.setName(address.getLocality());

                        if (address.getCountryCode().equals(COUNTRY_CODE_US)) {

                            String state = extractState(address.getAddressLine(0));
                            if (TextUtils.isEmpty(state)) {
                                state = extractState(address.getAddressLine(1));
                            }
                            if (!TextUtils.isEmpty(state)) {
                                place.setDescription(state);
                                place.setLatLng(address.getLatitude(), address.getLongitude());
                                items.add(new LocationItem(place));
                            }


                        } else {

                            place.setDescription(address.getCountryCode());
                            place.setLatLng(address.getLatitude(), address.getLongitude());
                            items.add(new LocationItem(place));
                        }
                    }
                } catch (NullPointerException e) {
                    // A NullPointerException from one address is logged and that address skipped,
                    // leaving the rest of the list intact.
                    e.printStackTrace();
                }
            }
        }
        return items;
    }

    /**
     * Takes the second comma-separated field of an address line and keeps its first two characters
     * after trimming. "Town, ST 12345, Country" splits into "Town", " ST 12345" and " Country",
     * and yields "ST". A null line, or one with no comma, gives null.
     */
    private String extractState(String query) {

        String state = null;
        if ( null != query ) {
            String[] array = query.split(",");
            if (array.length > 1) {
                state = array[1].trim().substring(0, 2);
            }
        }
        return state;
    }


    private AsyncTask<Void, List<LocationItem>, List<LocationItem>> createNameLookupTask(final String query,
                                                                                         final LocationsCallback callback){

        return new AsyncTask<Void, List<LocationItem>, List<LocationItem>>() {

            // Captured in onPreExecute, which runs on the thread that calls executeOnExecutor,
            // before the background work starts.
            private LocationsCallback target;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                target = callback;
            }

            @Override
            protected List<LocationItem> doInBackground(Void... params) {

                List<Address> addresses = forwardGeocode(query);
                List<LocationItem> items = toLocationResults(addresses);

                return items;
            }

            @Override
            protected void onPostExecute(List<LocationItem> locationItems) {
                super.onPostExecute(locationItems);

                if (target != null) {
                    target.onLocations((ArrayList<LocationItem>)locationItems);
                }
            }
        };
    }

    /**
     * Same flow as createNameLookupTask but reverse-geocodes the coordinates. doInBackground
     * narrows its return type to ArrayList, which holds because toLocationResults builds one.
     */
    private AsyncTask<Void, List<LocationItem>, List<LocationItem>> createCoordinateLookupTask(
            final double latitude, final double longitude, final LocationsCallback callback){

        return new AsyncTask<Void, List<LocationItem>, List<LocationItem>>() {

            LocationsCallback target;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                target = callback;
            }

            @Override
            protected ArrayList<LocationItem> doInBackground(Void... params) {

                List<Address> addresses = reverseGeocode(latitude, longitude);
                List<LocationItem> items = toLocationResults(addresses);

                return (ArrayList<LocationItem>)items;
            }

            @Override
            protected void onPostExecute(List<LocationItem> checkPoints) {
                super.onPostExecute(checkPoints);

                if (target != null) {
                    target.onLocations((ArrayList<LocationItem>) checkPoints);
                }
            }
        };
    }
}
