package com.belrivia.activities.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrivia.R;
import com.belrivia.activities.AdViewActivity;
import com.belrivia.activities.ClickOutActivity;
import com.belrivia.ad.pojos.Ad;
import com.belrivia.banner.BannerAdView;
import com.belrivia.config2.AndroidUtils;

import org.json.JSONObject;

/**
 * The WebViewClient that handles bridge URLs from ad content
 */
public class AdWebViewClient extends WebViewClient {

    /**
     * The loaded Ad associated with this webview client
     */
    private Ad ad;
    /**
     * The activity this ad is being displayed from. This property will be null
     * when the client was created for a banner
     */
    private AdViewActivity activity;
    /**
     * The banner to report to if activity is null
     */
    private BannerAdView jsBridge;

    /**
     * Set by bridge://enableRedirect; lets other URLs open in ClickOutActivity.
     * Disabled by default.
     */
    private boolean redirectEnabled;

    /**
     * Create a new AdWebViewClient
     * @param ad the ad value
     * @param activity the activity value
     */
    public AdWebViewClient(Ad ad, AdViewActivity activity) {
        this.ad = ad;
        // jsBridge stays null here, so each activity/jsBridge branch below takes the activity
        // path.
        this.activity = activity;
    }

    /**
     * Create a new AdWebViewClient
     * @param ad the ad value
     * @param jsBridge the jsBridge value
     */
    public AdWebViewClient(Ad ad, BannerAdView jsBridge) {
        this.ad = ad;
        this.jsBridge = jsBridge;
    }

    private void injectAdPayload(WebView view) throws Exception {
        // The adId is parsed as a JSON object and, on the activity path, already carries sdkVars.
        // It gains sdkName and an api of "banner" or "fullscreen", chosen by which host is set.
        JSONObject inflated = new JSONObject(ad.getAdId());
        inflated.put("sdkName", "Exampleco-1.0");
        if (jsBridge != null) {
            inflated.put("api", "banner");
        } else {
            inflated.put("api", "fullscreen");
        }

        // JSONObject.toString yields a JavaScript object literal, so the payload reaches
        // receivePayload as an object rather than a string.
        view.loadUrl("javascript:receivePayload(" + inflated + ")");
        if (jsBridge != null) {
            // Banners refresh their scroll subscription and visibility once the payload is in
            // place.
            jsBridge.updateScrollSubscription();
            jsBridge.updateVisibility();
        }
    }

    /**
     * Used when adId is null. The payload is only the registry macros plus sdkName and api, and it
     * is sent only when the ad has VAST content.
     */
    private void injectFullscreenPayload(WebView view) throws Exception {
        if (ad.getVast() != null) {
            JSONObject inflated = AdWebView.getJSONObject();
            inflated.put("sdkName", "Exampleco-1.0");
            inflated.put("api", "fullscreen");

            view.loadUrl("javascript:receivePayload(" + inflated + ")");
        }
    }

    private void notifyAdVisible(WebView view) {
        if (activity != null) {
            // The visibility call is made only for fullscreen hosts.
            view.loadUrl("javascript:MBRIX.isAdVisible(true)");
        }
    }

    /**
     * Requests sensor landscape orientation on the activity. Only applied on SDK 26.
     */
    private void requestLandscape() {
        if (activity != null) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
    }

    /**
     * Requests sensor portrait orientation on the activity. Only applied on SDK 26.
     */
    private void requestPortrait() {
        if (activity != null) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
    }

    // Parses "url=<url>&local=<bool>"; local urls open in ClickOutActivity, others externally
    private void parseAndOpenUrl(String urlString) {
        String[] parsedString = urlString.split("url=", 2);
        if (parsedString != null && parsedString[1] != null) {

            String[] urlAndLocal = parsedString[1].split("&local=");
            if (urlAndLocal != null && urlAndLocal[0] != null && urlAndLocal[1] != null) {

                // The match is exact and case-sensitive, so any value other than "true" opens the
                // URL externally.
                if (urlAndLocal[1].equals("true")) {
                    try {
                        if (activity != null) {
                            openInClickOutActivity(urlAndLocal[0]);
                        }
                        if (jsBridge != null) {
                            openInClickOutViaContext(urlAndLocal[0]);
                        }
                    } catch (ActivityNotFoundException ae) {
                        // If ClickOutActivity can't be resolved, the same URL falls back to an
                        // external VIEW intent.
                        if (activity != null) {
                            openExternalActivity(urlAndLocal[0]);
                        }
                        if (jsBridge != null) {
                            openExternalViaContext(urlAndLocal[0]);
                        }
                    }
                } else {
                    if (activity != null) {
                        openExternalActivity(urlAndLocal[0]);
                    }
                    if (jsBridge != null) {
                        openExternalViaContext(urlAndLocal[0]);
                    }
                }
            }
        }
    }

    /**
     * Handles a device data request from JavaScript via a bridge url.
     */
    private void handleDeviceDataRequest() {
        // The two checks are independent, but the constructor sets only one host.
        if (jsBridge != null) {
            jsBridge.sendDeviceData();
        }
        if (activity != null) {
            activity.sendDeviceData();
        }
    }

    /**
     * A VIEW intent with NEW_TASK hands the URL to whatever app handles it, in its own task.
     * Callers check that activity is non-null.
     */
    private void openExternalActivity(String url) {
        if (url != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse(url));
            activity.startActivity(i);
        }
    }

    private void openExternalViaContext(String url) {
        if (url != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse(url));
            // NEW_TASK is what allows this start from a context that may not be an Activity.
            jsBridge.getContext().startActivity(i);
        }
    }

    private void openInClickOutActivity(String url) {
        // The URL, and the ad copy title when there is one, are passed as extras that
        // ClickOutActivity reads.
        Intent clickOutActivity = new Intent(activity, ClickOutActivity.class);
        clickOutActivity.putExtra("url", url);
        if (ad.getCopy() != null) {
            if (ad.getCopy().getTitle() != null) {
                clickOutActivity.putExtra("title", ad.getCopy().getTitle());
            }
        }
        activity.startActivity(clickOutActivity);

        try {
            // If the R$anim class can't be loaded, the transition is skipped and the system
            // default is used.
            Class.forName("com.belrivia.R$anim");
        } catch (ClassNotFoundException cnfE){
            return;
        }


        // The slide transition is applied only when both animation resources resolve.
        if (AndroidUtils.isResourceAvailable(activity, R.anim.slide_in)
                && AndroidUtils.isResourceAvailable(activity, R.anim.slide_out)) {
            activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }

    private void openInClickOutViaContext(String url) {
        if (url != null) {
            Intent clickOutActivity = new Intent(jsBridge.getContext(), ClickOutActivity.class);
            clickOutActivity.putExtra("url", url);
            if (ad.getCopy() != null) {
                if (ad.getCopy().getTitle() != null) {
                    clickOutActivity.putExtra("title", ad.getCopy().getTitle());
                }
            }
            jsBridge.getContext().startActivity(clickOutActivity);
            ((Activity)jsBridge.getContext()).overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        }
    }


    private void handleVibrate(String url) {
        if (activity != null) {
            String[] parsed = url.split("_");
            activity.vibrate(Long.valueOf(parsed[1]));
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // With an adId, the full ad payload is injected; otherwise the VAST-only payload is used.
        // The visibility call always follows the injection attempt.
        if (ad != null) {
            try {
                if (ad.getAdId() != null) {
                    injectAdPayload(view);
                } else {
                    injectFullscreenPayload(view);
                }
                notifyAdVisible(view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Every handler throw is caught here, so a malformed bridge URL is silently dropped.
        try {
            if (url.startsWith("bridge://")) {
                if (url.equals("bridge://expanded")) {
                    jsBridge.showWebView();
                } else if (url.startsWith("bridge://calendar_") ||
                        url.equals("bridge://camera")) {
                    // ignored
                } else if (url.startsWith("bridge://vibrate_")) {
                    handleVibrate(url);
                } else if (url.equals("bridge://landscape")) {
                    requestLandscape();
                } else if (url.equals("bridge://portrait")) {
                    requestPortrait();
                } else if (url.startsWith("bridge://command")) {
                    // ignored
                } else if (url.equals("bridge://allow-back")) {
                    allowBack();
                } else if (url.startsWith("bridge://metrics")) {
                    // ignored
                } else if (url.startsWith("bridge://optin")) {
                    handleOptin(url);
                } else if (url.startsWith("bridge://open?url=")) {
                    openUrl(url);
                } else if (url.startsWith("bridge://expand=")) {
                    handleExpand(url);
                } else if (url.startsWith("bridge://expandPercent=")) {
                    handleExpandPercent(url);
                } else if (url.equals("bridge://collapse")) {
                    collapseBanner();
                } else if (url.equals("bridge://enableRedirect")) {
                    // Nothing in this class resets the flag, so it holds for the rest of this
                    // client's life.
                    redirectEnabled = true;
                }
                else if (url.equals("bridge://reward")) {
                    handleRewardGranted();
                } else if (url.equals("bridge://deviceData")) {
                    handleDeviceDataRequest();
                } else if (url.equals("bridge://close")) {
                    closeAd();
                }
            } else if (isIntentScheme(url)) {
                launchIntent(url);
            }
            else if (redirectEnabled) {
                if (activity != null) {
                    openInClickOutActivity(url);
                } else if (jsBridge != null) {
                    openInClickOutViaContext(url);
                }
            }
        } catch (Exception ignored) {

        }


        // Returning true stops the WebView from ever navigating on its own; each URL is either
        // handled above or dropped.
        return true;
    }

    // Parses "expand=<height>&touch=<bool>"
    private void handleExpand(String url) {
        if (jsBridge != null) {
            String[] parsedString = url.split("expand=");
            if (parsedString != null && parsedString[1] != null) {
                String[] heightAndTouch = parsedString[1].split("&touch=");

                if (heightAndTouch[0] != null && heightAndTouch[1] != null) {
                    float height = Float.valueOf(heightAndTouch[0]);
                    boolean touch = Boolean.valueOf(heightAndTouch[1]);
                    jsBridge.expandToHeight(height, touch);
                }
            }
        }
    }

    // Parses "expandPercent=<percent>&touch=<bool>"
    private void handleExpandPercent(String url) {
        if (jsBridge != null) {
            String[] parsedString = url.split("expandPercent=");
            if (parsedString != null && parsedString[1] != null) {
                String[] percentAndTouch = parsedString[1].split("&touch=");

                if (percentAndTouch[0] != null && percentAndTouch[1] != null) {
                    int percent = Integer.valueOf(percentAndTouch[0]);
                    boolean touch = Boolean.valueOf(percentAndTouch[1]);
                    jsBridge.expandByPercent(percent, touch);
                }
            }
        }
    }

    private boolean isIntentScheme(final String url) {
        // The prefixes are matched case-sensitively.
        return url.startsWith("tel:")
                || url.startsWith("sms:")
                || url.startsWith("smsto:")
                || url.startsWith("mailto:")
                || url.startsWith("mms:")
                || url.startsWith("mmsto:")
                || url.startsWith("fb:")
                || url.startsWith("twitter:")
                || url.startsWith("maps:");
    }

    private void launchIntent(final String url) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            Context context = null;
            // The context comes from whichever host is set, and a banner's context takes
            // precedence. Failures such as no app handling the scheme are ignored.
            if (activity != null) {
                context = activity;
            }
            if (jsBridge != null) {
                context = jsBridge.getContext();
            }
            context.startActivity(intent);
        } catch (Exception e) {
            /* ignore failure */
        }
    }

    private void openUrl(String url) {
        // Both branches make the same call, so parsing runs whenever either host is set.
        if (activity != null) {
            parseAndOpenUrl(url);
        } else if (jsBridge != null) {
            parseAndOpenUrl(url);
        }
    }

    private void allowBack() {
        // Only fullscreen hosts act on allow-back, and closeAd below is likewise activity-only.
        if (activity != null) {
            activity.setBackPressEnabled(true);
        }
    }

    private void closeAd() {
        if (activity != null) {
            activity.closeAd();
        }
    }

    private void collapseBanner() {
        // Only banners collapse.
        if (jsBridge != null) {
            jsBridge.collapse();
        }
    }

    private void handleOptin(String url) {
        String[] parsedString = url.split("bridge://optin\\?");
        if (parsedString != null && parsedString.length > 0) {
            if (parsedString[1] != null) {
                boolean trackingEnabled = parsedString[1].equals("video");
                if (activity != null) {
                    activity.setWebViewTracking(trackingEnabled);
                }
                if (jsBridge != null) {
                    jsBridge.setTrackingActive(trackingEnabled);
                }
            }
        }
    }

    private void handleRewardGranted() {
        // The reward flag is set on whichever host is present.
        if (activity != null) {
            activity.setRewarded(true);
        }
        if (jsBridge != null) {
            jsBridge.setRewarded(true);
        }
    }

}
