/*
 * Loads an ad in the background: fetchAds prepares the request, fetchAd opens the HTTP connection
 * and hands it to a ResponseReader, and the reader's callback stores the parsed AdResponse or an
 * AdError in this task's fields. deliverResult then reports exactly one outcome to the listener.
 * The open connection is shared with the cancel paths under the task's own lock, so onCancelled
 * and cancelFetch can close it while a read is running. When network statistics are enabled in the
 * SDK config, a RequestMetrics tracker times the request and is recorded after delivery. Request
 * and network ids from response headers are copied onto errors and zero-length responses.
 */
package com.garrotor.advert;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.garrotor.advert.collect.StatisticsManager;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.internal.ConnectionHelper;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.internal.RequestBuilder;
import com.garrotor.advert.internal.ResponseReader;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

class AdFetchTask extends AsyncTask<AdRequest, Integer, AdResponse> {

    /**
     * Held weakly so a pending task does not keep the Context alive; fetchAd throws if it has
     * already been cleared.
     */
    private final WeakReference<Context> contextRef;
    private final String url;
    private final String slot;
    private final AdListener listener;
    /**
     * Set in onCancelled and read in deliverResult, which then says nothing to the listener.
     */
    private volatile boolean cancelled = false;
    /**
     * The connection in use, written and read under the task's lock so the cancel paths and
     * fetchAd see the same object.
     */
    private volatile HttpURLConnection connection = null;
    /**
     * Filled by fetchAds or by ResponseCallback; deliverResult checks adError first and only then
     * uses adResponse.
     */
    private AdError adError;
    private AdResponse adResponse;
    private ConnectionHelper.ConnectionParams connectionParams;
    /**
     * Stays null unless network statistics are enabled; when set, it is timed in fetchAd and
     * recorded in deliverResult.
     */
    private RequestMetrics tracker = null;

    AdFetchTask(String url, @Nullable String slot, AdListener listener, Context context) {
        this.url = url;
        this.slot = slot;
        this.listener = listener;
        this.contextRef = new WeakReference<>(context);
        connectionParams = new ConnectionHelper.ConnectionParams();
        // The value 2 is applied here and again in setConnectionParams, so any params object this
        // task uses carries it.
        connectionParams.proxyFlag = 2;
    }

    @Override
    protected AdResponse doInBackground(AdRequest... requests) {
        return fetchAds(requests);
    }

    @Override
    protected void onCancelled() {
        synchronized(this) {
            cancelled = true;
            if(null != connection) {
                // Closes the response stream, then disconnects; failures of either step are only
                // logged, and the field is cleared regardless.
                try {
                    if(null != connection.getInputStream()) {
                        connection.getInputStream().close();
                    }
                } catch(Exception e) {
                    AdLog.logVerbose("GetAdsTask-onCancelled: " + e.getMessage());
                } finally {
                    try {
                        connection.disconnect();
                    } catch(Exception e2) {
                        AdLog.logVerbose("GetAdsTask-onCancelled, disconnect: " + e2.getMessage());
                    }
                }
                connection = null;
            }
        }

        super.onCancelled();
    }

    @Override
    protected void onPostExecute(AdResponse result) {
        deliverResult(result);
    }

    synchronized void setConnectionParams(ConnectionHelper.ConnectionParams params) {
        connectionParams = params;
        connectionParams.proxyFlag = 2;
    }

    protected AdResponse fetchAds(AdRequest... requests) {
        // Only the first request is used; callers must pass at least one, or this throws
        // ArrayIndexOutOfBoundsException.
        AdRequest request = requests[0];
        Context ctx = contextRef.get();
        if(null != ctx) {
            // Preparation and the debug-only warning are skipped when the Context is gone; fetchAd
            // rechecks it and fails.
            new RequestBuilder().prepare(request, ctx);
            if(DeviceUtils.isDebuggable(ctx)) {
                boolean adIdEnabled = DeviceInfoFetcher.loadAdInfo(ctx).latEnabled;
                if(adIdEnabled) {
                    AdLog.logWarning(ctx.getResources().getString(R.string.warning_lat_enabled));
                }
            }
        }
        AdResponse response = null;
        // A caught exception replaces any AdError the callback already stored: IOException becomes
        // NETWORK_ERROR and everything else BAD_RESPONSE. For example, onRequestError stores
        // CANCELED, fetchAd rethrows its exception, and the catch below overwrites it.
        try {
            response = fetchAd(request);
        } catch(IOException e) {
            adError = new AdError(AdError.Error.NETWORK_ERROR, e);
        } catch(XmlPullParserException e) {
            adError = new AdError(AdError.Error.BAD_RESPONSE, e);
        } catch(Exception e) {
            adError = new AdError(AdError.Error.BAD_RESPONSE, e);
        }

        // Header ids are attached to the error under the lock; if onCancelled already cleared
        // connection, applyTrackParams just returns.
        if(null != adError) {
            synchronized(this) {
                applyTrackParams(connection, adError);
            }
        }
        return response;
    }

    void cancelFetch(boolean interrupt) {
        // Disconnecting after cancel closes the connection so the worker's ongoing request can end
        // early.
        cancel(interrupt);
        synchronized(this) {
            if(null != connection) { connection.disconnect(); }
        }
    }

    private AdResponse fetchAd(AdRequest request) throws Exception {
        RequestMetrics.NetworkType networkType;
        HttpURLConnection urlConnection;
        // The connection is opened under the lock so a concurrent cancel finds it in the field; a
        // cleared Context throws a plain Exception, which fetchAds reports as BAD_RESPONSE.
        synchronized(this) {
            Context c = contextRef.get();
            if(c == null) { throw new Exception(); }
            networkType = RequestMetrics.detectNetworkType(c);
            urlConnection = connection = request.openConnection(url, slot, connectionParams, c);
        }
        ResponseCallback callback = new ResponseCallback();
        ResponseReader reader = new ResponseReader(callback, urlConnection);
        try {
            // The tracker is built only when the statistics interval is positive and the network
            // statistics group is enabled. Any failure while reading settings is ignored and
            // leaves tracker null. The scheme is https when url starts with https, otherwise http.
            AdConfig settings = VerveAdSDK.or8sd(contextRef.get());
            if(settings.getNetworkStatisticsConfig().getInterval() > 0L) {
                if(settings.getSuppDataConfig().networkStatisticsGroup.isEnabled()) {
                    String scheme = "http";
                    if(url.startsWith("https")) { scheme = "https"; }
                    tracker = new RequestMetrics(scheme, RequestMetrics.RequestType.ADCEL_DISPLAY,
                            networkType == null ? RequestMetrics.NetworkType.UNKNOWN : networkType);
                }
            }
        } catch(Exception e) {
        }
        // The callback's results are read right after execute returns.
        reader.execute();
        if(null != tracker) {
            try {
                tracker.markEnded();
            } catch(Exception e) {
            }
        }
        // A stored callback error is rethrown so fetchAds maps it to an AdError; otherwise the
        // adResponse field set in onResponse is returned.
        Exception error = callback.getError();
        if(null != error) {
            throw error;
        }
        return adResponse;
    }

    protected void deliverResult(AdResponse result) {
        // The outcome comes from the adError and adResponse fields, not from result. An error wins
        // over any response, and an empty response goes to onNoAdReturned.
        super.onPostExecute(result);
        if(!cancelled) {
            if(null != adError) {
                listener.onAdError(adError);
            } else if(adResponse.isEmpty()) {
                listener.onNoAdReturned(adResponse);
            } else {
                listener.onAdLoaded(adResponse);
            }
            Context ctx = contextRef.get();
            // Statistics are recorded only when both the tracker and the Context remain; recording
            // failures are ignored.
            if((null != tracker) && (null != ctx)) {
                try {
                    StatisticsManager.recordRequest(ctx, tracker);
                } catch(Exception e) {
                }
            }
        }
    }

    /**
     * Copies the request id header into key r and the network id header into key adnet, skipping
     * missing or empty values. The sink is called only if at least one value was found. For
     * example, with only x-vrv-network-id: 7 present, the sink gets {adnet=7}.
     */
    private void applyTrackParams(URLConnection urlConnection, AdTrackingSink sink) {
        if(null == urlConnection || null == sink) { return; }
        String reqId = null;
        String adnet = null;
        try {
            reqId = ConnectionHelper.getHeader(urlConnection, "x-vrv-request-id");
        } catch(Exception e) {
        }
        try {
            adnet = ConnectionHelper.getHeader(urlConnection, "x-vrv-network-id");
        } catch(Exception e) {
        }

        Map<String, String> params = new HashMap<String, String>();
        if(!TextUtils.isEmpty(reqId)) {
            params.put("r", reqId);
        }

        if(!TextUtils.isEmpty(adnet)) {
            params.put("adnet", adnet);
        }
        if(!params.isEmpty()) {
            sink.setAdTrackParams(params);
        }
    }

    /**
     * Routes the reader's outcomes into the outer task's adError and adResponse fields, and keeps
     * the exception that fetchAd rethrows.
     */
    private class ResponseCallback implements ResponseReader.ResponseListener {
        private Exception error;

        @Override
        public void onRequestError(Exception e) {
            error = e;
            adError = new AdError(AdError.Error.CANCELED, e);
        }

        @Override
        public void onResponseFailure(URLConnection urlConnection, Exception e) {
            error = e;
            // The failure's exception is kept only in error; the AdError gets no cause, but
            // headers from the failed response are attached.
            adError = new AdError(AdError.Error.BAD_RESPONSE, null);
            synchronized(AdFetchTask.this) {
                applyTrackParams(connection, adError);
            }
        }

        @Override
        public void onInvalidResponse(URLConnection urlConnection, Exception e) {
            error = e;
            adError = new AdError(AdError.Error.INVALID_REQUEST, null);
        }

        @Override
        public void onResponse(URLConnection urlConnection) {
            // A fresh AdResponse is stored before parsing, so a text/plain reply or a parse
            // failure still leaves adResponse non-null. The content type must equal text/plain
            // exactly, so a value with a charset parameter is still parsed. A parse error becomes
            // the rethrown error, and a zero content length copies the tracking headers onto the
            // response.
            adResponse = new AdResponse();
            String contentType = urlConnection.getContentType();
            boolean textPlain = contentType != null && contentType.equals("text/plain");
            if(!textPlain) {
                try {
                    adResponse.parse(urlConnection);
                    if(urlConnection.getContentLength() == 0) {
                        synchronized(AdFetchTask.this) {
                            applyTrackParams(connection, adResponse);
                        }
                    }
                } catch(Exception e) {
                    error = e;
                }
            }
        }

        public Exception getError() {
            return error;
        }
    }
}
