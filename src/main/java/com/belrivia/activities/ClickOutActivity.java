/*
 * Opens the intent's "url" extra in an in-app web view below a dark header bar that shows a
 * shortened title and a Done label that finishes the activity. onCreate reads the extras and then
 * builds the layout; a missing url, or an exception thrown there, finishes the activity. The url
 * is URL-decoded as UTF-8 before loading. Links in the page load in the same web view, except for
 * a fixed set of schemes such as tel: and mailto:, which go to another app through an ACTION_VIEW
 * intent. The back key steps through web view history before leaving.
 */
package com.belrivia.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ClickOutActivity extends Activity
{
    private String url;
    private String title;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            if (getIntent().hasExtra("url"))
            {
                readIntentExtras();
                buildLayout();
            }
            else
            {
                finish();
            }
        }
        catch (Exception e)
        {
            finish();
        }
    }



    private void readIntentExtras()
    {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // Titles longer than 15 characters are cut to the first 14 plus "...", so a 20-character
        // title becomes 17 characters; a 15-character title is kept as is.
        if (title != null && title.length() > 15)
        {
            title = title.substring(0, 14)+"...";
        }
    }

    private void buildLayout()
    {
        LinearLayout mainLayout = new LinearLayout(getApplicationContext());
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        addHeader(mainLayout);
        // A failure while creating or loading the web view is swallowed, so the layout is still
        // shown with whatever was added before the failure.
        try
        {
            addWebView(mainLayout);
        }
        catch (Exception e)
        {
        }
        setContentView(mainLayout);
    }

    private void addHeader(LinearLayout mainLayout)
    {
        try
        {
            RelativeLayout header = new RelativeLayout(this);
            // A 60dp header height converted to pixels for the current density, for example 120
            // pixels at density 2.0.
            int pixels= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60f, getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, pixels);
            header.setLayoutParams(headerLayoutParams);
            header.setBackgroundColor(Color.DKGRAY);
            header.setVisibility(View.VISIBLE);
            header.setGravity(Gravity.CENTER);
            TextView titleTV = createTitleView();
            // The title view is created first so the Done button's layout rules can refer to its
            // id.
            TextView done = createDoneButton(titleTV);
            header.addView(done);
            header.addView(titleTV);
            mainLayout.addView(header);
        }
        catch (Exception e)
        {
        }
    }
    private TextView createTitleView()
    {
        TextView title = new TextView(this);
        title.setText(this.title);
        title.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Aligning to both parent edges stretches the title across the header, and its centered
        // gravity then centers the text within that width.
        titleLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        titleLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        titleLP.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        titleLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        titleLP.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        title.setLayoutParams(titleLP);
        title.setTextColor(Color.WHITE);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);

        return title;
    }

    private TextView createDoneButton(TextView relativeTo)
    {
        //Done Button
        TextView done = new TextView(this);
        done.setText("Done");
        RelativeLayout.LayoutParams doneParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        doneParams.addRule(RelativeLayout.ALIGN_BASELINE, relativeTo.getId());
        doneParams.addRule(RelativeLayout.ALIGN_BOTTOM, relativeTo.getId());
        doneParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        doneParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        // The 20 in this right margin is in raw pixels, not dp.
        doneParams.setMargins(0, 0, 20, 0);
        done.setGravity(Gravity.RIGHT);
        done.setLayoutParams(doneParams);
        done.setTextColor(Color.WHITE);
        done.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        done.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ClickOutActivity.this.finish();
            }
        });
        return done;
    }

    private void addWebView(LinearLayout mainLayout) throws UnsupportedEncodingException
    {
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        configureWebView();
        mainLayout.addView(webView);
        // Decoded once, so an escape such as %3A becomes ':'; an invalid escape throws, which
        // buildLayout catches.
        url= URLDecoder.decode(url, "UTF-8");

        webView.loadUrl(url);
    }

    private void configureWebView()
    {
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // setMediaPlaybackRequiresUserGesture exists from API 17, so older devices keep the
        // default.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                boolean externalScheme = isExternalScheme(url);
                if (externalScheme)
                {
                    openExternal(url);
                }
                else
                {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    private void openExternal(String url)
    {
        // If no app can handle the intent, the exception is swallowed and the page stays as it
        // was.
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
        catch (Exception e)
        {
        }
    }

    private boolean isExternalScheme(String url)
    {
        // A case-sensitive prefix test, so "TEL:123" is not treated as external and loads in the
        // web view.
        return  url.startsWith("tel:") ||
                url.startsWith("sms:") ||
                url.startsWith("smsto:") ||
                url.startsWith("mailto:") ||
                url.startsWith("mms:") ||
                url.startsWith("mmsto:") ||
                url.startsWith("fb:") ||
                url.startsWith("twitter:") ||
                url.startsWith("maps:");
    }

    @Override
    public void onBackPressed()
    {
        // Back steps through web view history first; once none is left, default handling finishes
        // the activity.
        if (webView != null && webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }
}
