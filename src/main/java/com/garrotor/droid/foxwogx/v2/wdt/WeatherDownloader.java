package com.garrotor.droid.foxwogx.v2.wdt;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.wdt.cache.ForecastCache;
import com.garrotor.droid.foxwogx.v2.wdt.model.Forecast;
import com.garrotor.droid.foxwogx.v2.wdt.model.LocationItem;
import com.garrotor.droid.foxwogx.v2.wdt.parser.ForecastParser;
import com.garrotor.droid.ads.common.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Helper class that manages network and cache interaction and handles retrieval of
 * the forecast data.
 */
public class WeatherDownloader {
    private Context context;
    private DownloadCallback callback;
    private final ConnectivityManager connectivityManager;
    private ForecastCache cache;
    /**
     * A Handler made with no Looper binds to the constructing thread's looper and throws if it has
     * none. Every result and error is posted to that thread.
     */
    private Handler handler = new Handler();
    private AppLogger logger;

    private static final int CACHE_RADIUS_METERS = 5000;
    /**
     * One hour, 1000 * 60 * 60 = 3,600,000 ms. Older cache entries are refetched.
     */
    private static final long CACHE_MAX_AGE_MS = 1000 * 60 * 60;
    /**
     * Each placeholder is replaced at every place it occurs in the endpoint template.
     */
    private static final String PLACEHOLDER_LAT = "_LAT_";
    private static final String PLACEHOLDER_LON = "_LON_";
    private static final String PLACEHOLDER_UNITS = "_UNITS_";
    private static final String RESOURCE_TYPE_STRING = "string";
    private static final String ENDPOINT_RESOURCE = "WDTEndpoint";
    private static final String UNITS_US = "us";

    public WeatherDownloader(Context context) {
        this.context = context;
        // This may be null, in which case isNetworkAvailable assumes a network.
        this.connectivityManager = (ConnectivityManager) VerveApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        this.cache = ForecastCache.getInstance(context);
        this.logger = VerveApplication.getInstance().getLogger();
    }

    /**
     * Attempt to construct an url based on location data in selected location.
     *
     * @param selectedLocation The location
     * @return URL containing location information.
     */
    private String constructUrl(LocationItem selectedLocation) {
        String endpoint = null;
        try {
            // The endpoint is looked up by name among the app package's string resources. An id of
            // 0 means it is absent, and null is returned.
            int resourceId = context.getResources().getIdentifier(ENDPOINT_RESOURCE, RESOURCE_TYPE_STRING, VerveApplication.getInstance().getPackageName());
            if (resourceId > 0) {
                endpoint = VerveApplication.getInstance().getResources().
                        getString(resourceId);
            }
            if (!TextUtils.isEmpty(endpoint)) {
                // The resource text is decoded as HTML first, so escaped characters become literal
                // URL characters.
                endpoint = VerveUtils.fromHtml(endpoint).toString();

                return fillPlaceholders(endpoint, selectedLocation);
            }
        } catch (Resources.NotFoundException e) {
            logger.logInfo("WDTWeatherDownloader-constructUrl",
                    "No WDT Endpoint in resources!!!");
        }
        return null;
    }

    /**
     * Post a runnable to the handler.
     *
     * @param runnable Runnable to post.
     */
    protected void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Entry point to forecast retrieval.
     */
    public void fetchForecast(final LocationItem selectedLocation, final DownloadCallback callback) {
        // Kept in a field. Each background download copies it when started, so results go to the
        // callback of their own call.
        this.callback = callback;
        // Errors found here reach the callback synchronously on the calling thread, unlike
        // download results, which are posted.
        if (selectedLocation == null || selectedLocation.getLatLng() == null) {
            if (callback != null) {
                callback.onError(new WeatherException("No location!", null, 0));
            }
            return;
        }

        final String url = constructUrl(selectedLocation);

        // If no endpoint is set, create a data fetch error in the callback.
        if (url == null) {
            logger.logInfo("WDTWeatherDownloader-fetchWDTWeatherData", "No WDT Endpoint!!!");
            if (callback != null) {
                callback.onError(new WeatherException("No endpoint!", null, 0));
            }
            return;
        }

        // The location type doubles as the cache mode, and mode 1 bypasses the cache.
        downloadInBackground(url, selectedLocation.getType());
    }

    /**
     * Constructs the forecast URL for the given location, used for cache removal.
     *
     * @return URL to request cache deletion.
     */
    public String constructCacheRemovalUrl(LocationItem selectedLocation) {
        // Uses the same substitution as fillPlaceholders. Cache entries are keyed by the full URL,
        // so this must produce exactly the fetch URL.
        String endpoint = null;
        try {
            endpoint = VerveUtils.getWdtEndpoint(context);
            if (!TextUtils.isEmpty(endpoint)) {
                endpoint = VerveUtils.fromHtml(endpoint).toString();
                endpoint = endpoint.replace(PLACEHOLDER_UNITS, UNITS_US);
                endpoint = endpoint.replace(PLACEHOLDER_LAT,
                        String.format(Locale.ENGLISH, "%f", selectedLocation.getLatLng().latitude));
                endpoint = endpoint.replace(PLACEHOLDER_LON,
                        String.format(Locale.ENGLISH, "%f", selectedLocation.getLatLng().longitude));
                return endpoint;
            }
        } catch (Resources.NotFoundException e) {
            logger.logInfo("WDTWeatherDownloader-constructUrlForCacheRemoval",
                    "No WDT Endpoint in resources!!!");
        }
        return null;
    }

    /**
     * Takes the raw string retrieved from resources and replaces placeholders with
     * actual location info.
     */
    private String fillPlaceholders(String url, LocationItem selectedLocation) {
        // %f with Locale.ENGLISH always gives six decimals and a dot whatever the device locale,
        // e.g. 40.7128 becomes "40.712800". Changing the format changes cache keys.
        return url.replace(PLACEHOLDER_UNITS, UNITS_US)
                .replace(PLACEHOLDER_LAT,
                        String.format(Locale.ENGLISH, "%f", selectedLocation.getLatLng().latitude))
                .replace(PLACEHOLDER_LON,
                        String.format(Locale.ENGLISH, "%f", selectedLocation.getLatLng().longitude));
    }

    /**
     * Downloads the forecast on a background thread.
     *
     * @param url URL to download forecast from.
     */
    private void downloadInBackground(final String url, final int mode) {
        // Starts a new thread on every call, with no cancellation.
        final DownloadCallback callback = this.callback;
        new Thread() {
            @Override
            public void run() {
                try {
                    downloadForecast(url, callback, mode);
                } catch (WeatherException e) {
                    // Errors are delivered on the handler's thread, just like results.
                    post(ResultNotifier.forError(callback, e));
                }
            }
        }.start();
    }

    /**
     * Whether or not network connection is available.
     *
     * @return Whether or not network connection is available.
     */
    private boolean isNetworkAvailable() {
        // Defaults to true when there is no ConnectivityManager, so the request is still
        // attempted.
        boolean available = true;
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            available = networkInfo != null && networkInfo.isAvailable();
        }
        return available;
    }

    /**
     * Downloads and parses the forecast from URL provided. This method is meant to run
     * in the background, not on main thread.
     * <p>
     * Any server errors are propagated as WeatherException. They identify anything that didn't
     * return with HTTP code 2xx.
     *
     * @param url      URL of the forecast.
     * @param callback A callback to notify of the result.
     * @param mode     Whether to use a cache or not.
     * @throws WeatherException When the forecast cannot be retrieved.
     */

    private void downloadForecast(String url, DownloadCallback callback, final int mode) throws WeatherException {

        // forecast and cachedAt go into any later WeatherException, so callers can fall back to
        // cached data.
        Forecast forecast = null;
        boolean fetch = false;
        long cachedAt = 0;

        try {
            // Mode 1 always fetches from the network and bypasses the cache
            if (mode == 1) {
                fetch = true;
            } else {
                cachedAt = cache.getCachedAt(url);
                // The cached copy is parsed even when stale so it can serve as the fallback.
                forecast = parseCached(url);
                // Refetch when nothing is cached (0) or the entry is older than an hour. An entry
                // cached at t stays fresh until t + 3,600,000.
                if (cachedAt == 0 || (cachedAt + CACHE_MAX_AGE_MS) < System.currentTimeMillis()) {
                    fetch = true;
                }
            }

            if (fetch) {
                if (!isNetworkAvailable()) {
                    throw new WeatherException("Network connection not available", forecast, cachedAt);
                }
                URL forecastUrl = new URL(url);
                InputStream input = null;
                HttpURLConnection conn = (HttpURLConnection) forecastUrl.openConnection();
                try {
                    int code = conn.getResponseCode();
                    // Only 2xx statuses are accepted. Any other status throws, carrying the cached
                    // fallback.
                    if (code >= 200 && code < 300) {
                        input = conn.getInputStream();
                    } else {
                        throw new WeatherException("Invalid response from server. Status:" + code, forecast, cachedAt);
                    }
                    if (input != null) {
                        // Mode 1 parses the response directly and never touches the cache. Other
                        // modes write to the cache and reparse from it, so the returned forecast
                        // is what was cached.
                        if (mode == 1) {
                            forecast = ForecastParser.parse(input);
                        } else {
                            cache.write(url, input);
                            forecast = parseCached(url);
                        }
                    } else {
                        forecast = null;
                    }
                } finally {
                    if (input != null) {
                        input.close();
                    }
                    // Runs even when the status check throws, so the connection is always
                    // released.
                    conn.disconnect();
                }
            }
            if (forecast != null && TextUtils.isEmpty(forecast.getUnits())) {
                post(ResultNotifier.forError(callback, new WeatherException("No data for location query!", null, 0)));
            } else {
                post(ResultNotifier.forResult(callback, forecast));
            }
        } catch (IOException e) {
            // I/O failures from the network or the cache are rethrown as WeatherException together
            // with whatever was read from the cache.
            logger.logInfo("WDTWeatherDownloader-downloadForecast", "Could not retrieve forecast from network" + e.getMessage());
            throw new WeatherException(e.getMessage(), forecast, cachedAt);
        }
    }

    /**
     * Parses the cached copy of url and closes its stream.
     */
    private Forecast parseCached(String url) throws IOException {
        InputStream is = cache.open(url);
        try {
            return ForecastParser.parse(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Is the given location (given by latitude, longitude coordinates) within
     * accepted cache radius from the selected location?
     *
     * @param lat  Latitude to check.
     * @param lon  Longitude to check.
     * @param item Item that hold the selected location.
     * @return Whether or not given location is within accepted radius.
     */
    private boolean isWithinRadius(double lat, double lon, LocationItem item) {
        // The provider names are only labels. distanceTo returns meters.
        Location lastKnown = new Location(("location1"));
        lastKnown.setLatitude(lat);
        lastKnown.setLongitude(lon);
        Location selectedLocation = new Location("location2");
        selectedLocation.setLatitude(item.getLatLng().latitude);
        selectedLocation.setLongitude(item.getLatLng().longitude);
        float distance = lastKnown.distanceTo(selectedLocation);
        return distance <= CACHE_RADIUS_METERS;
    }

    private static class ResultNotifier implements Runnable {

        private final DownloadCallback notifyCallback;
        private final WeatherException error;
        private final Forecast data;

        public ResultNotifier(Forecast result, DownloadCallback callback, WeatherException exception) {
            this.data = result;
            this.notifyCallback = callback;
            this.error = exception;
        }

        public static Runnable forResult(DownloadCallback callback, Forecast result) {
            return new ResultNotifier(result, callback, null);
        }

        @Override
        public void run() {
            if (notifyCallback == null) {
                return;
            }
            // A null forecast is reported through onError, so onSuccess never receives null.
            if (error != null || data == null) {
                this.notifyCallback.onError(error);
            } else {
                this.notifyCallback.onSuccess(data);
            }
        }

        public static Runnable forError(DownloadCallback callback, WeatherException exception) {
            return new ResultNotifier(null, callback, exception);
        }
    }

}
