/*
 * Fetches a VAST video ad on an AsyncTask background thread and hands the result to a listener on
 * the main thread. doInBackground runs fetchAd, which prepares the request from device info and
 * the SDK config, picks supported media types by network type, applies the overrides, then calls
 * followVastChain. followVastChain parses each response and calls itself on every wrapper's ad tag
 * URL until it reaches an inline ad or runs out of wrapper depth. The returned AdConfig carries a
 * mode (0 once a compatible media file is found, 1 on failure), a position and a tag, and fetchAd
 * may still reject the ad through isAdRejected before onPostExecute delivers it once through
 * deliverResult.
 */
package com.garrotor.advert.vast;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.AdConfig;
import com.garrotor.advert.AdLog;
import com.garrotor.advert.AdResponseListener;
import com.garrotor.advert.DeviceInfoFetcher;
import com.garrotor.advert.R;
import com.garrotor.advert.RequestMetrics;
import com.garrotor.advert.VideoConnectionFactory;
import com.garrotor.advert.config.VastWrapperConfig;
import com.garrotor.advert.config.VideoBitrateConfig;
import com.garrotor.advert.config.VideoMediaConfig;
import com.garrotor.advert.config.VideoPlayerConfig;
import com.garrotor.advert.internal.ConnectionHelper;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.internal.RequestBuilder;
import com.garrotor.advert.collect.StatisticsManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.List;

class VastFetchTask extends AsyncTask<VideoAdRequest, Void, AdConfig> {

    /**
     * Per-request values that beat the SDK config; a null Boolean leaves the configured value in
     * place, and url is passed to VideoConnectionFactory.openConnection with the request.
     */
    static class Overrides {
        String url;

        Boolean autoPlayOverride;
        Boolean audioOnStartOverride;
    }

    /**
     * Held weakly so the task does not keep the Context alive; most uses check for null and skip
     * device-dependent steps once it has been collected.
     */
    private final WeakReference<Context> contextRef;
    private Overrides overrides;
    private AdResponseListener listener;
    /**
     * Wrapper depth budget, replaced by the configured wrapper limit in fetchAd before the chain
     * starts; followVastChain also compares retry against it, so retry < maxRetries means at least
     * one wrapper has been followed.
     */
    private int maxRetries = 5;

    VastFetchTask(@NonNull Context context, @NonNull Overrides overrides, @NonNull AdResponseListener listener) {
        contextRef = new WeakReference<>(context);

        this.overrides = overrides;
        this.listener = listener;
    }

    /**
     * Only params[0] is used; the same request object is changed in place (mimes, auto-play,
     * audio) before it is sent.
     */
    protected AdConfig fetchAd(VideoAdRequest... params) {
        final VideoAdRequest request = params[0];

        Context context = contextRef.get();

        // Without a Context, request preparation, the debuggable limit-ad-tracking warning and
        // media type selection are all skipped, so the request goes out with no added mimes.
        if (context != null) {
            new RequestBuilder().prepare(request, context);
            boolean isDebuggable = DeviceUtils.isDebuggable(context);

            if (isDebuggable && DeviceInfoFetcher.loadAdInfo(context).latEnabled) {
                AdLog.logWarning(context.getResources().getString(R.string.warning_lat_enabled));
            }
        }

        com.garrotor.advert.config.AdConfig sdkAdConfig = SdkLoader.loadConfig();

        VideoPlayerConfig videoPlayerConfig = sdkAdConfig.getVideoPlayerConfig();
        VastWrapperConfig vastWrapperConfig = sdkAdConfig.getVastParsingConfig();
        VideoMediaConfig wifiConfig = sdkAdConfig.getVideoWifiConfig();
        VideoBitrateConfig mobileConfig = sdkAdConfig.getVideoCellularConfig();

        maxRetries = vastWrapperConfig.getWrapperLimit();

        int networkTypeCode = -1;
        boolean isAutoPlay = videoPlayerConfig.isAutoPlay();
        boolean isAudioOnStart = videoPlayerConfig.isAudioOnStart();
        List<String> requiredInlineElements = vastWrapperConfig.getRequiredInlineElements();
        List<String> requiredWrapperElements = vastWrapperConfig.getRequiredWrapperElements();

        List<String> mediaTypes = null;
        if (context != null) {
            networkTypeCode = DeviceUtils.getNetworkTypeCode(context);

            // Code 1 takes the wifi config's media types, while 2 and the -1 fallback take the
            // cellular config's types.
            switch (networkTypeCode) {
                case 1:
                    mediaTypes = wifiConfig.getSupportedMediaTypes();
                    break;

                case 2:
                    mediaTypes = mobileConfig.getSupportedMediaTypes();
                    break;

                case -1:
                    mediaTypes = mobileConfig.getSupportedMediaTypes();
                    break;

                default:
                    // Other network types add no media types
                    break;
            }
        }

        // Each non-empty type string becomes an integer mime code on the request; isAdRejected
        // later compares media files against exactly these codes.
        if (mediaTypes != null && !mediaTypes.isEmpty()) {
            for (String mediaType : mediaTypes) {
                if (!TextUtils.isEmpty(mediaType)) {
                    request.addVideoMime(VastParsers.MimeTypes.parseMimeType(mediaType));
                }
            }
        }

        // Overrides win over the config, and the final values go on the request now and, for an
        // accepted ad, on the VideoAd too.
        if (overrides.autoPlayOverride != null) {
            isAutoPlay = overrides.autoPlayOverride;
        }

        if (overrides.audioOnStartOverride != null) {
            isAudioOnStart = overrides.audioOnStartOverride;
        }

        request.setAutoPlay(isAutoPlay);
        request.setAudioOnStart(isAudioOnStart);

        AdConfig response = new AdConfig();

        try {
            HttpURLConnection connection = VideoConnectionFactory.openConnection(request, overrides.url,
                    new ConnectionHelper.ConnectionParams(), contextRef.get());
            VastParser parser = new VastParser(requiredInlineElements, requiredWrapperElements);

            // Starts the chain with the full wrapper limit as its depth budget.
            response = followVastChain(connection, parser, response, maxRetries);
            VideoAd videoAd = response.getVideoAd();

            // Only a response already in ad mode is checked; a rejected ad fires tracking code 200
            // and becomes a failure with position 0.
            if (response.getMode() == 0) {
                if (isAdRejected(videoAd, request)) {
                    TrackingUrlFirer.fireAdEvent(videoAd, 200);

                    response.setMode(1);
                    response.setPosition(0);
                } else {
                    videoAd.setAutoPlay(isAutoPlay);
                    videoAd.setAudioOnStart(isAudioOnStart);
                }
            }
        } catch (Throwable e) {
            // Any Throwable from connecting, parsing or the rejection check becomes a mode 1
            // response tagged with its message; the position keeps whatever value it already had.
            String errorMessage = "VastResponse, e: " + e.getMessage();
            response.setMode(1);
            response.setTag(errorMessage);
        }

        return response;
    }

    @Override
    protected AdConfig doInBackground(VideoAdRequest... params) {
        return fetchAd(params);
    }

    @Override
    protected void onPostExecute(@NonNull AdConfig response) {
        deliverResult(response);
    }

    /**
     * Close failures are swallowed so cleanup in finally cannot replace the response already
     * built.
     */
    private void closeStream(@Nullable InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                // Do nothing
            }
        }
    }

    private void disconnectConnection(@Nullable HttpURLConnection connection) {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Request durations are in seconds and multiplied by 1000 to compare with the linear duration;
     * for example, a requested duration of 15 gives 15000, so an ad of 15000 passes and 14999 is
     * rejected. A null or zero limit disables its check.
     */
    @VisibleForTesting
    boolean isAdRejected(@NonNull VideoAd videoAd, @NonNull VideoAdRequest request) {
        long inDuration = videoAd.getLinear().getDuration();

        if (request.getDuration() != null) {
            int duration = request.getDuration() * 1000;
            if (duration > 0 && inDuration != duration) {
                return true;
            }
        }

        boolean result = false;

        // With min 5 and max 30, the accepted range is 5000 to 30000, so 31000 is rejected by the
        // first branch; with only min set, just the lower bound applies.
        int requestMinDuration = request.getMinDuration() != null ? request.getMinDuration() * 1000 : 0;
        int requestMaxDuration = request.getMaxDuration() != null ? request.getMaxDuration() * 1000 : 0;

        // Check if the duration is within the requested limits
        if (requestMinDuration > 0 && requestMaxDuration > 0 && (inDuration > requestMaxDuration
                || inDuration < requestMinDuration)) {
            result = true;
        } else if (requestMinDuration > 0 && inDuration < requestMinDuration) {
            result = true;
        } else if (requestMaxDuration > 0 && inDuration > requestMaxDuration) {
            result = true;
        } else if (videoAd.getLinear().getMediaFiles() != null) {
            List<Integer> videoMimes = request.getVideoMimes();

            // An empty or null mime list skips the media checks, leaving result false.
            if (videoMimes != null && !videoMimes.isEmpty()) {
                // Check if the media type from request is correct
                boolean isMediaTypeCorrect = false;

                for (MediaFile mediaFile : videoAd.getLinear().getMediaFiles()) {
                    // Check if videoFile type is present in input params list
                    int mediaType = VastParsers.MimeTypes.parseMimeType(mediaFile.getMimeType());

                    if (videoMimes.contains(mediaType)) {
                        isMediaTypeCorrect = true;
                        break;
                    }
                }

                // Check if delivery type from request is correct
                boolean isDeliveryCorrect = false;
                for (MediaFile mediaFile : videoAd.getLinear().getMediaFiles()) {
                    // Check if delivery type is correct
                    int delivery = mediaFile.getDelivery();

                    if (delivery == request.getDeliveryType()) {
                        isDeliveryCorrect = true;
                        break;
                    }
                }

                // Rejected unless some file has a requested mime and some file has the requested
                // delivery type; these may be two different files.
                result = !isMediaTypeCorrect || !isDeliveryCorrect;
            }
        }

        SkipOffset skipOffset = videoAd.getLinear().getSkipOffset();
        boolean isSkipOffsetDefined = (skipOffset != null && skipOffset.isValid());

        // isSkip must match whether a valid skip offset exists. A mismatch rejects the ad
        // whatever the earlier checks found. This check never un-rejects.
        if ((request.isSkip() && !isSkipOffsetDefined) || (!request.isSkip() && isSkipOffsetDefined)) {
            result = true;
        }

        return result;
    }

    @VisibleForTesting
    AdConfig followVastChain(HttpURLConnection connection, VastParser parser, AdConfig response, int retry) {
        InputStream is = null;

        // Error code reported to the ad's tracking URLs, -1 for none
        int errorCode = -1;

        RequestMetrics reqMetrics = null;

        try {
            try {
                // The config is loaded again at every chain level; metrics are collected only when
                // the statistics interval is positive and the group is enabled, and any exception
                // here merely turns them off.
                com.garrotor.advert.config.AdConfig sdkAdConfig = SdkLoader.loadConfig();

                if (sdkAdConfig.getNetworkStatisticsConfig().getInterval() > 0
                        && sdkAdConfig.getSuppDataConfig().networkStatisticsGroup.isEnabled()) {

                    // Any protocol starting with "https" counts as https, all others as http.
                    String scheme = connection.getURL().getProtocol().startsWith("https") ? "https" : "http";

                    Context context = contextRef.get();
                    reqMetrics = context != null
                            ? new RequestMetrics(scheme, RequestMetrics.RequestType.ADCEL_VIDEO,
                            RequestMetrics.detectNetworkType(context)) : null;
                }
            } catch (Exception e) {
                // Request metrics are optional
                reqMetrics = null;
            }

            connection.setInstanceFollowRedirects(true);

            int responseCode = connection.getResponseCode();

            // A non-200 status marks failure with position 3, sets no tracking error code and
            // follows no wrapper.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                VastDocument document = parser.parse(is);
                VastElement adElement;

                if (document != null) {
                    // Only the first ad of a document is used; a null document changes nothing and
                    // fires no code.
                    if (!document.getAds().isEmpty()) {
                        // Ad(s) are available in document
                        adElement = document.getAds().get(0);

                        if (adElement.isEnabled()) {
                            // The VideoAd already held by response from earlier wrapper levels is
                            // passed in with this element, and the result replaces it.
                            VideoAd resultVideoAd = VastUtils.buildVideoAd(contextRef.get(), response.getVideoAd(), adElement);

                            response.setVideoAd(resultVideoAd);

                            // A linear without a compatible media file leaves the mode unchanged
                            // and fires no error code.
                            if (resultVideoAd.getLinear() != null) {
                                if (resultVideoAd.getMediaFile() != null) {
                                    // A mediaFile compatible with current device exists -> AD mode
                                    response.setMode(0);
                                }
                            } else if (adElement.isWrapper()) {
                                // With a limit of 5, levels with retry 5 down to 1 each follow one
                                // wrapper; a sixth wrapper, met at retry 0, fires code 302
                                // instead.
                                if (retry > 0) {
                                    // Retry for Wrapper
                                    closeStream(is);
                                    // Closing and nulling here keeps this level's finally from
                                    // touching them again; the recursive call owns
                                    // wrapperConnection and closes it in its own finally.
                                    disconnectConnection(connection);
                                    is = null;
                                    connection = null;

                                    // Follow redirection
                                    HttpURLConnection wrapperConnection = ConnectionHelper.openConnection(
                                            ((VastWrapper) adElement).getAdTagUrl(),
                                            new ConnectionHelper.ConnectionParams());

                                    --retry;

                                    response = followVastChain(wrapperConnection, parser, response, retry);
                                } else {
                                    errorCode = 302;
                                }
                            } else {
                                errorCode = 201;
                            }
                        } else {
                            if (adElement.isWrapper()) {
                                errorCode = 300;
                            } else {
                                errorCode = 400;
                            }
                        }
                    } else if (retry < maxRetries) {
                        errorCode = 303;
                    }
                }
            } else {
                String errorMessage = "Vast request was not successful, code: " + responseCode;
                AdLog.logError(errorMessage);

                response.setMode(1);
                response.setPosition(3);
                response.setTag(errorMessage);
            }

            // Codes are fired only when a VideoAd exists to carry the tracking URLs.
            if (errorCode != -1) {
                // Error codes not from HTTP
                VideoAd videoAd = response.getVideoAd();
                if (videoAd != null) {
                    TrackingUrlFirer.fireAdEvent(videoAd, errorCode);
                }
            }
        } catch (Throwable e) {
            String errorMessage = "Vast request exception, e: " + e.getMessage();

            response.setMode(1);
            // IOExceptions, which include SocketTimeoutException, get position 1 and all other
            // throwables position 2.
            response.setPosition(e instanceof IOException ? 1 : 2);
            response.setTag(errorMessage);

            // A SocketTimeoutException after following a wrapper is reported with error code 301
            if (e instanceof SocketTimeoutException) {
                VideoAd videoAd = response.getVideoAd();
                // The 301 code is fired only below the top level, so a timeout on the first
                // request sends no tracking event.
                if (videoAd != null && retry < maxRetries) {
                    TrackingUrlFirer.fireAdEvent(videoAd, 301);
                }
            }

        } finally {
            closeStream(is);
            disconnectConnection(connection);

            // Metrics are recorded per level, so a chain with two wrappers records three entries
            // when enabled.
            if(reqMetrics != null) {
                try {
                    reqMetrics.markEnded();

                    Context context = contextRef.get();
                    if (context != null) {
                        StatisticsManager.recordRequest(context, reqMetrics);
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
        }

        return response;
    }

    /**
     * The listener is cleared after its first call, so any later deliverResult does nothing.
     */
    protected void deliverResult(@NonNull AdConfig response) {
        if (listener != null) {
            listener.onAdResponse(response);
            listener = null;
        }
    }


}
