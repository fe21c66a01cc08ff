/*
 * Shows a link inside the app in a WebView with back, forward and close controls. launch checks
 * the URL and starts the activity with it as an intent extra; onCreate inflates the layout, and
 * setupViews wires the buttons, configures the WebView and loads that URL. Navigation requests
 * first pass through a chain of SMS, external intent, mailto and geo handlers, and they reach the
 * WebView only when the chain declines them. The progress bar and the enabled state of the arrows
 * follow page start, progress and finish events.
 */
package com.garrotor.advert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.garrotor.advert.internal.intent.ExternalIntent;
import com.garrotor.advert.internal.intent.GeoUrlHandler;
import com.garrotor.advert.internal.intent.MailtoUrlHandler;
import com.garrotor.advert.internal.intent.SmsUrlHandler;
import com.garrotor.advert.internal.intent.UrlHandlerChain;

public class InternalBrowserActivity extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private ImageButton backButton;
    private ImageButton forwardButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verve_internal_browser_activity);

        setupViews();
    }

    /**
     * Returns false without starting anything when URLUtil rejects the URL; otherwise the URL
     * travels under the same extra key that setupViews reads back.
     */
    public static boolean launch(@NonNull Context context, @NonNull String url) {
        if (URLUtil.isValidUrl(url)) {
            Intent intent = new Intent(context, InternalBrowserActivity.class);
            intent.putExtra("InternalBrowserActivity.Url", url);
            // A context that is not an activity (the SDK's application context) needs a new task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    private void updateNavigationButtons() {
        setButtonEnabled(backButton, webView.canGoBack());
        setButtonEnabled(forwardButton, webView.canGoForward());
    }

    private void setupViews() {
        webView = findViewById(R.id.verveInternalBrowserWebView);
        progressBar = findViewById(R.id.progressBar);
        backButton = findViewById(R.id.bottomControlsBack);
        forwardButton = findViewById(R.id.bottomControlsForward);

        // Runs before any page loads, when the WebView has no history, so both arrows start
        // disabled and dimmed.
        updateNavigationButtons();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.goBack();
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webView.goForward();
            }
        });

        findViewById(R.id.bottomControlsClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The clients are installed before loadUrl so that the first page's start, progress and
        // finish events reach them.
        configureWebView(webView);
        String url = getIntent().getStringExtra("InternalBrowserActivity.Url");
        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            // Builds a fresh handler chain for each navigation, adding the SMS, external intent,
            // mailto and geo handlers in that order; a null URL is never handled here.
            private boolean handleUrl(Context context, String url) {
                if (url == null) {
                    return false;
                }
                UrlHandlerChain handlerChain = new UrlHandlerChain();
                handlerChain.addHandler(new SmsUrlHandler(context, null));
                handlerChain.addHandler(new ExternalIntent(context, null));
                handlerChain.addHandler(new MailtoUrlHandler(context, null));
                handlerChain.addHandler(new GeoUrlHandler(context, null));
                return handlerChain.handleUrl(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // History changes only once a page finishes, so the arrows are refreshed here.
                updateNavigationButtons();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page shows the progress bar again after onProgressChanged has hidden it
                // at 100.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading a URL the chain took over;
                // otherwise the default decision applies.
                if (handleUrl(view.getContext(), url)) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @RequiresApi(api = 21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Both overloads share handleUrl, so either platform entry point behaves the same;
                // a missing request or URL gives null, which falls through to the default.
                String url = request == null || request.getUrl() == null ? null : request.getUrl().toString();
                if (handleUrl(view.getContext(), url)) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // The bar is hidden only when progress reaches exactly 100.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Disabling also tints the icon with a translucent dark filter drawn over it, and enabling
     * clears that filter, so the icon's look follows the enabled state.
     */
    private void setButtonEnabled(@NonNull ImageButton button, boolean enabled) {
        button.setEnabled(enabled);

        if (enabled) {
            button.getDrawable().clearColorFilter();
        } else {
            button.getDrawable().setColorFilter(Color.parseColor("#85000000"), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
