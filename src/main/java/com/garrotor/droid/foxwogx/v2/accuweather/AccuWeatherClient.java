/*
 * Fetches current weather and city-search results over HTTP on worker threads and hands each
 * outcome back through a Handler as a single callback. loadWeather picks a request URL from the
 * saved preferences and loadCities builds one from a search query. Each then starts a thread that
 * runs fetchWeather or fetchCities: check connectivity, require a 2xx status, and parse the body
 * with the shared WeatherXmlParser. Success is posted as a CallbackTask carrying the parsed
 * result. Any exception is caught in the thread and posted as an error CallbackTask instead.
 */
package com.garrotor.droid.foxwogx.v2.accuweather;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;

import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AccuWeatherBlock;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.VerveApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class AccuWeatherClient {

    /**
     * The geo template takes latitude and longitude as %f plus a %d units mode, and the city
     * template takes an already URL-encoded %s. The city-find template takes only the encoded
     * query.
     */
    private static final String WEATHER_BY_GEO_URL = "http://vervemobileweb.accu-weather.com/widget/vervemobileweb/weather-data.asp?slat=%f&slon=%f&metric=%d";
    private static final String WEATHER_BY_CITY_URL = "http://vervemobileweb.accu-weather.com/widget/vervemobileweb/weather-data.asp?location=%s&metric=%d";
    private static final String CITY_FIND_URL = "http://vervemobileweb.accu-weather.com/widget/vervemobileweb/city-find.asp?location=%s";

    /**
     * Callback task class.
     */
    private static class CallbackTask implements Runnable {
        /**
         * An instance carries either a weather result or a location result, never both, because
         * each constructor nulls the other pair; run picks the branch by which listener is
         * non-null.
         */
        private WeatherData data = null;
        private WeatherListener weatherListener;

        private List<CityLocation> locations;
        private LocationSearchListener locationListener;

        private Exception error;

        public CallbackTask(WeatherData data, WeatherListener weatherListener, Exception error) {
            this.data = data;
            this.weatherListener = weatherListener;
            this.locations = null;
            this.locationListener = null;
            this.error = error;
        }

        public static Runnable forWeather(WeatherData data, WeatherListener listener) {
            return new CallbackTask(data, listener, null);
        }

        @Override
        public void run() {
            // The weather listener is checked first. A null result counts as an error even with no
            // exception, so forWeather(null, l) ends in onWeatherError(null), which is what
            // happens when the response stream was null.
            if (weatherListener != null) {
                if (error != null || data == null) {
                    weatherListener.onWeatherError(error);
                } else {
                    weatherListener.onWeatherLoaded(data);
                }
            } else if (locationListener != null) {
                if (error != null || locations == null) {
                    locationListener.onLocationError(error);
                } else {
                    locationListener.onLocationsFound(locations);
                }
            }
        }

        public static Runnable forLocations(List<CityLocation> locations, LocationSearchListener listener) {
            return new CallbackTask(locations, listener, null);
        }

        public static Runnable forWeatherError(WeatherListener listener, Exception error) {
            return new CallbackTask(null, listener, error);
        }

        public static Runnable forLocationError(LocationSearchListener listener, Exception error) {
            return new CallbackTask(null, listener, error);
        }

        public CallbackTask(List<CityLocation> locations, LocationSearchListener locationListener, Exception error) {
            this.data = null;
            this.weatherListener = null;
            this.locations = locations;
            this.locationListener = locationListener;
            this.error = error;
        }
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the client, so the client must
     * be created on a thread with a Looper, and every callback runs on that thread rather than on
     * the worker thread.
     */
    private Handler handler = new Handler();
    private WeatherXmlParser parser = new WeatherXmlParser();

    /**
     * Looked up once per client from the application context rather than an activity context; it
     * may be null, which isNetworkAvailable allows for.
     */
    private final ConnectivityManager connectivityManager = (ConnectivityManager) VerveApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Fetch city list from network
     * @param url - request url
     * @param listener - location search listener.
     * @throws java.io.IOException
     */
    private void fetchCities(String url, LocationSearchListener listener) throws IOException {
        HttpURLConnection conn = null;
        InputStream is = null;
        List<CityLocation> locations = null;
        try {
            if (!isNetworkAvailable()) {
                throw new IOException("Network connection not available.");
            }
            conn = (HttpURLConnection) (new URL(url)).openConnection();
            int status = conn.getResponseCode();

            // Only 2xx is accepted: a 304 or 404, for example, throws here, and the worker thread
            // in loadCities turns that into onLocationError.
            if (status < 200 || status >= 300) {
                throw new IOException("Invalid reponse from server. Status:" + status);
            }

            is = conn.getInputStream();
            // A null stream leaves locations null, which CallbackTask reports as
            // onLocationError(null) instead of a success.
            if (is != null) {
                locations = parser.parseLocations(is);
            }

        } catch (IOException e) {
            // Logged and rethrown so the caller's catch posts the error callback; non-IO
            // exceptions skip this log but are still caught by the thread.
            VerveLogger.warn("Could not retrieve weather cities from network.", e);
            throw e;
        } finally {
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Reached only when no exception escaped, after the finally block has closed the stream,
        // so each request produces exactly one callback: this one or the error posted by the
        // caller.
        post(CallbackTask.forLocations(locations, listener));
    }

    /**
     * Post runnable to callback handler
     * @param runnable - runnable task.
     */
    protected void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Will check whether we are able to connect to the network
     * @return Whether or not we can connect to the network
     */
    private boolean isNetworkAvailable() {
        // With no manager, the request is attempted anyway, and any resulting failure is reported
        // through the error path.
        if (connectivityManager == null) {
            return true;
        }

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        return activeNetwork != null && activeNetwork.isAvailable();
    }

    /**
     * Build REST URL from location coordinates.
     * @param location location data
     * @return request URL string
     */
    private String buildGeoUrl(Location location) {
        // Locale.ENGLISH keeps '.' as the decimal separator in %f, which prints six places, e.g.
        // latitude 51.5 becomes "51.500000".
        return  String.format(Locale.ENGLISH, WEATHER_BY_GEO_URL, location.getLatitude(), location.getLongitude(), AppPreferences.getInstance().getAccuUnitsMode());
    }

    /**
     * Build REST URL from query string
     * @param query query string
     * @return request URL string
     */
    private  String buildCityUrl(final String query) {
        // Uri.encode escapes the query for the URL, e.g. "New York" becomes "New%20York".
        return String.format(Locale.US, WEATHER_BY_CITY_URL, Uri.encode(query), AppPreferences.getInstance().getAccuUnitsMode());
    }

    /**
     * Load weather data according to current preference values.
     * @param weatherListener listener.
     */
    public void loadWeather(AccuWeatherBlock defaultBlock, final WeatherListener weatherListener) {
        String url;
        // Sources are tried in order: a location saved from the search screen, then device
        // coordinates in mode 0, then a postal code in mode 1, and finally the default block's
        // location.
        if (AppPreferences.getInstance().getAccuLocation() != null) {
            url =  buildCityUrl(AppPreferences.getInstance().getAccuLocation().getLocationId());
        } else if (AppPreferences.getInstance().getLocationMode() == 0 && VerveApplication.getInstance().refreshLocation() != null) {
            url = buildGeoUrl(VerveApplication.getInstance().refreshLocation());
        } else if (AppPreferences.getInstance().getLocationMode() == 1
                && AppPreferences.getInstance().getPostalCode().length() > 0
                && !AppPreferences.getInstance().getPostalCode().equals("0")) {
            url = buildCityUrl(AppPreferences.getInstance().getPostalCode());
        } else {
            url = buildCityUrl(defaultBlock.getLocation());
        }
        VerveLogger.log("Loading weather data from: " + url);
        final String requestUrl = url;
        // The network call must not run on the calling thread. Catching Exception here also turns
        // parser runtime failures into onWeatherError.
        new Thread() {
            @Override
            public void run() {
                try {
                    fetchWeather(requestUrl, weatherListener);
                } catch (Exception e) {
                    post(CallbackTask.forWeatherError(weatherListener, e));
                }
            }
        }.start();
    }

    public void loadCities(String query, final LocationSearchListener locationSearchListener) {

        final String url = String.format(CITY_FIND_URL, Uri.encode(query));
        VerveLogger.log("Loading weather cities from: " + url);
        // async fetch by name
        new Thread() {
            @Override
            public void run() {
                try {
                    // Any exception from fetchCities, checked or not, becomes onLocationError on
                    // the handler's thread.
                    fetchCities(url, locationSearchListener);
                } catch (Exception e) {
                    post(CallbackTask.forLocationError(locationSearchListener, e));
                }
            }
        }.start();
    }

    /**
     * Fetch weather data from network
     * @param url - request url
     * @param listener - weather listener.
     * @throws java.io.IOException
     */
    private void fetchWeather(String url, WeatherListener listener) throws IOException {
        HttpURLConnection conn = null;
        InputStream is = null;

        WeatherData result = null;

        try {
            if (!isNetworkAvailable()) {
                throw new IOException("Network connection not available.");
            }
            conn = (HttpURLConnection) (new URL(url)).openConnection();
            int status = conn.getResponseCode();

            if (status < 200 || status >= 300) {
                throw new IOException("Invalid reponse from server. Status:" + status);
            }

            is = conn.getInputStream();
            // As in fetchCities, a null stream leaves result null, which is delivered as
            // onWeatherError(null).
            if (is != null) {
                result = parser.parseWeatherReport(is);
            }
        } catch (IOException e) {
            VerveLogger.warn("Could not retrieve weather data from network.", e);
            throw e;
        } finally {
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        post(CallbackTask.forWeather(result, listener));
    }
}
