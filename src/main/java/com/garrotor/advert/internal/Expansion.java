package com.garrotor.advert.internal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.garrotor.advert.internal.intent.BrowserUrlHandler;
import com.garrotor.advert.internal.intent.UrlHandlerChain;

/**
 * The expanded state of an MRAID ad, shown in AdActivity. Without a URL the ad's own web view is
 * moved here and put back on close; with one, the URL is shown in a web view of its own. Closing
 * (close button, back key, or mraid.close) takes the ad back to its default state.
 */
public class Expansion extends ActivityDelegate implements MraidController.Host {

    /**
     * What AdView hands to the expand activity.
     */
    public static class Params {
        final MraidController controller;
        final AdJsBridge jsBridge;
        final String url;
        final MraidWebView webView;
        final AdClickHandler clickHandler;

        public Params(MraidController controller, AdJsBridge jsBridge, String url, MraidWebView webView, AdClickHandler clickHandler) {
            this.controller = controller;
            this.jsBridge = jsBridge;
            this.url = url;
            this.webView = webView;
            this.clickHandler = clickHandler;
        }
    }

    private Params params;
    private WebView shownView;
    private ViewGroup originalParent;
    private int originalIndex;
    private ViewGroup.LayoutParams originalLayoutParams;
    private CloseButton closeButton;
    private MraidController.Host previousHost;
    private boolean closed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        Object data = getIntentData();
        if (!(data instanceof Params)) {
            activity.finish();
            return;
        }
        params = (Params) data;
        FrameLayout container = new FrameLayout(activity);
        if (params.webView != null) {
            shownView = params.webView;
            ViewParent parent = shownView.getParent();
            if (parent instanceof ViewGroup) {
                originalParent = (ViewGroup) parent;
                originalIndex = originalParent.indexOfChild(shownView);
                originalLayoutParams = shownView.getLayoutParams();
                originalParent.removeView(shownView);
            }
            params.webView.setActivityContext(activity);
        } else {
            WebView webView = new WebView(activity);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new ExpandedClient(params.clickHandler));
            webView.loadUrl(params.url);
            shownView = webView;
        }
        container.addView(shownView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        closeButton = new CloseButton(activity, "top-right", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        }, true);
        container.addView(closeButton);
        if (params.controller != null) {
            previousHost = params.controller.getHost();
            params.controller.setHost(this);
            closeButton.setShowDefaultIndicator(!params.controller.isUseCustomClose());
        }
        activity.setContentView(container);
    }

    private void closeAd() {
        if (params != null && params.controller != null && !closed) {
            params.controller.close();
        } else {
            onHostClosed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeAd();
            return true;
        }
        return false;
    }

    @Override
    public void setCustomClose(boolean useCustomClose) {
        if (closeButton != null) {
            closeButton.setShowDefaultIndicator(!useCustomClose);
        }
    }

    @Override
    public Context getHostContext() {
        return getActivity();
    }

    @Override
    public void onHostClosed() {
        if (closed) {
            return;
        }
        closed = true;
        restoreWebView();
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!closed && params != null && params.controller != null) {
            // The activity went away without a close: the ad goes back to its default state.
            params.controller.close();
        }
        restoreWebView();
        if (params != null && params.webView == null && shownView != null) {
            shownView.destroy();
        }
    }

    private void restoreWebView() {
        if (params != null && params.controller != null && params.controller.getHost() == this) {
            params.controller.setHost(previousHost);
        }
        if (params == null || params.webView == null || originalParent == null) {
            return;
        }
        ViewParent parent = shownView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(shownView);
        }
        int index = Math.min(originalIndex, originalParent.getChildCount());
        originalParent.addView(shownView, index, originalLayoutParams);
        originalParent = null;
    }

    /**
     * Clicks in the expanded page go to the ad's click listener first, then to the browser.
     */
    private static class ExpandedClient extends WebViewClient {
        private final AdClickHandler clickHandler;

        ExpandedClient(AdClickHandler clickHandler) {
            this.clickHandler = clickHandler;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (clickHandler != null && clickHandler.handleClick(url)) {
                return true;
            }
            UrlHandlerChain chain = new UrlHandlerChain();
            chain.addHandler(new BrowserUrlHandler(view.getContext(), null));
            return chain.handleUrl(url);
        }
    }
}
