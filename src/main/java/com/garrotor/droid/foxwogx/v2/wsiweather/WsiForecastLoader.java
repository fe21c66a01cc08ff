/*
 * Fetches WSI city searches and forecasts over HTTP and hands the parsed result back on the
 * handler's thread. Each public request builds a URL from app string resources. fetchAsync then
 * runs fetch on a new background thread, which checks connectivity, reads a 2xx response and
 * passes it to WsiXmlParser. Success or failure is wrapped in a ResultDelivery and posted through
 * the shared Handler, so listener callbacks run on the thread that created the loader. The cities
 * flag chosen by each request method decides which parser method runs and which callback fires.
 */
package com.garrotor.droid.foxwogx.v2.wsiweather;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.adwrapper.v2.VerveApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * Loads forecast data from WSI API
 */
public class WsiForecastLoader {
    private static final String CITY_URL_FORMAT = "%s/%s/%s/Locations/Cities/%s";
    private static final String FORECAST_URL_FORMAT = "%s/%s/%s/Weather/Report/%s?filter=1,4&days=10";
    /**
     * new Handler() binds to the Looper of the constructing thread, so the loader must be created
     * on a Looper thread for callbacks to be delivered there.
     */
    private Handler handler = new Handler();
    private WsiXmlParser parser = new WsiXmlParser();
    private final ConnectivityManager connectivityManager;

    /**
     * Create new instance
     */
    public WsiForecastLoader() {
        connectivityManager = (ConnectivityManager) VerveApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Update for a given city, or a ZIP/postal-code
     */
    public void requestCity(String city, ForecastListener callback) {
        // The name becomes a path segment, so it is encoded; "New York" becomes "New%20York".
        String url = buildCityUrl(Uri.encode(city));
        // true selects parseCities and, on success, onEntriesLoaded.
        fetchAsync(url, true, callback);
    }

    protected void postToMain(Runnable task) {
        handler.post(task);
    }

    private boolean isNetworkAvailable() {
        // With no ConnectivityManager the state is unknown, so the request is attempted and any
        // real failure comes from the connection itself.
        if (connectivityManager == null) {
            return true;
        }
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        return activeInfo != null && activeInfo.isAvailable();

    }

    /**
     * Build URL for querying by city or ZIP/postal-code
     */
    private String buildCityUrl(String searchString) {
        String baseUrl=VerveApplication.getInstance().getString(R.string.wsi_server_url);
        String version=VerveApplication.getInstance().getString(R.string.wsi_server_version);
        String service=VerveApplication.getInstance().getString(R.string.wsi_server_service);
        // Only one trailing slash is removed, so the format's own '/' separators are not doubled.
        if (baseUrl.endsWith("/")) {
            baseUrl=baseUrl.substring(0,baseUrl.length()-1);
        }
        String locale = VerveApplication.getInstance().getString(R.string.default_locale);

        // The city URL has no query yet, so the locale opens one with '?'. An empty locale
        // resource adds nothing.
        if(!TextUtils.isEmpty(locale)){
            locale= String.format("?locale=%s",locale);
        }
        // With base "B/", version "v", service "s", search "Boston" and locale "L", this gives
        // "B/v/s/Locations/Cities/Boston?locale=L".
        String url = String.format(CITY_URL_FORMAT, baseUrl,version,service, searchString)+locale;
        return url;
    }

    /**
     * Update forecast for given Location
     */
    public void requestLocation(Location location, ForecastListener callback) {
        // Locale.ENGLISH keeps '.' as the decimal mark, and %f prints six decimals, so 40.7128,
        // -74.006 becomes "40.712800/-74.006000". It is not encoded, so the slash stays a path
        // separator.
        String searchString=String.format(Locale.ENGLISH,"%f/%f",location.getLatitude(),location.getLongitude());
        String url = buildCityUrl(searchString);
        fetchAsync(url, true, callback);
    }

    /**
     * Update forecast for a given location id. Location id can be obtained by searching for cities.
     */
    public void requestForecast(String locationId, ForecastListener callback) {
        String url = buildForecastUrl(locationId);
        // false selects parseForecast and, on success, onForecastLoaded.
        fetchAsync(url, false, callback);
    }

    /**
     * Builds a URL for retrieving forecast for a given location id
     */
    private String buildForecastUrl(String location) {
        String baseUrl=VerveApplication.getInstance().getString(R.string.wsi_server_url);
        String version=VerveApplication.getInstance().getString(R.string.wsi_server_version);
        String service=VerveApplication.getInstance().getString(R.string.wsi_server_service);
        if (baseUrl.endsWith("/")) {
            baseUrl=baseUrl.substring(0,baseUrl.length()-1);
        }
        String locale = VerveApplication.getInstance().getString(R.string.default_locale);

        // The forecast format already carries a query string, so the locale is joined with '&'
        // instead of '?'.
        if(!TextUtils.isEmpty(locale)){
            locale= String.format("&locale=%s",locale);
        }
        String url = String.format(FORECAST_URL_FORMAT, baseUrl,version,service, location)+locale;
        return url;
    }

    private void fetchAsync(final String url, final boolean cities, final ForecastListener listener) {
        VerveLogger.log("Loading response from: " + url);
        // Each request gets its own thread, so callbacks of concurrent requests arrive in
        // completion order, not request order.
        new Thread() {
            @Override
            public void run() {
                try {
                    fetch(url, cities, listener);
                } catch (Exception e) {
                    // Catching Exception also covers runtime failures from parsing, such as
                    // IllegalArgumentException for bad XML or NumberFormatException for a missing
                    // numeric attribute, so these reach the listener too.
                    postToMain(ResultDelivery.ofError(listener, e));
                }
            }

        }.start();
    }

    private void fetch(String url, boolean cities, final ForecastListener listener) throws IOException {
        WsiForecast forecast = null;
        List<WsiLocation> cityList = null;
        try {
            if (!isNetworkAvailable()) {
                throw new IOException("Network connection not available");
            }
            URL xmlUrl = new URL(url);
            final HttpURLConnection connection = (HttpURLConnection) xmlUrl.openConnection();
            InputStream stream = null;
            int status;
            try {
                status = connection.getResponseCode();
                // Only 2xx counts as success. Any other status, such as 404, becomes an
                // IOException and nothing is parsed.
                if (status >= 200 && status < 300) {

                    stream = connection.getInputStream();
                } else {
                    throw new IOException("Invalid reponse from server. Status:"+status);
                }
                if (stream != null) {
                    try {
                        if (cities) {
                            cityList = parser.parseCities(stream);
                        } else {
                            forecast = parser.parseForecast(stream);

                        }
                    } finally {
                        stream.close();
                    }
                }
            } finally {
                if (stream != null) {
                    stream.close();
                }
                // The connection is disconnected whether parsing succeeded or threw.
                connection.disconnect();
            }
        } catch (IOException e) {
            VerveLogger.warn("Could not retrieve forecast from network", e);
            // The exception is rethrown after logging so that fetchAsync posts it as an error.
            // Non-IO exceptions skip this log.
            throw e;
        }

        // At most one of cityList and forecast is set. Both stay null only when no stream was
        // obtained, which ResultDelivery treats as a failure.
        postToMain(ResultDelivery.ofResult(listener, cityList, forecast));
    }

    private static class ResultDelivery implements Runnable {
        private final List<WsiLocation> cities;
        private final WsiForecast forecast;
        private final ForecastListener callback;
        private final Exception error;

        public ResultDelivery(List<WsiLocation> cities, WsiForecast forecast, ForecastListener callback, Exception error) {
            this.cities = cities;
            this.forecast = forecast;
            this.callback = callback;
            this.error = error;
        }

        public static Runnable ofResult(ForecastListener listener, List<WsiLocation> list, WsiForecast forecast) {
            return new ResultDelivery(list, forecast, listener, null);
        }

        @Override
        public void run() {
            // Failure wins when an error is set or nothing was produced; in the second case
            // onForecastFailed receives null. An empty city list still counts as success and goes
            // to onEntriesLoaded.
            if (error != null || (cities == null && forecast == null)) {
                callback.onForecastFailed(error);
            } else if (cities != null) {
                callback.onEntriesLoaded(cities);
            } else {
                callback.onForecastLoaded(forecast);
            }
        }

        public static Runnable ofError(ForecastListener listener, Exception e) {
            return new ResultDelivery(null, null, listener, e);
        }
    }
}
