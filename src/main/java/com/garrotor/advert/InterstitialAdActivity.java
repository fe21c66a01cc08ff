/*
 * Shows an InterstitialAdView full screen, taking it from InterstitialAd.currentAdRef in onCreate
 * and finishing at once when none is held. The ad sits above a bottom bar with back, forward and
 * close buttons, and a top-right close button is laid over it. As MRAID host and ready listener,
 * the activity shows the bar and hides the close button until the bridge is ready, then does the
 * reverse; the first switch waits two seconds after creation. closeAd notifies the bridge and
 * close listener, and onDestroy detaches the ad view and releases it only after a requested close.
 * Activity lifecycle calls are forwarded to the ad view.
 */
package com.garrotor.advert;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.garrotor.advert.internal.ActivityDelegate;
import com.garrotor.advert.internal.CloseButton;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.internal.MraidController;
import com.garrotor.advert.internal.MraidWebView;
import com.garrotor.advert.internal.OrientationController;
import com.garrotor.advert.internal.OrientationHandler;

import java.lang.ref.WeakReference;

public class InterstitialAdActivity extends ActivityDelegate implements AdListener,
        MraidController.ReadyListener, MraidController.Host {

    private InterstitialAdView adView;
    /**
     * closeRequested is set by the back-key close and by onHostClosed. onDestroy releases the ad
     * view and clears the shared reference only when it is set.
     */
    private boolean closeRequested, adminMode;
    private ImageButton backButton, forwardButton;
    private RelativeLayout navContainer;
    private View navMenu;
    private Handler handler;
    /**
     * navRevealPending is true while the two-second delay runs. onReady then leaves the switch to
     * navRunnable, so the bar is not swapped early.
     */
    private boolean mraidReady = false, navRevealPending = false, defaultIndicatorHidden = false;
    private CloseButton closeIndicator;
    private final Runnable navRunnable = new Runnable() {
        @Override
        public void run() {
            updateNavVisibility();
            navRevealPending = false;
        }
    };

    private final FadeAnimator animator = new FadeAnimator();
    private OrientationHandler orientationHandler;

    /**
     * Builds the bar only once. It starts GONE, is aligned to the parent bottom, and is registered
     * with the ad view as a friendly view.
     */
    private void addNavMenu() {
        if (navMenu != null) {
            return;
        }
        navMenu = createNavMenu();
        navMenu.setId(R.id.inter_nav_menu);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        navMenu.setVisibility(View.GONE);
        navContainer.addView(navMenu, layoutParams);
        adView.registerFriendlyView(navMenu);
    }

    /**
     * The default close graphic is drawn unless the ad asked for a custom close.
     */
    private void showIndicator() {
        closeIndicator.setShowDefaultIndicator(!defaultIndicatorHidden);
        animator.fadeIn(closeIndicator);
    }

    private void hideIndicator() {
        closeIndicator.setVisibility(View.GONE);
    }

    /**
     * The 45 dp distance equals the bar height set in createNavMenu, so the slide moves the bar by
     * exactly its own height. This relies on layoutAd having built navMenu.
     */
    private void showNavMenu() {
        animator.slideOut(navMenu, DeviceUtils.dpToPixels(getActivity(), 45));
    }

    private void hideNavMenu() {
        if (navMenu != null) {
            animator.slideIn(navMenu, DeviceUtils.dpToPixels(getActivity(), 45));
        }
    }

    /**
     * Builds a 45 dp black horizontal bar with three equal-weight buttons, each registered as a
     * friendly view. Forward steps the web view forward when it can, and close goes through
     * closeAd. Buttons start in the state updateNavButtons gives them.
     */
    private View createNavMenu() {
        //Get activity
        Activity activity = getActivity();
        Context context = activity.getApplicationContext();
        int padding = DeviceUtils.dpToPixels(activity, 10);
        int size = DeviceUtils.dpToPixels(activity, 25);

        //Create layout
        LinearLayout parent = new LinearLayout(activity);
        parent.setOrientation(LinearLayout.HORIZONTAL);
        parent.setBackgroundColor(Color.BLACK);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dpToPixels(activity, 45));
        parent.setLayoutParams(params);

        //Create buttons
        backButton = new ImageButton(activity);
        backButton.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        backButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vrv_icon_back));
        backButton.setBackground(createButtonBackground());
        backButton.setPadding(padding, padding, padding, padding);
        backButton.setEnabled(false);
        backButton.getDrawable().setColorFilter(Color.parseColor("#85000000"), PorterDuff.Mode.SRC_ATOP);

        forwardButton = new ImageButton(activity);
        backButton.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        forwardButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vrv_icon_forward));
        forwardButton.setBackground(createButtonBackground());
        forwardButton.setPadding(padding, padding, padding, padding);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MraidWebView webView = adView.getWebView();
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        ImageButton closeButton = new ImageButton(activity);
        backButton.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        closeButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.vrv_icon_close));
        closeButton.setBackground(createButtonBackground());
        closeButton.setPadding(padding, padding, padding, padding);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });

        //Add buttons to layout
        parent.addView(backButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        adView.registerFriendlyView(backButton);

        parent.addView(forwardButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        adView.registerFriendlyView(forwardButton);

        parent.addView(closeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        adView.registerFriendlyView(closeButton);

        //Update button states
        updateNavButtons();
        return parent;
    }

    /**
     * The back button is always disabled and tinted here. Forward is enabled with its tint cleared
     * only when the web view can go forward; otherwise it gets the same tint as back. The null
     * checks cover calls made before createNavMenu has built the buttons.
     */
    private void updateNavButtons() {
        if (backButton != null) {
            backButton.setEnabled(false);
            backButton.getDrawable().setColorFilter(Color.parseColor("#85000000"), PorterDuff.Mode.SRC_ATOP);
        }
        if (forwardButton != null) {
            MraidWebView webView = adView.getWebView();
            if (webView.canGoForward()) {
                forwardButton.setEnabled(true);
                forwardButton.getDrawable().clearColorFilter();
            } else {
                forwardButton.setEnabled(false);
                forwardButton.getDrawable().setColorFilter(Color.parseColor("#85000000"), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * The same rectangle is used for the focused, pressed and selected states. There is no
     * catch-all state, so a button in none of them gets no background from this list.
     */
    private StateListDrawable createButtonBackground() {
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setColor(Color.parseColor("#FF595556"));
        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed}, drawable);
        res.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_pressed}, drawable);
        res.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_pressed}, drawable);
        res.addState(new int[]{android.R.attr.state_selected}, drawable);
        return res;
    }

    /**
     * Runs navRunnable after 2000 ms. onDestroy removes it, so it cannot fire after the activity
     * is destroyed.
     */
    private void scheduleNavReveal() {
        navRevealPending = true;
        handler.postDelayed(navRunnable, 2000);
    }

    /**
     * When the delay has already run, the ready state is applied at once.
     */
    @Override
    public void onReady() {
        mraidReady = true;
        if (!navRevealPending) {
            updateNavVisibility();
        }
    }

    private void updateNavVisibility() {
        if (mraidReady) {
            showIndicator();
            hideNavMenu();
        } else {
            showNavMenu();
            hideIndicator();
        }
    }

    /**
     * Falls back to the superclass handler until onCreate has built the OrientationController.
     */
    @Override
    public OrientationHandler getOrientationHandler() {
        if (orientationHandler != null) {
            return orientationHandler;
        }
        return super.getOrientationHandler();
    }

    /**
     * Updates the forward button to match the web view's history each time a page finishes.
     */
    @Override
    public void onAdPageFinished() {
        updateNavButtons();
    }

    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            closeAd();
        }
    }

    @Override
    public void onAdLoaded(AdResponse response) {

    }

    @Override
    public void onNoAdReturned(AdResponse response) {

    }

    @Override
    public void onAdError(AdError error) {

    }

    /**
     * Closes the bridge first, then calls the close listener at most once, then detaches the ad
     * listener so no further ad callbacks reach this activity. It does not finish the activity.
     */
    private void closeAd() {
        if (adView != null) {
            MraidController bridge = adView.getMraidBridge();
            if (bridge != null) {
                bridge.close();
            }
            CloseListener listener = adView.getCloseListener();
            if (listener != null) {
                listener.onClose();
                //Prevent calling the listener for a second time
                adView.setCloseListener(null);
            }
            adView.setAdListener(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Get activity
        Activity activity = getActivity();
        // The reference is weak, so the ad view can be null here whether none was set or it was
        // already collected.
        adView = InterstitialAd.currentAdRef != null ? InterstitialAd.currentAdRef.get() : null;
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            adminMode = savedInstanceState.getBoolean("InterstitialAdminMode");
        }

        // Created before the early finish, because onDestroy calls handler.removeCallbacks even
        // when no ad view was found.
        this.handler = new Handler();
        if (adView == null) {
            //No reference no entry
            activity.finish();
            return;
        }

        // requestWindowFeature must run before any content is set, and layoutAd sets the content
        // view later in this method.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = activity.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // setFlags changes only the bits in the mask, so this keeps fullscreen and clears
        // translucent navigation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            );
        }

        // The ready listener is registered only when ready has not fired yet. The custom-close
        // flag is read before layoutAd, so the close button first shows with the right graphic.
        MraidController bridge = adView.getMraidBridge();
        orientationHandler = new OrientationController(getActivity(), bridge);
        bridge.setHost(this);
        mraidReady = bridge.isReadyFired();
        if (!mraidReady) {
            bridge.setReadyListener(this);
        }
        defaultIndicatorHidden = bridge.isUseCustomClose();
        layoutAd();
        scheduleNavReveal();
        // notify the webview about this instance of activity
        adView.getWebView().setActivityContext(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(navRunnable);
        if (adView != null) {
            adView.setAdListener(null);
            //Remove the ad view from the container.
            navContainer.removeView(adView);
        }
        // Without a requested close, the ad view is only removed from the layout and stays
        // referenced and unreleased.
        if (closeRequested && adView != null) {
            //Clear the cached reference only if it still points to this ad.
            InterstitialAdView latest = InterstitialAd.currentAdRef.get();
            if (latest == adView) {
                InterstitialAd.currentAdRef = new WeakReference<>(null);
            }
            adView.releaseResources();
        }
    }

    /**
     * Non-back keys return false. Once the bridge is ready, back first steps the web view back
     * through its history. Otherwise it marks a requested close and calls closeAd, consuming the
     * key either way.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }

        if (mraidReady && adView != null) {
            MraidWebView webView = adView.getWebView();
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        closeRequested = true;

        closeAd();
        return true;
    }

    /**
     * Pause and resume are forwarded only when an ad view was found in onCreate.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.adView != null) {
            this.adView.pauseOnActivityPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.adView != null) {
            this.adView.resumeOnActivityResume();
        }
    }

    /**
     * onStart maps to the ad view's onPrepare, and onStop below maps to its onDispose.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (this.adView != null) {
            this.adView.onPrepare();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.adView != null) {
            this.adView.onDispose();
        }
    }

    /**
     * Add the close button.
     */
    private void addCloseButton(boolean interactable) {
        // Adds the button only once. It is added after the ad view, so it is drawn above it in the
        // RelativeLayout. layoutAd passes false for the interactable flag.
        if (closeIndicator != null) {
            return;
        }
        closeIndicator = new CloseButton(getActivity(), "top-right", new CloseClickListener(), interactable);
        navContainer.addView(closeIndicator);
        adView.registerFriendlyView(closeIndicator);
    }

    /**
     * Add the ad to the Interstitial activity
     */
    void layoutAd() {

        // Setting the parent
        navContainer = new RelativeLayout(getActivity());

        // The container is created and set as content even without an ad view. With one, the ABOVE
        // rule keeps the ad from covering the bottom bar.
        if (null != adView) {
            adView.setAdListener(this);
            addNavMenu();
            // Adding the ad to the activity
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layoutParams.addRule(RelativeLayout.ABOVE, navMenu != null ? navMenu.getId() : 123456);
            navContainer.addView(adView, layoutParams);
            addCloseButton(false);
        }

        // Display it normally - the ad covers this activity view.
        getActivity().setContentView(navContainer);
    }


    /**
     * Set the Default Close Indicator Visibility.
     *
     * @param useCustomClose Whether to use the Custom close or not.
     */
    @Override
    public void setCustomClose(boolean useCustomClose) {
        // The flag is stored even when no close button exists yet, so showIndicator applies it
        // later.
        defaultIndicatorHidden = useCustomClose;
        if (closeIndicator == null) {
            //No close indicator available
            return;
        }
        closeIndicator.setShowDefaultIndicator(!useCustomClose);
    }

    @Override
    public Context getHostContext() {
        return null;
    }

    @Override
    public void onHostClosed() {
        // Marks the close as requested so onDestroy releases the ad view and clears the shared
        // reference, then finishes the activity.
        closeRequested = true;
        getActivity().finish();
    }
}
