/*
 * Activity screen that requests a preview ad as a banner, a medium rectangle or an interstitial,
 * using the value typed into the input field and the state of the switch. onAfterCreate binds the
 * views and routes the three buttons to onClick. onClick clears what the last attempt left and
 * then calls loadAdView or loadInterstitialAd. Both paths build a request with the same category,
 * deep-link scheme and custom query, and send it through AdSdkBridge. Listener callbacks show the
 * error text on failure or no fill, reveal the banner once its page finishes, and display the
 * interstitial as soon as it is ready. onDestroyExtra releases the banner and the current
 * interstitial.
 */
package com.garrotor.droid.foxwogx.v2.creativepreview;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdRequest;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.AdView;
import com.garrotor.advert.Category;
import com.garrotor.advert.InterstitialAd;
import com.garrotor.advert.InterstitialAdListener;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.adwrapper.v2.AdSdkBridge;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;

public class CreativePreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The logger is read from the application singleton while the activity instance is being
     * constructed, so that singleton must already exist by then.
     */
    private final AppLogger logger = VerveApplication.getInstance().getLogger();

    private EditText creativeIdInput;
    private SwitchCompat otasSwitch;
    private TextView errorText;
    private AdView bannerAdView;
    /**
     * Holds only the most recent interstitial: each new load cleans up and replaces it, and
     * onDestroyExtra clears it.
     */
    private InterstitialAd interstitialAd;

    // Builds the custom query appended to the preview ad request.
    @NonNull
    private String buildCustomQuery() {
        String ctg = creativeIdInput.getText().toString();
        boolean otas = otasSwitch.isChecked();
        StringBuilder creativePreview = new StringBuilder();

        // The input text is appended unchanged and "flt" is always 0. For example, input "123"
        // with the switch on gives "&ctg=123&flt=0&nwk=56"; empty input with the switch off gives
        // "&ctg=&flt=0&nwk=54".
        creativePreview.append(String.format("&%s=%s", "ctg", ctg))
                .append(String.format("&%s=%s", "flt", "0"))
                .append(String.format("&%s=%s", "nwk", (otas ? "56" : "54")));
        return creativePreview.toString();
    }

    /**
     * Hides the error text left by an earlier attempt.
     */
    private void hideErrorText() {
        errorText.setVisibility(View.GONE);
   }

    private void hideKeyboard() {
        // getSystemService can return null, hence the check; the window token of the input field
        // identifies the window whose keyboard is hidden.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(creativeIdInput.getWindowToken(), 0);
        }
    }

    private void loadInterstitialAd() {
        // The old listener is detached before cleanUp, so late callbacks from the previous request
        // cannot display it or show the error text.
        if (interstitialAd != null) {
            interstitialAd.setInterstitialAdListener(null);
            interstitialAd.cleanUp();
        }
        // The listener captures the final local `ad`, so onAdReady displays the instance that
        // actually loaded even if the field is replaced later.
        final InterstitialAd ad = new InterstitialAd(this, VerveApplication.getInstance().getConfigManager().getAdApi());
        interstitialAd = ad;
        interstitialAd.setInterstitialAdListener(new InterstitialAdListener() {
            @Override
            public void onAdReady() {
                CreativePreviewActivity.this.logger.logInfo("CreativePreviewActivity-loadInterstitialAd-onAdReady","[Verve ads] Interstitial ad loaded successfully.");
                ad.display();
            }

            @Override
            public void onNoAdReturned() {
                VerveLogger.warnMessage("[Verve ads] Interstitial ad No Fill.");
                CreativePreviewActivity.this.logger.logInfo("CreativePreviewActivity-loadInterstitialAd-onNoAdReturned","[Verve ads] Interstitial ad No Fill.");
                showErrorText();
            }

            @Override
            public void onAdFailed(AdError error) {
                CreativePreviewActivity.this.logger.logFailure("CreativePreviewActivity-loadInterstitialAd-onAdFailed","[Verve ads] Could not load interstitial ad.");
                showErrorText();
            }

            @Override
            public void onAdClosed() {
                CreativePreviewActivity.this.logger.logInfo("CreativePreviewActivity-loadInterstitialAd-onAdClosed","[Verve ads] Interstitial ad Closed.");
            }
        });
        // The request is sent only after the listener is attached, so the result callbacks reach
        // it.
        requestInterstitialAd(interstitialAd);
    }

    private void showErrorText() {
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroyExtra() {
        // After the superclass teardown, the banner is destroyed and the interstitial's listener
        // is detached before cleanup.
        super.onDestroyExtra();
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.setInterstitialAdListener(null);
            interstitialAd.cleanUp();
            // Clearing the field means a later loadInterstitialAd or onDestroyExtra will not clean
            // up the same instance again.
            interstitialAd = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Every click first resets the banner and hides old errors, even for the interstitial
        // button. This stops a banner from an earlier attempt from staying on screen or firing
        // callbacks.
        hideKeyboard();
        resetAdView(bannerAdView);
        hideErrorText();

        switch (view.getId()) {
            case R.id.creative_preview_banner_button:
                loadAdView(AdSize.BANNER);
                break;
            case R.id.creative_preview_inline_button:
                loadAdView(AdSize.MEDIUM_RECTANGLE);
                break;
            case R.id.creative_preview_interstitial_button:
                loadInterstitialAd();
                break;
            // Unknown ids load nothing, but the reset above has already run.
            default:
                break;
        }
    }

    /**
     * Exceptions thrown while the request is being sent are caught here and shown as the error
     * text. Failures reported later arrive through the AdListener set in loadAdView.
     */
    private void requestAd(final AdView pAdView) {
        AdRequest adRequest = new AdRequest();
        adRequest.setCategory(Category.NEWS_AND_INFORMATION);
        pAdView.setScheme(getString(R.string.deep_link_schema));
        pAdView.setCustomQuery(buildCustomQuery());

        try {
            AdSdkBridge.requestBannerAd(pAdView, adRequest, true);
        } catch (Exception e){
            this.logger.logFailure("CreativePreviewActivity-loadAd-onNoAdReturned","[Verve ads] Ad contains errors. AdView@: " + pAdView.hashCode() + ", exception: " + e.getMessage());
            showErrorText();
        }
    }

    @Override
    protected void onAfterCreate(@Nullable Bundle pSavedInstanceState) {
        super.onAfterCreate(pSavedInstanceState);
        setContentView(R.layout.creative_preview_activity);

        creativeIdInput = findViewById(R.id.creative_preview_creative_id_input);
        otasSwitch = findViewById(R.id.creative_preview_otas_switch);
        errorText = findViewById(R.id.creative_preview_error_text);
        bannerAdView = findViewById(R.id.creative_preview_banner_ad_view);

        findViewById(R.id.creative_preview_banner_button).setOnClickListener(this);
        findViewById(R.id.creative_preview_inline_button).setOnClickListener(this);
        findViewById(R.id.creative_preview_interstitial_button).setOnClickListener(this);

        ((TextView) findViewById(R.id.textLeft)).setText(getString(R.string.creative_preview));
        // The back button only finishes the activity; any cleanup of ads happens in
        // onDestroyExtra.
        CssImageButton backButton = (CssImageButton) findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.menuImage).setVisibility(View.GONE);

    }

    /**
     * Reuses the single AdView from the layout. The ad API and size are set again on each call,
     * and the new listener replaces the previous one.
     */
    private void loadAdView(final AdSize adSize) {
        bannerAdView.setVerveAdApi(VerveApplication.getInstance().getConfigManager().getAdApi());
        bannerAdView.setAdSize(adSize);
        this.logger.logInfo("CreativePreviewActivity-loadAd","[Verve ads] create view. AdView@: " + this.bannerAdView.hashCode());
        bannerAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded(AdResponse pAdResponse) {
                // The ternary keeps the log line from failing if the banner field is null when the
                // callback arrives.
                CreativePreviewActivity.this.logger.logInfo("CreativePreviewActivity-loadAd-onAdLoaded","[Verve ads] Ad loaded successfully. Empty: " + pAdResponse.isEmpty() + ", AdView@: " + (CreativePreviewActivity.this.bannerAdView != null ? CreativePreviewActivity.this.bannerAdView.hashCode() : null));
            }

            @Override
            public void onAdError(AdError pAdError) {
                CreativePreviewActivity.this.logger.logFailure("CreativePreviewActivity-loadAd-onAdError", "[Verve ads] Could not load ad because of: " + pAdError + ", AdView@: " + (CreativePreviewActivity.this.bannerAdView != null ? CreativePreviewActivity.this.bannerAdView.hashCode() : null));
                // Error and no-fill take the same path: show the text, then reset the view, which
                // hides it and detaches this listener.
                showErrorText();
                resetAdView(bannerAdView);
            }

            @Override
            public void onNoAdReturned(AdResponse adResponse) {
                CreativePreviewActivity.this.logger.logInfo("CreativePreviewActivity-loadAd-onNoAdReturned","[Verve ads] No Ad was returned. AdView@: " + (CreativePreviewActivity.this.bannerAdView != null ? CreativePreviewActivity.this.bannerAdView.hashCode() : null));
                showErrorText();
                resetAdView(bannerAdView);
            }

            @Override
            public void onAdPageFinished() {
                // The view stays hidden after resetAdView and is made visible only when the ad
                // page finishes loading.
                if(CreativePreviewActivity.this.bannerAdView != null) {
                    CreativePreviewActivity.this.logger.logInfo("CreativePreviewActivity-loadAd-onAdPageFinished", "[Verve ads] Ad Page Finished. AdView@: " + CreativePreviewActivity.this.bannerAdView.hashCode());
                    CreativePreviewActivity.this.bannerAdView.setVisibility(View.VISIBLE);
                }
            }
        });
        requestAd(this.bannerAdView);
    }

    /**
     * Same steps as requestAd, but the request goes through the interstitial entry point of the
     * bridge.
     */
    private void requestInterstitialAd(final InterstitialAd pInterstitialAd) {
        AdRequest adRequest = new AdRequest();
        adRequest.setCategory(Category.NEWS_AND_INFORMATION);
        pInterstitialAd.setScheme(getString(R.string.deep_link_schema));
        pInterstitialAd.setCustomQuery(buildCustomQuery());

        try {
            AdSdkBridge.requestInterstitial(pInterstitialAd, adRequest, true);
        } catch (Exception e){
            this.logger.logFailure("CreativePreviewActivity-loadAd-onNoAdReturned","[Verve ads] Ad contains errors. AdView@: " + pInterstitialAd.hashCode() + ", exception: " + e.getMessage());
            showErrorText();
        }
    }

    /**
     * Accepts null. Clearing the three listeners stops an earlier load from reaching this
     * activity, and GONE hides the view until onAdPageFinished shows it again.
     */
    private void resetAdView(AdView adView) {
        if(adView != null) {
            adView.setAdClickedListener(null);
            adView.setAdListener(null);
            adView.setAdResizeCallback(null);
            adView.setVisibility(View.GONE);
        }
    }
}
