/*
 * Stand-in for the IAB Open Measurement SDK (OM SDK, 1.2 API, partner build), which is handed out
 * per partner and served by no registry here. It keeps only the session state the project drives;
 * nothing is measured or sent.
 */
package com.iab.omid.library.exampleco.adsession;

import android.webkit.WebView;

public final class AdSessionContext {

    private final Partner partner;
    private final WebView webView;
    private final String customReferenceData;

    private AdSessionContext(Partner partner, WebView webView, String customReferenceData) {
        this.partner = partner;
        this.webView = webView;
        this.customReferenceData = customReferenceData;
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView, String customReferenceData) {
        if (partner == null || webView == null) {
            throw new IllegalArgumentException("Partner and WebView are required");
        }
        return new AdSessionContext(partner, webView, customReferenceData);
    }

}
