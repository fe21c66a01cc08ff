/*
 * Sets up a WebView for ad content and attaches an AdWebViewClient that serves either an
 * AdViewActivity or a BannerAdView. Both loadAdWith methods apply the shared WebSettings, then
 * build the client, then turn on remote debugging for debuggable apps. Loading the page is left to
 * loadPageUrl or loadHtml. On the activity path, the ad's adId JSON first gains an sdkVars object,
 * which the client reads back when the page finishes.
 */
package com.belrivia.activities.webview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belrivia.activities.AdViewActivity;
import com.belrivia.ad.pojos.Ad;
import com.belrivia.banner.BannerAdView;
import com.belrivia.macro.MacroRegistry;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The WebView that displays ad content and hands its URLs to an AdWebViewClient.
 */
public class AdWebView extends WebView {

    private AdWebViewClient client;
    private WebSettings settings;

    public AdWebView(Context context) {
        super(context);
    }

    /**
     * The adId must hold JSON object text. It is rewritten before the client is built, so
     * onPageFinished injects the version that carries sdkVars. A null adId skips the rewrite.
     */
    private void configureAd(Ad ad, AdViewActivity activity) throws Exception {
        if (ad.getAdId() != null) {
            JSONObject inflated = new JSONObject(ad.getAdId());
            inflated.put("sdkVars", getJSONObject());
            ad.setAdId(inflated.toString());
        }

        client = new AdWebViewClient(ad, activity);
        this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.setWebViewClient(client);
        this.setWebChromeClient(new WebChromeClient());
    }

    // Macros as JSON, keys without '%' and in lower case
    public static JSONObject getJSONObject() throws JSONException {
        // For example, a macro key "%Foo%" becomes "foo". Keys that differ only by '%' or by case
        // collapse into one entry, and the last one iterated wins.
        JSONObject json = new JSONObject();

        Map<String, String> macros = MacroRegistry.getInstance().getMacros();

        for (String key : macros.keySet()) {
            json.put(key.replaceAll("%", "").toLowerCase(), macros.get(key));
        }

        return json;
    }

    public void setDebuggingEnabled(boolean enableDebugging) {
        if (enableDebugging) {
            // This static switch applies to every WebView in the process and exists only from
            // KitKat on. Passing false leaves the current setting as it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void loadAdWithActivity(Ad ad, AdViewActivity activity) {
        try {

            configureSettings();
            configureAd(ad, activity);
            setDebuggingEnabled(isAppDebuggable());
        } catch (Exception e) {

        }
    }

    public void loadAdWithBridge(Ad ad, BannerAdView bridge) {
        try {
            configureSettings();
            configureBridgeAd(ad, bridge);
            setDebuggingEnabled(isAppDebuggable());
        } catch (Exception e) {

        }
    }

    private boolean isAppDebuggable() {
        // True only when the app is built as debuggable.
        ApplicationInfo info = getContext().getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public void configureSettings() {

        settings = getSettings();

        // JavaScript is required, because payloads are delivered through javascript: URLs.
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Allows ad media to autoplay without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            settings.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

    }

    /**
     * Banner counterpart of configureAd, except that the adId is passed on without sdkVars.
     */
    public void configureBridgeAd(Ad ad, BannerAdView bridge) {
        client = new AdWebViewClient(ad, bridge);
        this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.setWebViewClient(client);
        this.setWebChromeClient(new WebChromeClient());
    }

    public void loadPageUrl(String url) {
        this.loadUrl(url);
    }

    /**
     * The first argument is the base URL against which relative links resolve.
     */
    public void loadHtml(String url, String html) {
        this.loadDataWithBaseURL(url, html, "text/html", "UTF-8", null);
    }


}
