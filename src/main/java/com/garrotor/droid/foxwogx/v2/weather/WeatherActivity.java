/*
 * Shows the forecast fragment of one weather provider, chosen by an int extra, together with a
 * breaking-news strip and a bottom banner ad. onAfterCreate restores the saved fragment tag and
 * pseudo URL, reads the intent, wires the header views and calls selectProvider. selectProvider
 * fills the shared fields fragment, fragmentTag and displayBlock, and the fragment is placed and
 * the title set only when both fragment and displayBlock are non-null. applyResumeState finishes
 * the screen when either is missing and loads the banner against the fragment's scroll view. For
 * request code 1329, handleActivityResult can build the fragment late and forwards the result to a
 * WDT fragment.
 */
package com.garrotor.droid.foxwogx.v2.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.ads.MediationAdView;
import com.garrotor.droid.ads.common.BreakingNewsHandler;
import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.accuweather.AccuWeatherFragment;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageButton;
import com.garrotor.droid.foxwogx.v2.wdt.forecast.WDTForecastFragment;
import com.garrotor.droid.foxwogx.v2.wsiweather.WsiForecastFragment;

/**
 * Shows the weather screen of the selected weather provider.
 */
public class WeatherActivity extends BaseActivity {
    private static final String FRAGMENT_TAG_ACCU = "weathercontent_accu";
    private static final String FRAGMENT_TAG_WDT = "weathercontent_wdt";
    private static final String FRAGMENT_TAG_WSI = "weathercontent_wsi";
    private static final String EXTRA_PROVIDER = "provider";
    private static final String STATE_SELECTED_FRAGMENT = "selected_fragment";
    private static final String EXTRA_PSEUDO_URL = "saved_pseudo_url";
    /**
     * Starts empty and is also reset to empty when WDT cannot be used; otherwise it holds the tag
     * the current fragment was placed under.
     */
    private String fragmentTag = "";
    /**
     * Set from saved state or the launching intent, handed to a new WDT fragment as its custom
     * location, and when non-empty it enables the icon click that relaunches WDT.
     */
    private String savedPseudoUrl;
    /**
     * Config block of the selected provider, which gives the screen title and the ad context; null
     * means there is nothing to show.
     */
    private DisplayBlock displayBlock;
    private WeatherFragment fragment;
    private BreakingNewsHandler breakingNewsHandler;
    private WeatherIconView weatherIconView;
    private MediationAdView bottomAdView;

    private void selectProvider(int weatherProvider) {
        // The lookup runs before the switch so that a fragment the FragmentManager recreated under
        // the restored tag is reused when its type matches the provider. Example: with restored
        // tag weathercontent_wsi and PROVIDER_ACCU, the WSI fragment fails the instanceof check,
        // so a new AccuWeatherFragment replaces it and the tag becomes weathercontent_accu.
        fragment = (WeatherFragment)getSupportFragmentManager().findFragmentByTag(fragmentTag);
        switch (weatherProvider) {
            case WeatherIconView.ProviderType.PROVIDER_ACCU:
                displayBlock = VerveApplication.getInstance().getConfigManager().getAccuWeather().getBlock();
                if (fragment == null || !(fragment instanceof AccuWeatherFragment)) {
                    fragment = new AccuWeatherFragment();
                    fragmentTag = FRAGMENT_TAG_ACCU;
                }
                break;
            case WeatherIconView.ProviderType.PROVIDER_WSI:
                displayBlock = VerveApplication.getInstance().getConfigManager().getWsiWeather().getBlock();
                if (fragment == null || !(fragment instanceof WsiForecastFragment)) {
                    fragment = new WsiForecastFragment();
                    fragmentTag = FRAGMENT_TAG_WSI;
                }
                break;
            case WeatherIconView.ProviderType.PROVIDER_WDT:
                // WDT is usable only when an endpoint is configured; otherwise an alert is shown
                // and fragment and tag are cleared, so applyResumeState later finishes the
                // activity.
                if (VerveUtils.hasWdtEndpoint(getApplicationContext())) {
                    displayBlock = VerveApplication.getInstance().getConfigManager().getWdtLocation().getBlock();
                    if (fragment == null || !(fragment instanceof WDTForecastFragment)) {
                        fragment = new WDTForecastFragment();
                        // Only a newly created WDT fragment receives the pseudo URL; a reused one
                        // keeps the custom location that WeatherFragment restores from its own
                        // saved state.
                        fragment.setCustomLocation(savedPseudoUrl);
                        fragmentTag = FRAGMENT_TAG_WDT;
                    }
                }
                else if (!VerveUtils.hasWdtEndpoint(getApplicationContext())) {
                    //Display Alert Popup
                    VerveUtils.showAlertDialog(getString(R.string.wdt_endpoint_error_title),
                            getString(R.string.wdt_endpoint_error_message), this);
                    fragment = null;
                    fragmentTag = "";
                }
                break;
            // PROVIDER_NONE, like any unlisted value, leaves displayBlock as it was (null on first
            // use), so nothing is placed and the screen closes on resume.
            case WeatherIconView.ProviderType.PROVIDER_NONE:
                break;
        }
    }

    @Override
    protected void onDestroyExtra() {
        super.onDestroyExtra();
        if (breakingNewsHandler != null) {
            breakingNewsHandler.destroy();
        }
        if (bottomAdView != null) {
            bottomAdView.stopLoading();
        }
    }

    @Override
    protected void pauseAdPreview() {
        super.pauseAdPreview();
        if (bottomAdView != null) {
            bottomAdView.pauseAds();
        }
    }

    @Override
    protected boolean shouldShowOverlay() {
        return true;
    }

    public String getPseudoUrl() {
        return savedPseudoUrl;
    }

    public DisplayBlock getFirstBreakingNewsBlock() {
        return breakingNewsHandler.getFirstDisplayBlock();
    }

    public void refreshWeatherProvider() {
        weatherIconView.refreshProvider();
    }

    public static Intent createIntent(final int provider, String pseudoUrl, Context context) {
        Intent intent = new Intent(context, WeatherActivity.class);
        intent.putExtra(EXTRA_PROVIDER, provider);
        // A null or empty pseudo URL leaves the extra out, so onAfterCreate keeps whatever pseudo
        // URL was restored from saved state.
        if (!TextUtils.isEmpty(pseudoUrl)) {
            intent.putExtra(EXTRA_PSEUDO_URL, pseudoUrl);
        }
        return intent;
    }

    @Override
    public void onNetworkChanged(boolean isAvailable) {
        // Expects selectProvider to have produced a fragment.
        fragment.onVisibilityChanged(isAvailable);
    }

    @Override
    protected void onActivityResultCustom(int requestCode, int resultCode, Intent data) {
        super.onActivityResultCustom(requestCode, resultCode, data);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        setContentView(R.layout.weather_activity);
        // Saved state is read first, so a pseudo URL in the intent extras below overrides the
        // restored one.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(STATE_SELECTED_FRAGMENT)) {
                fragmentTag = savedInstanceState.getString(STATE_SELECTED_FRAGMENT);
            }
            if (savedInstanceState.containsKey(EXTRA_PSEUDO_URL)) {
                savedPseudoUrl = savedInstanceState.getString(EXTRA_PSEUDO_URL);
            }
        }
        // Defaults to PROVIDER_NONE when the extra is missing.
        int weatherProvider = getIntent().getIntExtra(EXTRA_PROVIDER, WeatherIconView.ProviderType.PROVIDER_NONE);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(EXTRA_PSEUDO_URL)) {
                savedPseudoUrl = extras.getString(EXTRA_PSEUDO_URL);
            }
        }
        TextView title = (TextView)findViewById(R.id.textLeft);
        CssImageButton backButton = (CssImageButton)findViewById(R.id.button_back);
        breakingNewsHandler = new BreakingNewsHandler(this, findViewById(R.id.weatherActivityRootView), R.id.recyclerViewBreakingNews, null);
        bottomAdView = (MediationAdView)findViewById(R.id.adview_bottom);
        weatherIconView = (WeatherIconView)findViewById(R.id.weatherIcon);
        // This replaces the click listener that WeatherIconView installs for itself, so the icon's
        // own launch or callback handling does not run on this screen.
        weatherIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relaunches only when this screen holds a pseudo URL, the icon's provider is WDT
                // and a WDT location config exists; the new intent carries no pseudo URL, and this
                // instance is finished.
                if (!TextUtils.isEmpty(savedPseudoUrl) && weatherIconView.getWeatherProvider() == WeatherIconView.ProviderType.PROVIDER_WDT && VerveApplication.getInstance().getConfigManager().getWdtLocation() != null) {
                    Intent intent = createIntent(WeatherIconView.ProviderType.PROVIDER_WDT, null, WeatherActivity.this);
                    startActivity(intent);
                    finish();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs after the views are looked up, because the title is set from displayBlock once the
        // fragment is placed.
        selectProvider(weatherProvider);
        if (fragment != null && displayBlock != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_placeholder, fragment, fragmentTag)
                    .commit();
            // A reused fragment that had been detached is still detached after replace, so a
            // second transaction attaches it.
            if (fragment.isDetached()) {
                getSupportFragmentManager().beginTransaction()
                        .attach(fragment)
                        .commit();
            }
            title.setText(displayBlock.getName());
        }
    }

    @Override
    protected void applyResumeState(boolean viewsCreated) {
        super.applyResumeState(viewsCreated);
        if (bottomAdView != null) {
            bottomAdView.resumeAds();
        }
        // Example: a launch without the provider extra gives PROVIDER_NONE, displayBlock stays
        // null, and the screen finishes here.
        if (fragment == null || displayBlock == null) {
            finish();
        }
        // An existing handler fetches breaking news; a missing one is only created here, and it is
        // asked for news on a later resume.
        if (breakingNewsHandler != null) {
            breakingNewsHandler.requestBreakingNews();
        } else {
            breakingNewsHandler = new BreakingNewsHandler(this, findViewById(R.id.weatherActivityRootView), R.id.recyclerViewBreakingNews, null);
        }
        // The banner loads only when viewsCreated is false and a display block exists. The
        // fragment's scroll view is passed along, or null when there is no fragment.
        if (!viewsCreated && displayBlock != null) {
            View weatherView = fragment != null ? fragment.getScrollView() : null;
            if (bottomAdView != null) {
                bottomAdView.loadBannerAd(displayBlock, null, weatherView);
            }
        }
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The fragment may be null here when selectProvider found no WDT endpoint, so it is
            // rebuilt from the intent's provider once a WDT location block exists.
            // executePendingTransactions runs the replace at once so the fragment is added before
            // the result is forwarded to it. Only a WDT fragment receives the result, after which
            // the icon redraws from cached data.
            case 1329:
                if (VerveApplication.getInstance().getConfigManager().getWdtLocation().getBlock() != null) {
                    if (fragment == null) {
                        selectProvider(getIntent().getIntExtra(EXTRA_PROVIDER, WeatherIconView.ProviderType.PROVIDER_NONE));
                        if (fragment != null && displayBlock != null) {
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.fragment_placeholder, fragment, fragmentTag)
                                    .commit();
                            getSupportFragmentManager().executePendingTransactions();
                        }
                    }
                    if (fragment instanceof WDTForecastFragment) {
                        fragment.onActivityResultNormal(requestCode, resultCode, data);
                        weatherIconView.refreshDisplay();
                    }
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onAfterSave(Bundle outState) {
        super.onAfterSave(outState);
        // Only the tag is saved; on recreation onAfterCreate restores it so that selectProvider
        // can reuse the fragment found under that tag.
        outState.putString(STATE_SELECTED_FRAGMENT, fragmentTag);
    }
}
