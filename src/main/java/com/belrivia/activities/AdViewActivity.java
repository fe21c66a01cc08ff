/*
 * Shows a full-screen ad creative in a transparent web view, using the Ad parcelable and "zone"
 * extra from the launching intent and the controller held in AdController.currentAd. onCreate
 * checks these inputs, builds the views, registers a volume observer and a measurement manager,
 * then loads the creative HTML; any missing input ends in closeAd. Lifecycle and configuration
 * callbacks send visibility, orientation, volume and device data to the page by loading
 * javascript: URLs. Public setters let other code allow the back key, mark the ad rewarded and
 * choose the measurement session type. closeAd sends the listener callbacks and clears controller,
 * so onDestroy and later closeAd calls skip them.
 */
package com.belrivia.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.belrivia.activities.measurement.MeasurementManager;
import com.belrivia.activities.measurement.VolumeObserver;
import com.belrivia.activities.webview.AdWebView;
import com.belrivia.ad.pojos.Ad;
import com.belrivia.fullscreen.AdController;
import com.belrivia.config.TrackerDispatcher;
import com.belrivia.config.TrackerEvents;
import com.belrivia.config2.AndroidUtils;
import com.belrivia.macro.MacroRegistry;

import org.json.JSONObject;

public class AdViewActivity extends Activity
{

    /**
     * Root full-screen layout for the overlay and the web view; null until initViews runs.
     */
    private FrameLayout container;
    private AdWebView webView;

    /**
     * Set through setRewarded; when true at close, closeAd reports onAdRewarded before onAdClosed.
     */
    private boolean rewarded;

    private VolumeObserver observer;

    /**
     * Non-null means the close callbacks have not been sent yet.
     */
    private AdController controller;

    private String zoneId;

    private Ad ad;


    /**
     * Starts false, so the back key does nothing until setBackPressEnabled(true) is called.
     */
    private boolean backPressEnabled;
    private MeasurementManager visibilityTracker;
    private RelativeLayout overlay;

    /**
     * Must run after ad is set, because the web view is given the ad at once. The overlay is added
     * before the web view, so the web view is drawn on top of it.
     */
    private void initViews()
    {
        container = new FrameLayout(getApplicationContext());
        container.setLayoutParams(AndroidUtils.createFullScreenLayoutParams());

        webView = new AdWebView(this);

        webView.loadAdWithActivity(ad, this);

        overlay = new RelativeLayout(getApplicationContext());
        overlay.setLayoutParams(AndroidUtils.createFullScreenLayoutParams());
        container.addView(overlay);

        container.setBackgroundColor(Color.TRANSPARENT);

        webView.setBackgroundColor(Color.TRANSPARENT);

        // Only on API levels 11 through 15 is the web view switched to software rendering; other
        // versions keep the default layer type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
        {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        container.addView(webView);

        setContentView(container);
    }



    /**
     * Vibrates only if the app holds the VIBRATE permission; any exception, such as a missing
     * vibrator service, is swallowed.
     */
    public void vibrate(long duration)
    {
        try
        {
            boolean hasPermission = (this
                    .getPackageManager()
                    .checkPermission(
                            Manifest.permission.VIBRATE,
                            this.getPackageName()) == PackageManager.PERMISSION_GRANTED);
            if (hasPermission)
            {
                Vibrator v = (Vibrator) this
                        .getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(duration);
            }
        }
        catch (Exception e)
        {

        }
    }

    public void setBackPressEnabled(boolean enabled)
    {
        backPressEnabled = enabled;
    }

    @Override
    public void onBackPressed()
    {
        // When disabled, the press is consumed with no effect, because super.onBackPressed is
        // never called.
        if (backPressEnabled)
        {
            TrackerDispatcher.getInstance().dispatch(TrackerEvents.BACK_PRESSED);
            closeAd();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (webView != null)
        {
            // Reads the orientation after super has applied the change; any value other than
            // portrait is reported as 'landscape'.
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            if (portrait)
            {
                webView.loadUrl("javascript:MBRIX.orientationDidChange('portrait')");
            }
            else
            {
                webView.loadUrl("javascript:MBRIX.orientationDidChange('landscape')");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        Bundle bundle = getIntent().getExtras();

        // Without a controller, closeAd only finishes, because its cleanup and callbacks are
        // guarded by controller.
        controller = AdController.currentAd;
        if (controller == null)
        {
            closeAd();
            return;
        }
        // Each missing input (no extras, no ad parcelable, no zone extra) ends in closeAd, which
        // still has a controller here and so sends onAdClosed with a null zoneId.
        if (bundle != null)
        {
            if (bundle.getParcelable("ad") != null)
            {
                ad = bundle.getParcelable("ad");

                if (getIntent().hasExtra("zone"))
                {
                    zoneId = getIntent().getStringExtra("zone");


                    if (webView == null)
                    {
                        initViews();

                        // The observer is unregistered by closeAd or onDestroy, whichever runs
                        // while controller is still set.
                        observer = new VolumeObserver(new Handler(), this);
                        observer.register();
                        // Sessions are not started here; setWebViewTracking later picks a
                        // JavaScript or native session.
                        visibilityTracker = new MeasurementManager(MacroRegistry.getInstance().isOmEnabled());
                        webView.loadHtml(ad.getCreativeTag(), ad.getHtml());
                    }

                }
                else
                {
                    closeAd();
                }
            }
            else
            {
                closeAd();
            }
        }
        else
        {
            closeAd();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // closeAd clears controller after its own cleanup, so this only runs when closeAd did not.
        if (controller != null)
        {
            // This path only stops the tracker and unregisters the observer; listener callbacks
            // and tracker events come only from closeAd.
            if (visibilityTracker != null) visibilityTracker.stopSession();
            if (observer != null) observer.unregister();
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (webView != null)
        {
            // Tells the page the ad is hidden; onResume reports it visible again.
            webView.loadUrl("javascript:MBRIX.isAdVisible(false)");
        }

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (webView != null)
        {
            webView.loadUrl("javascript:MBRIX.isAdVisible(true)");
        }
    }

    public void sendDeviceData()
    {
        try
        {
            // Screen size comes from AndroidUtils, while the web view size is the display metrics
            // and the offsets are fixed at 0. Any exception, including a null webView before
            // initViews, is swallowed.
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            JSONObject obj = new JSONObject();
            obj.put("screenWidth", AndroidUtils.getScreenDimension(this, false));
            obj.put("screenHeight", AndroidUtils.getScreenDimension(this, true));
            obj.put("webviewWidth", metrics.widthPixels);
            obj.put("webviewHeight", metrics.heightPixels);
            obj.put("webviewOffsetX", 0);
            obj.put("webviewOffsetY", 0);
            obj.put("orientation", getResources().getConfiguration().orientation);
            obj.put("devicePixelRatio", metrics.densityDpi);


            webView.loadUrl("javascript:MBRIX.onDeviceData(" + obj + ")");

        }
        catch (Exception e)
        {

        }


    }


    public void closeAd()
    {
        // finish only schedules teardown, so the cleanup below still runs within this call.
        finish();
        if (controller != null)
        {
            if (visibilityTracker != null)
            {
                visibilityTracker.stopSession();
            }
            // the views only exist once initViews has run
            if (container != null)
            {
                container.removeAllViews();
                if (container.getParent() != null)
                    ((ViewGroup) container.getParent()).removeView(container);

                if (container.getParent() != null)
                    ((ViewGroup) container.getParent()).removeView(container);
            }

            if (observer != null) observer.unregister();

            // Rewarded ads send onAdRewarded and AD_REWARDED before onAdClosed and AD_CLOSED.
            if (rewarded)
            {
                controller.getListener().onAdRewarded(zoneId);
                TrackerDispatcher.getInstance().dispatch(TrackerEvents.AD_REWARDED);
            }
            controller.getListener().onAdClosed(zoneId);
            controller = null;
            TrackerDispatcher.getInstance().dispatch(TrackerEvents.AD_CLOSED);

        }

    }



    public void setRewarded(boolean rewarded)
    {
        this.rewarded = rewarded;

    }

    /**
     * true starts a JavaScript session and false a native one, both on the current web view;
     * ignored if onCreate never created the tracker.
     */
    public void setWebViewTracking(boolean isJSViewable)
    {
        if (visibilityTracker != null)
        {
            if (isJSViewable)
            {
                visibilityTracker.startJavascriptSession(webView);
            }
            else
            {
                visibilityTracker.startNativeSession(webView);
            }
        }
    }

    public void setVolume(float value)
    {
        if (webView != null)
        {
            // The float uses Java's default formatting, so 0.5f becomes MBRIX.setVolume(0.5).
            webView.loadUrl("javascript:MBRIX.setVolume(" + value + ")");
        }
    }


}
