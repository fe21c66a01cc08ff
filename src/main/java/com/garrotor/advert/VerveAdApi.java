package com.garrotor.advert;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import com.garrotor.advert.internal.ConnectionHelper;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.internal.RequestBuilder;
import com.garrotor.advert.location.LocationProvider;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Sends ad requests and tracking beacons through {@link AdFetchTask} and {@link AdRequestTask}.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class VerveAdApi {
    private ConnectionHelper.ConnectionParams connectionParams = new ConnectionHelper.ConnectionParams();
    private final Context context;
    private String baseAdUrl;
    private final AtomicLong requestCounter = new AtomicLong();
    private Location userLocation;
    private final List<PendingRequest> pendingRequests = new LinkedList<PendingRequest>();

    public VerveAdApi(Context context) {
        this.context = context;
        // The counter is seeded with the current time so request ids from a new instance do not
        // restart at 1. incrementAndGet keeps each id unique within this instance, and ad, inline
        // and tracking requests share it.
        this.requestCounter.set(System.currentTimeMillis());
    }

    private void executeRequest(AdRequest request, AdListener listener) {
        PendingListener pendingListener = new PendingListener(request, listener);
        AdFetchTask adFetchTask = new AdFetchTask(baseAdUrl, null, pendingListener, context);
        adFetchTask.setConnectionParams(connectionParams);

        // The entry is registered before execution so cancelRequest can find the task at once.
        pendingRequests.add(new PendingRequest(request, adFetchTask));

        try {
            adFetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        } catch (Throwable t) {
            // A failure to start the task, such as a rejection by the executor, goes straight to
            // the caller's listener as NETWORK_ERROR, bypassing PendingListener.
            removePendingRequest(request);
            listener.onAdError(new AdError(AdError.Error.NETWORK_ERROR, t));
        }
    }

    private void removePendingRequest(AdRequest request) {
        for (PendingRequest pr : pendingRequests) {
            // Entries are matched by identity, not equals(). The loop breaks right after remove(),
            // because continuing to iterate the LinkedList after a removal would throw
            // ConcurrentModificationException.
            if (pr.request == request) {
                pendingRequests.remove(pr);
                break;
            }
        }
    }


    /////
    // -   E X T E R N A L   I N T E R F A C E
    /////


    /**
     * Gets the Url string to be used for ad requests.
     *
     * @return the request url given to the API
     */
    public String getBaseAdUrl() {
        return baseAdUrl;
    }

    /**
     * Gets the connection params to be used by the API.
     *
     * @return the connection params
     * @see com.garrotor.advert.internal.ConnectionHelper.ConnectionParams
     */
    public ConnectionHelper.ConnectionParams getConnectionParams() {
        return connectionParams;
    }

    /**
     * Builds the query string of the ad request URL for an inline ad.
     *
     * @param request the request for which parameters should be built
     * @return the query component of the URL for this particular request
     * @throws Exception thrown on illegal parameters/encoding errors
     */
    public String getInlineAdUriQuery(AdRequest request) throws Exception {
        // prepare the request
        new RequestBuilder().prepare(request, context);

        // ensure that we use up-to-date location data
        if (!ensureLocation(request)) {
            // The last known device location is used only when neither the request nor setLocation
            // supplied one.
            Location lastLocation = LocationProvider.getLocation(context);
            if (lastLocation != null) request.setLocation(lastLocation);
        }

        request.setInline(true);
        ensureConnectionParams();

        return request.openConnection(baseAdUrl, String.valueOf(requestCounter.incrementAndGet()),
                connectionParams, context).getURL().getQuery();
    }

    public Location getLocation() {
        return LocationProvider.getLocation(context);
    }

    public boolean isTablet() {
        return DeviceUtils.isTablet(context);
    }

    /**
     * Sends a tracking beacon for a banner (not interstitial) ad of a particular size.
     *
     * @param serverResponseContent tracking url to send
     * @param request               The {@link AdRequest} for which to take the parameters
     * @param adSize                ad size which should be placed in the parameters
     */
    public void sendTrackingBeacon(String serverResponseContent, AdRequest request, AdSize adSize) {
        request.setAdSize(adSize);
        request.setInterstitial(false);
        sendTrackingUrl(serverResponseContent, request);
    }

    /**
     * Sets the base url for the server communication.
     *
     * @param adUrl the url used by the server
     */
    public void setBaseAdUrl(String adUrl) {
        baseAdUrl = adUrl;
    }

    /**
     * Sets the connection params used by the server communication.
     *
     * @param params the connection params for connecting to the server
     * @see com.garrotor.advert.internal.ConnectionHelper.ConnectionParams
     */
    public void setConnectionParams(ConnectionHelper.ConnectionParams params) {
        connectionParams = params;
    }

    /**
     * Sets the user's location
     *
     * @param location the user's location
     */
    public void setLocation(Location location) {
        userLocation = DeviceUtils.getPrecisedLocation(location);
    }

    private boolean checkSdkInitialized() {
        boolean isOk = false;
        try {
            VerveAdSDK.instance();
            isOk = true;
        } catch (Exception e) {
            DeviceUtils.showIntegrationErrorNotification(context);
            // report the integration error after a delay
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    String message = String.format(context.getString(R.string.other_integration_error_text),
                            context.getString(R.string.other_getting_started_link));
                    throw new IllegalStateException(message);
                }
            }, 2000);
        }
        return isOk;
    }


    /**
     * Sends a tracking beacon for an interstitial ad.
     *
     * @param serverResponseContent tracking url to send
     * @param request               The {@link AdRequest} for which to take the parameters
     * @param adSize                ad size which should be placed in the parameters
     */
    public void sendTrackingBeacon(String serverResponseContent, AdRequest request, FullscreenAdSize adSize) {
        request.setFullscreenAdSize(adSize);
        request.setInterstitial(true);
        sendTrackingUrl(serverResponseContent, request);
    }

    /**
     * Fetches the advertisement using the base ad url.
     *
     * @param adRequest the request which specifies the newly expected ad
     * @param receiver  the listener which should receive the notifications
     */
    void requestAd(AdRequest adRequest, AdListener receiver) {
        // When the SDK is not initialized, the listener gets no callback at all.
        if (!checkSdkInitialized()) return;

        // ensure the connection params of the http call are set
        ensureConnectionParams();

        if (!ensureLocation(adRequest)) {
            Location lastLocation = LocationProvider.getLocation(context);
            if (lastLocation != null) adRequest.setLocation(lastLocation);
        }

        executeRequest(adRequest, receiver);
    }

    // A location already on the request wins, and the stored user location only fills the gap. The
    // method returns whether the request now has any location.
    private boolean ensureLocation(AdRequest request) {
        // if we haven't got one set, at least set the provided user location
        if (null == request.getLocation() && userLocation != null) {
            request.setLocation(userLocation);
        }

        return request.getLocation() != null;
    }

    private void executeTracking(String qualifiedTrackingUrl, AdRequest request) {
        AdRequestTask task = new AdRequestTask(qualifiedTrackingUrl, String.valueOf(requestCounter.incrementAndGet()), context);
        task.setConnectionParams(connectionParams);

        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        } catch (Throwable t) {
            // ignored
        }
    }

    private void sendTrackingUrl(String trackingUrl, AdRequest request) {
        ensureConnectionParams();

        // copy the params of the base ad url into the tracking url
        Uri baseUri = Uri.parse(baseAdUrl);
        for (String param : getQueryParameterNames(baseUri)) {
            String paramValue = Uri.encode(baseUri.getQueryParameter(param));

            if (paramValue != null && paramValue.length() > 0) {
                String paramKey = "?" + param + "=";

                // Matching "?name=" or "&name=" rather than "name=" keeps a parameter such as "p"
                // from matching inside "ap=".
                if (trackingUrl.contains(paramKey) || trackingUrl.contains("&" + param + "=")) {
                    // place it in the tracking URL as well
                    trackingUrl = trackingUrl.replaceAll("([?&]" + param + "=)[^?&]*", "$1" + paramValue);
                } else {
                    // append params that exist in the base url and not in tracking url
                    trackingUrl += ((trackingUrl.contains("?") ? "&" : "?") + param + "=" + paramValue);
                }
            }
        }

        // ensure that we use up-to-date location data
        if (!ensureLocation(request)) {
            Location lastLocation = LocationProvider.getLocation(context);
            if (lastLocation != null) request.setLocation(lastLocation);
        }

        executeTracking(trackingUrl, request);
    }

    private void ensureConnectionParams() {
        // The field starts non-null, so this branch runs only after setConnectionParams(null).
        if (connectionParams != null) return;

        connectionParams = new ConnectionHelper.ConnectionParams();

        connectionParams.proxyFlag = 2;
    }

    // This returns the decoded parameter names in first-occurrence order without duplicates. For
    // example, "a=1&b&a=2" gives [a, b]. An opaque URI such as "mailto:x" throws.
    private static Set<String> getQueryParameterNames(Uri uri) {
        if (uri.isOpaque()) {
            throw new UnsupportedOperationException("This isn't a hierarchical URI.");
        }

        String query = uri.getEncodedQuery();
        if (null == query) return Collections.emptySet();

        Set<String> names = new LinkedHashSet<String>();

        int index = 0;
        do {
            int nextAmpersandIndex = query.indexOf('&', index);
            if (nextAmpersandIndex == -1) {
                nextAmpersandIndex = query.length();
            }

            int nextEqualCharIndex = query.indexOf('=', index);
            // An '=' found beyond the next '&' belongs to a later parameter, so a name like "b" in
            // "b&a=2" ends at the '&'.
            if (nextEqualCharIndex > nextAmpersandIndex || nextEqualCharIndex == -1) {
                // No '=' or the '=' is in another parameter.
                nextEqualCharIndex = nextAmpersandIndex;
            }

            String parameter = query.substring(index, nextEqualCharIndex);
            names.add(Uri.decode(parameter));

            index = nextAmpersandIndex + 1;
        } while (index < query.length());

        return Collections.unmodifiableSet(names);
    }

    /**
     * Cancels the given request if it's running, else ignores it.
     *
     * @param request the request to cancel
     */
    void cancelRequest(AdRequest request) {
        for (PendingRequest pending : pendingRequests) {
            if (pending.request == request) {
                // The same remove-then-break rule applies here. A failure to cancel is swallowed,
                // and this method never calls the listener.
                pendingRequests.remove(pending);
                try {
                    pending.task.cancelFetch(true);
                } catch (Exception e) {
                    // ignored
                }
                break;
            }
        }
    }


    ////
    // -   A U X I L I A R Y   C L A S S E S
    ////


    private class PendingListener implements AdListener {
        private final AdRequest request;
        private final AdListener listener;

        PendingListener(AdRequest request, AdListener listener) {
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void onAdPageFinished() {
            // nothing to do here
        }

        @Override
        public void onAdError(AdError adError) {
            // Every terminal callback removes the pending entry so the list does not grow.
            // onAdPageFinished is not forwarded.
            removePendingRequest(request);
            listener.onAdError(adError);
        }

        @Override
        public void onAdLoaded(AdResponse adResponse) {
            removePendingRequest(request);
            listener.onAdLoaded(adResponse);
        }

        @Override
        public void onNoAdReturned(AdResponse adResponse) {
            removePendingRequest(request);
            listener.onNoAdReturned(adResponse);
        }
    }

    private static class PendingRequest {
        public final AdRequest request;
        public final AdFetchTask task;

        PendingRequest(AdRequest request, AdFetchTask task) {
            this.request = request;
            this.task = task;
        }

    }
}
