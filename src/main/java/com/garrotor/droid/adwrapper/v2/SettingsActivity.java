/*
 * Builds the settings screen as rows added in order to one LinearLayout, and handles their clicks
 * in a single onClick that switches on each row's ClickType tag. Which rows appear depends on
 * configuration and state: weather sections for enabled providers, paywall and logout rows for an
 * available session or authorization, and an extra section in admin mode. Dialog fragments call
 * public methods such as setTextSizeIndex, onEditionChosen, saveCustomLocation or resetApp. These
 * store the choice, then rebind the affected row found by its tag or close the screen. Weather
 * location screens return a result code that triggers a delayed refresh, and its listener rebinds
 * the location rows. The paused flag keeps dialogs from opening while the screen is paused.
 */
package com.garrotor.droid.adwrapper.v2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.garrotor.capi.ContentError;
import com.garrotor.capi.ErrorCodes;
import com.garrotor.capi.LocaleInfo;
import com.garrotor.capi.LocaleListListener;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.managers.CachedWeatherBlock;
import com.garrotor.droid.foxwogx.managers.EmailSender;
import com.garrotor.droid.foxwogx.pushnotifications.PushHandler;
import com.garrotor.droid.foxwogx.pushnotifications.PushSettingsHelper;
import com.garrotor.droid.foxwogx.v2.accuweather.AccuWeatherLocationActivity;
import com.garrotor.droid.foxwogx.v2.accuweather.WeatherData;
import com.garrotor.droid.foxwogx.v2.adpreview.AdPreviewParametersActivity;
import com.garrotor.droid.foxwogx.v2.adpreview.AdPreviewScreenShotsActivity;
import com.garrotor.droid.foxwogx.v2.autoplay.AutoVideoPlayManager;
import com.garrotor.droid.foxwogx.v2.creativepreview.CreativePreviewActivity;
import com.garrotor.droid.foxwogx.v2.diagnostics.EventLoggerActivity;
import com.garrotor.droid.foxwogx.v2.flexibleui.diagnostics.CSSDiagnosticsActivity;
import com.garrotor.droid.foxwogx.v2.fragments.AppResetDialog;
import com.garrotor.droid.foxwogx.v2.fragments.CategoryLayoutDialog;
import com.garrotor.droid.foxwogx.v2.fragments.FontSizeDialog;
import com.garrotor.droid.foxwogx.v2.fragments.LocaleDialog;
import com.garrotor.droid.foxwogx.v2.fragments.LocationInputDialog;
import com.garrotor.droid.foxwogx.v2.paywall.LoginProvider;
import com.garrotor.droid.foxwogx.v2.paywall.LoginSession;
import com.garrotor.droid.foxwogx.v2.paywall.verve.PaywallLoginHandler;
import com.garrotor.droid.foxwogx.v2.qapreview.QAPreviewActivity;
import com.garrotor.droid.foxwogx.v2.wdt.activities.WDTForecastLocationActivity;
import com.garrotor.droid.foxwogx.v2.wdt.model.LocationItem;
import com.garrotor.droid.foxwogx.v2.weather.WeatherDataListener;
import com.garrotor.droid.foxwogx.v2.wsiweather.WsiForecastLocationActivity;
import com.garrotor.droid.foxwogx.v2.wsiweather.WsiLocation;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Displays current settings for the app
 * Allows user to change them also.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tags of the settings rows, used to dispatch their clicks.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClickType {
        /**
         * Each value is set as a row's tag and matched in onClick, so values must stay distinct.
         * findViewWithTag also finds rows by these values. A tag that is not an Integer is handled
         * as NONE, which falls through to the logging default.
         */
        int NONE = 0;
        int TEXT_SIZE = 1;
        int ACCU_WEATHER_UNITS = 2;
        int ACCU_WEATHER_LOCATION = 3;
        int WSI_WEATHER_UNITS = 4;
        int WSI_WEATHER_LOCATION = 5;
        int WDT_WEATHER_UNITS = 6;
        int WDT_WEATHER_LOCATION = 7;
        int EDITION = 8;
        int RECOMMEND = 9;
        int CONTACT_SUPPORT = 10;
        int ABOUT = 11;
        int LEGAL_LINK = 12;
        int RESET = 13;
        int LOGOUT = 14;
        int PUSH_VIBRATION = 15;
        int PUSH_SOUND = 16;
        int RESERVED_17 = 17;
        int RESERVED_18 = 18;
        int CATEGORY_LAYOUT = 19;
        int AD_LOCATION = 20;
        int RESERVED_21 = 21;
        int RESERVED_22 = 22;
        int RESERVED_23 = 23;
        int RESERVED_24 = 24;
        int RESERVED_25 = 25;
        int RESERVED_26 = 26;
        int PUSH_CUSTOM_ACTION = 27;
        int PAYWALL_ACCOUNT = 28;
        int NATIVE_PLAYER = 29;
        int AD_PREVIEW_SCREENSHOTS = 30;
        int AD_PREVIEW_PARAMETERS = 31;
        int QA_PREVIEW = 32;
        int CSS_DIAGNOSTICS = 33;
        int DIAGNOSTICS_ENDPOINT = 34;
        int CONFIG_ENCRYPTION = 35;
        int EVENT_LOGS = 36;
        int AUTO_PLAY_VIDEOS = 37;
        int FORCE_DELIVER = 38;
        int CREATIVE_PREVIEW = 39;
    }

    //logger
    private AppLogger logger;

    //request codes for opening internal activities
    public static final int REQUEST_ACCU_LOCATION = 1325;
    /**
     * The REQUEST_REFRESH_* values are matched against the result code, not the request code, in
     * refreshWeatherForRequest. Location screens return them to ask for a refresh of their
     * provider.
     */
    public static final int REQUEST_REFRESH_ACCU_WEATHER = 1326;
    public static final int REQUEST_WSI_LOCATION = 1327;
    public static final int REQUEST_REFRESH_WSI_WEATHER = 1328;
    public static final int REQUEST_WDT_LOCATION = 1329;
    public static final int REQUEST_REFRESH_WDT_WEATHER = 1330;
    /**
     * Set as the result by resetApp and onEditionChosen just before the screen finishes.
     */
    public static final int RESULT_SETTINGS_CHANGED = 1400;
    /**
     * Not read anywhere in this class.
     */
    public final static int REQUEST_CODE_RESERVED = 16666;

    /**
     * When a result arrives with this request code, handleActivityResult clears the list and
     * builds every row again.
     */
    public static final int REQUEST_SETTINGS_ABOUT = 1777;

    /**
     * Accuweather location item
     */
    @Nullable
    private View accuLocationItem;

    /**
     * WSI Weather location row
     */
    @Nullable
    private View wsiLocationItem;


    /**
     * WDT Weather location row
     */
    @Nullable
    private View wdtLocationItem;

    /**
     * Push settings handler
     */
    private PushSettingsHelper pushSettingsHandler;

    /**
     * Set to true when the screen is paused
     */
    private boolean paused = false;

    /**
     * Describes if settings view uses dark theme
     */
    private boolean darkTheme = false;

    /**
     * The key is prefixed with this class's fully qualified name, followed by
     * ".REFRESH_UA_APID_VALUE".
     */
    public static final String REFRESH_UA_APID_VALUE_EXTRA = SettingsActivity.class.getName() + ".REFRESH_UA_APID_VALUE";

    /**
     * Legal doc links
     */
    private LinkedHashMap<String, String> legalLinks;

    //weather refresh callback
    private WeatherDataListener weatherCallback;
    /**
     * Parent of all rows. The findViewWithTag lookups in the callback methods search it, so a row
     * can be rebound only while it is attached here.
     */
    private LinearLayout settingsContainer;

    //the currently selected and initial indices for edition selection
    private int selectedEditionIndex;
    /**
     * Both indices are set together in showEditions to the position of the current edition in the
     * fetched list, or to -1 when it is not found.
     */
    private int initialEditionIndex;

    /**
     * Clear the settings handler and release any resources
     */
    private void cleanupPushSettings() {
        // Releases the helper obtained in onAfterCreate and clears the field, so later null checks
        // skip every push call.
        if (pushSettingsHandler != null) {
            pushSettingsHandler.cleanup();
            pushSettingsHandler = null;
        }

        // The application-level push handler is asked to drop its settings handler too, because
        // the helper released above came from it.
        PushHandler pushHandler = VerveApplication.getInstance().getPushHandler();
        if (pushHandler != null) {
            pushHandler.cleanSettingsHandler();
        }
    }

    /**
     * Creates Intent for starting this Activity from the container Activity
     *
     * @param container - a container Activity
     * @return the Intent for starting this Activity from the container
     */
    public static Intent createIntent(Context container) {
        return new Intent(container, SettingsActivity.class);
    }


    /**
     * Parses the legal links resource ("title | url" entries) and returns them as {@link LinkedHashMap}
     *
     * @return map of link titles to urls
     */
    private LinkedHashMap<String, String> parseLegalLinks() {
        // Insertion order is kept, so the rows appear in the same order as the resource entries.
        LinkedHashMap<String, String> legalLinks = new LinkedHashMap<>();

        // A missing resource gives an empty map, so only the privacy row added by
        // buildSettingsItems will appear.
        String[] links = AppResources.getStringArrayResource("legal");

        if (links != null) {
            for (String linkString : links) {
                // The pattern splits on a pipe and removes the whitespace around it. "Terms |
                // terms.html" gives two parts and is kept. "Terms|" gives one part, because Java
                // drops trailing empty strings, and "A|B|C" gives three; both are skipped.
                String[] keyVal = linkString.split("\\s*\\|\\s*");
                if (keyVal.length == 2) {
                    // A repeated title replaces the earlier URL but keeps the earlier position in
                    // the map.
                    legalLinks.put(keyVal[0], keyVal[1]);
                }
            }
        }

        return legalLinks;
    }


    /**
     * Constructs and injects items into the options
     */
    private void buildSettingsItems() {
        // The factory styles rows for darkTheme, so darkTheme must be computed before this runs.
        // onAfterCreate does this.
        SettingsItemFactory factory = new SettingsItemFactory(this, darkTheme);
        LayoutInflater layoutInflater = getLayoutInflater();

        //font size
        View fontItem = factory.createArrowItem(ClickType.TEXT_SIZE, this);
        // Fills in the label and the current font size label. setTextSizeIndex later finds this
        // row by its TEXT_SIZE tag to refresh it.
        bindTextSizeRow(fontItem);
        settingsContainer.addView(fontItem);

        //autoplay video item
        View autoPlayItem = factory.createButtonItem(R.string.settings_auto_play_videos, ClickType.AUTO_PLAY_VIDEOS, this);
        ((TextView) autoPlayItem.findViewById(R.id.textLeft)).setMaxLines(2);
        // The toggle inside the row is bound, not the row itself, and binding also resumes auto
        // play.
        bindOnOffRow(autoPlayItem.findViewById(R.id.buttonOnOff));
        settingsContainer.addView(autoPlayItem);

        // Views supplied by the publisher config are added as they are, with no tag or listener
        // from this class.
        final List<View> settingsViews = VerveApplication.getInstance().getAdConfig().getPublisher().getOverlayViews(this);
        for (View view : settingsViews) {
            settingsContainer.addView(view);
        }

        //accu weather units
        if (VerveApplication.getInstance().getConfigManager().getAccuWeather().isEnabled()) {
            settingsContainer.addView(factory.createSectionHeader(R.string.accu_weather));

            View accuWeatherUnitsItem = factory.createButtonItem(R.string.settings_weather_units, ClickType.ACCU_WEATHER_UNITS, this);
            bindUnitToggleRow(accuWeatherUnitsItem.findViewById(R.id.buttonOnOff), ClickType.ACCU_WEATHER_UNITS);
            settingsContainer.addView(accuWeatherUnitsItem);

            //accu weather location
            accuLocationItem = factory.createArrowItem(ClickType.ACCU_WEATHER_LOCATION, this);
            bindLocationRow(accuLocationItem, ClickType.ACCU_WEATHER_LOCATION);
            settingsContainer.addView(accuLocationItem);
        }

        // The WSI section appears if either WSI weather or WSI traffic is enabled. The units row
        // is always added, but the location row needs WSI weather itself.
        if (VerveApplication.getInstance().getConfigManager().getWsiWeather().isEnabled()
                || VerveApplication.getInstance().getConfigManager().getWsiTraffic().isEnabled()) {
            settingsContainer.addView(factory.createSectionHeader(R.string.wsi_weather));
            //wsi weather units
            View wsiWeatherUnitsItem = factory.createButtonItem(R.string.settings_weather_units, ClickType.WSI_WEATHER_UNITS, this);
            bindUnitToggleRow(wsiWeatherUnitsItem.findViewById(R.id.buttonOnOff), ClickType.WSI_WEATHER_UNITS);
            settingsContainer.addView(wsiWeatherUnitsItem);

            if (VerveApplication.getInstance().getConfigManager().getWsiWeather().isEnabled()) {
                //wsi weather location
                wsiLocationItem = factory.createArrowItem(ClickType.WSI_WEATHER_LOCATION, this);
                bindLocationRow(wsiLocationItem, ClickType.WSI_WEATHER_LOCATION);
                settingsContainer.addView(wsiLocationItem);
            }
        }

        // The WDT section needs both the WDT location block enabled and a non-empty WDT endpoint.
        // Otherwise wdtLocationItem is left as it was.
        if (VerveApplication.getInstance().getConfigManager().getWdtLocation().isEnabled()) {
            if (!TextUtils.isEmpty(VerveUtils.getWdtEndpoint(this))) {
                settingsContainer.addView(factory.createSectionHeader(R.string.wdt_weather));
                //wdt weather units
                View wdtWeatherUnitsItem = factory.createButtonItem(R.string.settings_weather_units, ClickType.WDT_WEATHER_UNITS, this);
                bindUnitToggleRow(wdtWeatherUnitsItem.findViewById(R.id.buttonOnOff), ClickType.WDT_WEATHER_UNITS);
                settingsContainer.addView(wdtWeatherUnitsItem);

                if (VerveApplication.getInstance().getConfigManager().getWdtLocation().isEnabled()) {
                    // wdt weather location
                    wdtLocationItem = factory.createArrowItem(ClickType.WDT_WEATHER_LOCATION, this);
                    bindLocationRow(wdtLocationItem, ClickType.WDT_WEATHER_LOCATION);
                    settingsContainer.addView(wdtLocationItem);
                }
            }
        }

        // Push rows are inserted at this point in the list, only when a push settings helper
        // exists.
        if (pushSettingsHandler != null) {
            pushSettingsHandler.initPushViews(this, settingsContainer);
        }
        //paywall
        if (LoginProvider.isEnabled()) {
            LoginSession session = LoginProvider.getSession();
            if (session.isAvailable()) {
                // The session is attached to this activity before its user name is read.
                session.attach(this);
                settingsContainer.addView(factory.createSectionHeader(R.string.paywall_subscriptions));
                View view = layoutInflater.inflate(R.layout.settings_item_disableable, null);
                view.setTag(ClickType.PAYWALL_ACCOUNT);

                String userName = session.getUserName();
                // Any non-empty user name counts as logged in. Only then is the row clickable (it
                // opens the logout dialog in onClick) and its overlay removed. When logged out,
                // the overlay stays and consumes touches.
                final boolean loggedIn = !TextUtils.isEmpty(userName);
                ((TextView) view.findViewById(R.id.textLeft)).setText(loggedIn ? userName : getString(R.string.paywall_not_logged_in));
                view.setOnClickListener(loggedIn ? this : null);
                setDisabledOverlay(view.findViewById(R.id.disableView), loggedIn);

                settingsContainer.addView(view);
            }
        }
        //app name section
        settingsContainer.addView(factory.createSectionHeader(R.string.app_name));

        //edition row
        View editionItem = factory.createArrowItemRes(R.string.edition, ClickType.EDITION, this);
        bindEditionRow(editionItem);
        settingsContainer.addView(editionItem);

        settingsContainer.addView(factory.createArrowItemRes(R.string.recommend, ClickType.RECOMMEND, this));
        settingsContainer.addView(factory.createArrowItemRes(R.string.contact_support, ClickType.CONTACT_SUPPORT, this));
        settingsContainer.addView(factory.createArrowItemRes(R.string.about, ClickType.ABOUT, this));

        // Parsed again on every build, so a rebuild after the About screen picks up the resource
        // again.
        legalLinks = parseLegalLinks();

        boolean containsPrivacyPolicy = false;

        // The privacy URL comes from user preferences and falls back to a built-in default when it
        // is empty.
        String privacyPolicy = VerveApplication.getInstance().getConfigManager().getUserPreferences().getString("privacy_url", "");
        if (TextUtils.isEmpty(privacyPolicy)) {
            privacyPolicy = "http://legal.example/privacy.html";
        }

        // Titles are matched without regard to case against the two accepted privacy titles. A
        // match means the resource already provides the privacy row.
        for (String key : legalLinks.keySet()) {
            if ("Privacy Policy".equalsIgnoreCase(key) || "New Privacy Policy".equalsIgnoreCase(key)) {
                containsPrivacyPolicy = true;
                break;
            }
        }

        // The privacy entry is put into a new map first and the parsed links are added after it,
        // so the privacy row comes first. For example, a resource with only "Terms" gives the
        // order privacy, then Terms.
        if (!containsPrivacyPolicy) {
            LinkedHashMap<String, String> privacyLink = new LinkedHashMap<>();
            privacyLink.put(getString(R.string.privacy_policy), privacyPolicy);
            privacyLink.putAll(legalLinks);
            legalLinks = privacyLink;
        }

        // Each legal row shows only the title. onClick looks up the URL by the row's displayed
        // text, so a title must match its map key exactly.
        for (String buttonString : legalLinks.keySet()) {
            View lowLabelItem = factory.createArrowItem(ClickType.LEGAL_LINK, this);
            ((TextView) lowLabelItem.findViewById(R.id.textLeft)).setText(buttonString);
            settingsContainer.addView(lowLabelItem);
        }

        final PaywallLoginHandler paywallLoginHandler = new PaywallLoginHandler();
        // The logout row appears only in "verve" paywall mode with a stored authorization. onClick
        // hides it after use.
        if (VerveUtils.getPaywallMode().equals("verve") && paywallLoginHandler.isAuthorized()) {
            settingsContainer.addView(factory.createArrowItemRes(R.string.logout, ClickType.LOGOUT, this));
        }

        // For this one package the creative preview row is shown to every user. The admin section
        // below then skips its own copy, so the row is never listed twice.
        boolean newsPackage = getPackageName().equals("com.garrotor.droid.vrvadnews");
        if (newsPackage) {
            View adPreviewItem = factory.createArrowItemRes(R.string.creative_preview, ClickType.CREATIVE_PREVIEW, this);
            settingsContainer.addView(adPreviewItem);
        }

        settingsContainer.addView(factory.createArrowItemRes(R.string.reset, ClickType.RESET, this));

        final AppPreferences preferences = AppPreferences.getInstance();
        // Both ad preview rows depend on a single preference flag and appear outside admin mode.
        if (preferences.isAdPreviewActivated()) {
            settingsContainer.addView(factory.createArrowItemRes(R.string.ad_preview_screenshots, ClickType.AD_PREVIEW_SCREENSHOTS, this));
            settingsContainer.addView(factory.createArrowItemRes(R.string.ad_preview_parameters, ClickType.AD_PREVIEW_PARAMETERS, this));
        }

        // Everything below is shown only in admin mode. These rows show diagnostics or open tools
        // that are not in the normal list.
        if (preferences.isAdminMode()) {
            settingsContainer.addView(factory.createSectionHeader(R.string.admin));

            if (!newsPackage) {
                View previewItem = factory.createArrowItemRes(R.string.creative_preview, ClickType.CREATIVE_PREVIEW, this);
                settingsContainer.addView(previewItem);
            }

            // Made with createPlainItem and bound here to show the device type.
            View deviceTypeItem = factory.createPlainItem();
            bindDeviceTypeRow(deviceTypeItem);
            settingsContainer.addView(deviceTypeItem);

            View deviceSizeItem = factory.createPlainItem();
            bindDeviceSizeRow(deviceSizeItem);
            settingsContainer.addView(deviceSizeItem);

            View layoutModeItem = factory.createArrowItem(ClickType.CATEGORY_LAYOUT, this);
            bindCategoryLayoutRow(layoutModeItem);
            settingsContainer.addView(layoutModeItem);

            View adLocationItem = factory.createArrowItem(ClickType.AD_LOCATION, this);
            bindAdLocationRow(adLocationItem);
            settingsContainer.addView(adLocationItem);

            // Both rows are added first and bound together afterwards, because the advertising
            // info object supplies both the id and its source.
            View adUiItem = factory.createBlankItem();
            settingsContainer.addView(adUiItem);

            View adUisItem = factory.createPlainItem();
            settingsContainer.addView(adUisItem);
            bindAdUiRow(adUiItem, adUisItem);

            if (pushSettingsHandler != null) {
                pushSettingsHandler.initAdminSettings(this, settingsContainer);
            }

            View nativePlayerItem = factory.createButtonItem(R.string.use_native_player, ClickType.NATIVE_PLAYER, this);
            // The toggle is set straight from the preference. onClick flips the preference and
            // reads it back into the same toggle.
            SettingsItemFactory.setToggleState(nativePlayerItem.findViewById(R.id.buttonOnOff), AppPreferences.getInstance().isNativePlayerEnabled());
            settingsContainer.addView(nativePlayerItem);

            if (preferences.isQaPreviewActivated()) {
                settingsContainer.addView(factory.createArrowItemRes(R.string.qa_preview_settings, ClickType.QA_PREVIEW, this));
            }

            if (preferences.isCssDiagnosticsActivated()) {
                settingsContainer.addView(factory.createArrowItemRes(R.string.css_diagnostics, ClickType.CSS_DIAGNOSTICS, this));
            }

            String endpoint = AppPreferences.getInstance().getAdminDiagnosticsEndpoint();
            if (!TextUtils.isEmpty(endpoint)) {
                // This factory call gets no listener argument, so the listener is set on the next
                // lines. The same applies to the two tagged items below.
                View defaultEndpointItem = factory.createValueItem(R.string.diagnostics_configuration_endpoint, endpoint, ClickType.DIAGNOSTICS_ENDPOINT);
                settingsContainer.addView(defaultEndpointItem);
                defaultEndpointItem.setOnClickListener(this);
            }
            if (AppPreferences.getInstance().isAdminDiagnosticsEventLogger()) {
                settingsContainer.addView(factory.createArrowItemRes(R.string.diagnostics_event_logs, ClickType.EVENT_LOGS, this));
            }
            if (AppPreferences.getInstance().isAdminDiagnosticsForceDeliver()) {
                View forceDeliverItem = factory.createTaggedItem("Force Deliver Payload", ClickType.FORCE_DELIVER);
                settingsContainer.addView(forceDeliverItem);
                forceDeliverItem.setOnClickListener(this);
            }
            if (AppPreferences.getInstance().isAdminDecryptedConfig()) {
                View jsonConfigurationEncryption = factory.createTaggedItem("Default Configuration Encryption", ClickType.CONFIG_ENCRYPTION);
                settingsContainer.addView(jsonConfigurationEncryption);
                jsonConfigurationEncryption.setOnClickListener(this);
            }
        }
    }

    /**
     * Sets the layout, logger, push helper and container, then computes the theme and builds the
     * rows. The push helper is null when the application has no push handler, and every use checks
     * for that.
     */
    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        final VerveApplication application = VerveApplication.getInstance();
        logger = application.getLogger();

        pushSettingsHandler = application.getPushHandler() != null ? application.getPushHandler().getSettingsHandler() : null;

        this.settingsContainer = (LinearLayout) findViewById(R.id.settingsContainer);

        //cancel button code
        TextView txtTitle = (TextView) findViewById(R.id.text_title);
        txtTitle.setText(R.string.settings);

        Button cancelButton = (Button) findViewById(R.id.button_close);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        SettingsItemFactory.styleTitleBar(findViewById(R.id.rootView));
        application.getFlexibleUi().applyFlexibleUi(findViewById(R.id.rootView));
        Integer settingsBackgroundColor = VerveApplication.getInstance().getFlexibleUi().getSettingsBackgroundColor(getApplicationContext());
        // With no settings-screen colour, white is assumed, which gives the light theme.
        darkTheme = VerveUtils.isDarkColor(settingsBackgroundColor == null ? Color.WHITE : settingsBackgroundColor);

        // Must come after settingsContainer, pushSettingsHandler and darkTheme are set, since the
        // build reads all three.
        buildSettingsItems();
    }

    private void bindDeviceTypeRow(View editionItem) {
        ((TextView) editionItem.findViewById(R.id.textLeft)).setText(R.string.device_type);
        ((TextView) editionItem.findViewById(R.id.textRight)).setText(VerveUtils.isTablet() ? R.string.device_type_tablet : R.string.device_type_phone);
    }

    /**
     * Maps the screen's densityDpi to a bucket name and shows it after the screen size name,
     * joined by " & ". For example, 320 gives "xhdpi" and 420 gives "420dpi". A value with no
     * case, such as 450, shows "unknown density [450 dpi]".
     */
    private void bindDeviceSizeRow(View editionItem) {
        String density;

        switch (getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                density = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                density = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                density = "hdpi";
                break;
            case DisplayMetrics.DENSITY_TV:
                density = "tvdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                density = "xhdpi";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                density = "xxhdpi";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                density = "xxxhdpi";
                break;
            case 260:
                density = "260dpi";
                break;
            case 280:
                density = "280dpi";
                break;
            case 300:
                density = "300dpi";
                break;
            case 340:
                density = "340dpi";
                break;
            case 360:
                density = "360dpi";
                break;
            case 400:
                density = "400dpi";
                break;
            case 420:
                density = "420dpi";
                break;
            case 560:
                density = "560dpi";
                break;
            default:
                density = String.format("unknown density [%s dpi]", getResources().getDisplayMetrics().densityDpi);
        }

        ((TextView) editionItem.findViewById(R.id.textLeft)).setText(R.string.device_size);
        ((TextView) editionItem.findViewById(R.id.textRight)).setText(String.format("%s & %s", VerveUtils.getScreenSize(this).getName(), density));
    }

    private void bindEditionRow(View editionItem) {
        ((TextView) editionItem.findViewById(R.id.textLeft)).setText(R.string.edition);
        ((TextView) editionItem.findViewById(R.id.textRight)).setText(VerveApplication.getInstance().getConfigManager().getCurrentLocale().getName());
    }

    private void bindCategoryLayoutRow(View categoryLayoutItem) {
        ((TextView) categoryLayoutItem.findViewById(R.id.textLeft)).setText(R.string.category_layout);
        ((TextView) categoryLayoutItem.findViewById(R.id.textRight)).setText(AppPreferences.getInstance().getStoredLayoutMode().getName());
    }

    /**
     * DecimalFormat "0.0##" shows one to three decimals, so 40 shows as "40.0" and 12.34567 as
     * "12.346". With no stored location the value text is cleared.
     */
    private void bindAdLocationRow(View adLocationItem) {
        ((TextView) adLocationItem.findViewById(R.id.textLeft)).setText(R.string.ad_location);
        Location location = AppPreferences.getInstance().getAdminAdLocation();
        if (location != null) {
            String locationText = String.format(getResources().getString(R.string.lat_long_), new DecimalFormat("0.0##").format(location.getLatitude()), new DecimalFormat("0.0##").format(location.getLongitude()));
            ((TextView) adLocationItem.findViewById(R.id.textRight)).setText(locationText);
        } else {
            ((TextView) adLocationItem.findViewById(R.id.textRight)).setText("");
        }
    }

    /**
     * The literal text "null" is shown when the advertising info or one of its fields is missing.
     */
    private void bindAdUiRow(View aduiItem, View aduisItem) {
        String adui = null;
        String adisSource = null;

        AppPreferences.AdvertisingInfo advertisingInfo = AppPreferences.getInstance().getAdvertisingInfo();
        if (advertisingInfo != null) {
            adui = advertisingInfo.getAdvertisingId();
            adisSource = advertisingInfo.getSource();
        }

        ((TextView) aduiItem.findViewById(R.id.textLeft)).setText(R.string.ad_ui);
        ((TextView) aduiItem.findViewById(R.id.textRight)).setText(adui == null ? "null" : adui);

        ((TextView) aduisItem.findViewById(R.id.textLeft)).setText(R.string.ad_uis);
        ((TextView) aduisItem.findViewById(R.id.textRight)).setText(adisSource == null ? "null" : adisSource);
    }

    /**
     * @param textSizeItem text size row
     */
    private void bindTextSizeRow(View textSizeItem) {
        ((TextView) textSizeItem.findViewById(R.id.textLeft)).setText(R.string.text_size);
        ((TextView) textSizeItem.findViewById(R.id.textRight)).setText(AppPreferences.getInstance().getFontSize().getLabel());
    }

    /**
     * @param button Control that represents autoplay state
     */
    private void bindOnOffRow(View button) {
        ((TextView) button.findViewById(R.id.textOff)).setText(R.string.settings_off);
        ((TextView) button.findViewById(R.id.textOn)).setText(R.string.settings_on);

        // Auto play is resumed on every bind. In onClick the toggle pauses auto play just before
        // rebinding, so each toggle ends with this resume.
        AutoVideoPlayManager.resumeAutoPlay();
        SettingsItemFactory.setToggleState(button, AppPreferences.getInstance().isAutoPlayEnabled());
    }

    /**
     * If unit mode is 0, "Fahrenheit" text in the toggle's info text view, "Celsius" otherwise
     * Off position is Fahrenheit, On position is Celsius
     *
     * @param target view that represents units mode
     */
    @SuppressLint("SwitchIntDef")
    private void bindUnitToggleRow(View target, int unitType) {
        // An unknown type returns before the view is touched, leaving the toggle as it was.
        int unitsMode;
        switch (unitType) {
            case ClickType.ACCU_WEATHER_UNITS:
                unitsMode = AppPreferences.getInstance().getAccuWeatherUnitsMode();
                break;
            case ClickType.WSI_WEATHER_UNITS:
                unitsMode = AppPreferences.getInstance().getWsiWeatherUnitsMode();
                break;
            case ClickType.WDT_WEATHER_UNITS:
                unitsMode = AppPreferences.getInstance().getWdtWeatherUnitsMode();
                break;
            default:
                return;
        }

        ((TextView) target.findViewById(R.id.textOff)).setText(R.string.weather_unit_fahrenheit);
        ((TextView) target.findViewById(R.id.textOn)).setText(R.string.weather_unit_celsius);

        // Only 0 shows the off position (Fahrenheit); any other stored mode shows on (Celsius).
        // onClick switches 0 to 1 and anything else to 0.
        SettingsItemFactory.setToggleState(target, unitsMode != 0);
    }

    /**
     * Bind location row
     *
     * @param locationItem Item representing location
     * @param clickType    Whether it is Accuweather, WSI or WDT weather
     */
    public void bindLocationRow(final View locationItem, int clickType) {
        // Null is logged and ignored, because the location row fields stay null for sections that
        // were not built.
        if (locationItem == null) {
            VerveLogger.log("Settings Activity - Cannot set Location title: passed view is null");
            return;
        }
        // If the chosen branch leaves the builder empty, resolveLocationName supplies a
        // placeholder text and starts an asynchronous locality lookup.
        final StringBuilder stringBuilder = new StringBuilder();
        // Runs after the lookup completes and writes the locality over the placeholder that the
        // end of this method has already set.
        LocationLookup.LocalityCallback fallbackLocalityCallback = new LocationLookup.LocalityCallback() {
            @Override
            public void onLocality(final String locality) {
                ((TextView) locationItem.findViewById(R.id.textRight)).setText(locality);
            }
        };

        switch (clickType) {
            case ClickType.WDT_WEATHER_LOCATION: {
                //Wdt has predefined location
                if (VerveApplication.getInstance().getConfigManager().getWdtLocation().getMode().equals("lock")) {
                    stringBuilder.append(getResources().getString(R.string.wdt_location_locked));
                } else {
                    // Gives "name, description", or just "name". With an empty name nothing is
                    // added and the description is ignored.
                    LocationItem wdtLocation = AppPreferences.getInstance().getWdtSelectedLocation();
                    if (wdtLocation != null) {
                        if (!TextUtils.isEmpty(wdtLocation.getName())) {
                            stringBuilder.append(wdtLocation.getName());
                            if (!TextUtils.isEmpty(wdtLocation.getDescription())) {
                                stringBuilder.append(", ");
                                stringBuilder.append(wdtLocation.getDescription());
                            }
                        }
                    }
                }
                if (stringBuilder.toString().isEmpty()) {
                    stringBuilder.append(resolveLocationName(clickType, fallbackLocalityCallback));
                }
                break;
            }
            case ClickType.WSI_WEATHER_LOCATION: {
                WsiLocation location = AppPreferences.getInstance().getWsiLocation();
                if (location != null) {
                    final String name = location.getName();
                    final String state = location.getStateName();

                    stringBuilder.append(name);
                    // The state is added only when non-empty, giving "name" or "name, state".
                    if (!TextUtils.isEmpty(state)) {
                        stringBuilder.append(", ").append(state);
                    }
                }
                if (stringBuilder.toString().isEmpty()) {
                    stringBuilder.append(resolveLocationName(clickType, fallbackLocalityCallback));
                }
                break;
            }
            case ClickType.ACCU_WEATHER_LOCATION: {
                WeatherData weatherData = VerveApplication.getInstance().getConfigManager().getWeatherData();
                if (weatherData != null) {
                    final String city = weatherData.getCity();
                    final String country = weatherData.getCountryCode();
                    final String admin = weatherData.getAdminArea();

                    // With country "US" and an admin area the text is "city, admin", for example
                    // "Austin, TX". Any other country gives "city, country", and with no country
                    // code the city is shown alone.
                    stringBuilder.append(city);
                    if (!TextUtils.isEmpty(country)) {
                        stringBuilder.append(", ");
                        if (country.equals("US") && !TextUtils.isEmpty(admin)) {
                            stringBuilder.append(admin);
                        } else {
                            stringBuilder.append(country);
                        }
                    }
                }
                if (stringBuilder.toString().isEmpty()) {
                    stringBuilder.append(resolveLocationName(clickType, fallbackLocalityCallback));
                }
                break;
            }
        }
        ((TextView) locationItem.findViewById(R.id.textLeft)).setText(R.string.settings_weather_location);
        ((TextView) locationItem.findViewById(R.id.textRight)).setText(stringBuilder.toString());
    }

    /**
     * Time of the last handled click, used to ignore double clicks
     */
    private long lastClickTime = 0;

    /**
     * @param v clicked settings row
     */
    @Override
    public void onClick(final View v) {
        // Clicks within 600 ms of the last handled click are dropped. For example, after a click
        // at 10000 ms, one at 10500 is ignored and one at 10601 is handled. Ignored clicks do not
        // move lastClickTime.
        long currentClickTime = new Date().getTime();

        //if we get this too soon, then ignore it
        if (currentClickTime - lastClickTime <= 600) {
            VerveLogger.log("Ignored double click");
            return;
        }

        lastClickTime = currentClickTime;

        int clickType;
        try {
            // The tag is cast to Integer and unboxed, so a tag of another type throws
            // ClassCastException and becomes NONE.
            clickType = (int) v.getTag();
        } catch (ClassCastException e) {
            clickType = ClickType.NONE;
        }

        switch (clickType) {
            case ClickType.CATEGORY_LAYOUT:
                //layout category selector
                if (!paused) {
                    CategoryLayoutDialog dialog = CategoryLayoutDialog.createWithCurrentMode();
                    dialog.show(getSupportFragmentManager(), "admin_category_layout_dialog");
                }
                break;
            case ClickType.AD_LOCATION:
                //ad location button
                if (!paused) {
                    LocationInputDialog dialog = LocationInputDialog.createWithCurrentLocation();
                    dialog.show(getSupportFragmentManager(), "admin_ad_location_dialog");
                }
                break;
            case ClickType.TEXT_SIZE:
                if (!paused) {
                    FontSizeDialog fontSizeDialog = FontSizeDialog.createWithCurrentSize();
                    fontSizeDialog.show(getSupportFragmentManager(), "font_size_dialog");
                }
                break;
            case ClickType.ACCU_WEATHER_UNITS: {
                int unitsMode = AppPreferences.getInstance().getAccuWeatherUnitsMode();
                // The stored mode is flipped between 0 and 1 before the row is rebound, so the
                // toggle reflects the new value.
                AppPreferences.getInstance().setAccuWeatherUnitsMode(unitsMode == 0 ? 1 : 0);
                bindUnitToggleRow(v, ClickType.ACCU_WEATHER_UNITS);
                break;
            }
            case ClickType.ACCU_WEATHER_LOCATION:
                // The location screen's result code later decides, through handleActivityResult,
                // whether AccuWeather data is refreshed.
                startActivityForResult(AccuWeatherLocationActivity.createIntent(this), REQUEST_ACCU_LOCATION);
                break;
            case ClickType.WSI_WEATHER_UNITS: {
                int unitsMode = AppPreferences.getInstance().getWsiWeatherUnitsMode();
                AppPreferences.getInstance().setWsiWeatherUnitsMode(unitsMode == 0 ? 1 : 0);
                bindUnitToggleRow(v, ClickType.WSI_WEATHER_UNITS);
                break;
            }
            case ClickType.WSI_WEATHER_LOCATION:
                startActivityForResult(WsiForecastLocationActivity.createIntent(this), REQUEST_WSI_LOCATION);
                break;
            case ClickType.WDT_WEATHER_UNITS: {
                int unitsMode = AppPreferences.getInstance().getWdtWeatherUnitsMode();
                AppPreferences.getInstance().setWdtWeatherUnitsMode(unitsMode == 0 ? 1 : 0);
                bindUnitToggleRow(v, ClickType.WDT_WEATHER_UNITS);
                break;
            }
            case ClickType.WDT_WEATHER_LOCATION:
                // In "lock" mode only a toast is shown and the location screen is not opened.
                if (VerveApplication.getInstance().getConfigManager().getWdtLocation().getMode().equals("lock")) {
                    Toast.makeText(this, getString(R.string.wdt_toast_location_locked), Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = WDTForecastLocationActivity.createIntent(this, WDTForecastLocationActivity.LocationSource.FROM_SETTINGS, null);
                    // Requests the slide-left transition by enum name, in the extra that the
                    // opened activity reads.
                    intent.putExtra("FragmentActivity.ApplayTransitionAnimation", BaseActivity.TransitionAnimation.ANIMATION_SLIDE_LEFT.name());
                    startActivityForResult(intent, REQUEST_WDT_LOCATION);
                }
                break;
            case ClickType.EDITION:
                showEditions();
                break;
            case ClickType.RECOMMEND: {
                String playStoreUrl = VerveUtils.getPlayStoreUrl(this);
                String content = getString(R.string.recommend_body, getString(R.string.app_name), playStoreUrl);
                String appName = getString(R.string.app_name);
                // One specific app name is swapped for a longer name in the mail subject only. The
                // body still uses the plain app name.
                String subjectAppName = "Noticias ETX".equals(appName) ? "Noticias del Este de Texas" : appName;
                EmailSender emailSender = EmailSender.getInstance();
                emailSender.show(getSupportFragmentManager(), "", getString(R.string.recommend_subject, subjectAppName), content, null, getString(R.string.recommend));
                break;
            }
            case ClickType.CONTACT_SUPPORT:
                VerveUtils.contactSupport(this);
                break;
            case ClickType.ABOUT:
                startActivityForResult(SettingsAboutActivity.createIntent(this), REQUEST_SETTINGS_ABOUT);
                break;
            case ClickType.LEGAL_LINK: {
                // The URL is found by the row's displayed title, which buildSettingsItems set from
                // the map key. A null or invalid URL is only logged.
                String url = legalLinks.get(((TextView) v.findViewById(R.id.textLeft)).getText());

                if (URLUtil.isValidUrl(url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    VerveLogger.log("SettingsActivity: privacy policy url not valid");
                }
                break;
            }
            case ClickType.RESET:
                if (!paused) {
                    AppResetDialog dlg = AppResetDialog.create();
                    dlg.show(getSupportFragmentManager(), "app_reset_dialog");
                }
                break;
            // With a stored authorization, it clears it, tells the user and sets result code 9090.
            // Without one, it only says the user is already logged out. The row is hidden either
            // way.
            case ClickType.LOGOUT: {
                final PaywallLoginHandler paywallLoginHandler = new PaywallLoginHandler();
                if (paywallLoginHandler.isAuthorized()) {
                    paywallLoginHandler.clearAuthorization();
                    VerveUtils.showAlertDialog(getString(R.string.paywall_content_dialog_logged_out_title), getString(R.string.paywall_content_dialog_logged_out), this);
                    setResult(9090);
                } else {
                    VerveUtils.showAlertDialog(getString(R.string.paywall_content_dialog_logged_out_title), getString(R.string.paywall_content_dialog_logged_out_already), this);
                }
                v.setVisibility(View.GONE);
                break;
            }
            case ClickType.PUSH_VIBRATION:
                if (pushSettingsHandler != null) {
                    pushSettingsHandler.toggleVibration(v);
                }
                break;
            case ClickType.PUSH_SOUND:
                if (pushSettingsHandler != null) {
                    pushSettingsHandler.toggleSound(v);
                }
                break;
            case ClickType.PUSH_CUSTOM_ACTION:
                if (pushSettingsHandler != null) {
                    // The helper gets this activity and the click type, and runs its own
                    // configured action.
                    pushSettingsHandler.customAction(this, ClickType.PUSH_CUSTOM_ACTION);
                }
                break;
            case ClickType.PAYWALL_ACCOUNT: {
                // Any dialog still shown is dismissed first, so at most one logout dialog is open.
                if (logoutDialog != null) {
                    logoutDialog.dismiss();
                }

                // The confirm listener gets this row, so a successful logout can update it through
                // LogoutCallback. Cancel and back both dismiss the dialog and clear the field.
                logoutDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.paywall_logout)
                        .setMessage(R.string.paywall_logout_message)
                        .setPositiveButton(R.string.yes, new LogoutClickListener(this, v))
                        .setNegativeButton(R.string.paywall_logout_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                logoutDialog.dismiss();
                                logoutDialog = null;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                logoutDialog.dismiss();
                                logoutDialog = null;
                            }
                        })
                        .create();

                logoutDialog.show();
                break;
            }
            case ClickType.NATIVE_PLAYER:
                // The preference is read back after being set, so the toggle shows the value
                // actually stored.
                boolean nativePlayerEnabled = AppPreferences.getInstance().isNativePlayerEnabled();
                AppPreferences.getInstance().setUseNativePlayer(!nativePlayerEnabled);
                SettingsItemFactory.setToggleState(v, AppPreferences.getInstance().isNativePlayerEnabled());
                break;
            case ClickType.AD_PREVIEW_SCREENSHOTS:
                startActivity(new Intent(this, AdPreviewScreenShotsActivity.class));
                break;
            case ClickType.AD_PREVIEW_PARAMETERS:
                startActivity(new Intent(this, AdPreviewParametersActivity.class));
                break;
            case ClickType.QA_PREVIEW:
                startActivity(new Intent(this, QAPreviewActivity.class));
                break;
            case ClickType.CSS_DIAGNOSTICS:
                startActivity(new Intent(this, CSSDiagnosticsActivity.class));
                break;
            case ClickType.DIAGNOSTICS_ENDPOINT:
                AdSdkBridge.requestConfiguration();
                break;
            case ClickType.CONFIG_ENCRYPTION:
                // Writes the default config to a temporary file and offers it through a share
                // chooser.
                shareConfigFile(AdSdkBridge.getDefaultConfig());
                break;
            case ClickType.EVENT_LOGS:
                startActivity(new Intent(this, EventLoggerActivity.class));
                break;
            case ClickType.AUTO_PLAY_VIDEOS:
                AppPreferences pref = AppPreferences.getInstance();
                pref.setAutoPlayEnabled(!pref.isAutoPlayEnabled());
                // Pausing here comes before bindOnOffRow, which resumes auto play after showing
                // the new state.
                AutoVideoPlayManager.pauseAutoPlay();
                bindOnOffRow(v);
                break;
            case ClickType.FORCE_DELIVER:
                AdSdkBridge.forceDeliver();
                break;
            case ClickType.CREATIVE_PREVIEW: {
                startActivity(new Intent(this, CreativePreviewActivity.class));
                break;
            }
            default:
                // Reached for NONE, for untagged rows and for any tag with no case above. The
                // value is only logged.
                logger.logOther(
                        "SettingsActivity-onClick",
                        "Settings type: " + clickType
                );
        }
    }

    /**
     * Package-private so LogoutClickListener can dismiss and clear it. It is non-null only while a
     * logout dialog is shown.
     */
    AlertDialog logoutDialog;

    /**
     * Loads available editions and displays them to the user
     */
    private void showEditions() {
        // The progress dialog is dismissed in both callbacks before anything else is shown.
        VerveUtils.showProgressDialog(getResources().getString(R.string.loading_locales_), "", this);

        VerveApplication.getInstance().getConfigManager().fetchLocales(new LocaleListListener() {
            @Override
            public void onSuccess(final List<LocaleInfo> locales) {
                // Both indices start at -1 and are set to the first locale whose name equals the
                // current edition's name. For example, with locales A, B, C and current B, both
                // become 1.
                selectedEditionIndex = initialEditionIndex = -1;
                LocaleInfo currentEdition = VerveApplication.getInstance().getConfigManager().getCurrentLocale();

                int i = 0;
                for (LocaleInfo item : locales) {
                    if (item.getName().compareTo(currentEdition.getName()) == 0) {
                        selectedEditionIndex = initialEditionIndex = i;
                        break;
                    }
                    i++;
                }

                VerveUtils.dismissProgressDialog();
                // If the screen paused during the fetch, the locales are discarded and no dialog
                // is shown.
                if (!paused) {
                    LocaleDialog dialog = LocaleDialog.newInstance(locales, selectedEditionIndex, initialEditionIndex);
                    dialog.show(getSupportFragmentManager(), "dialog_edition_select");
                }
            }

            @Override
            public void onFailure(final ContentError error) {
                VerveUtils.dismissProgressDialog();
                VerveUtils.showAlertDialog(getString(R.string.show_locales), VerveUtils.getLocalizedResourceString(error, SettingsActivity.this), SettingsActivity.this);
            }
        });
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // After 500 ms on the current thread's looper, the result code, not the request code,
        // decides which weather refresh runs. This happens for every request, and codes that match
        // no refresh do nothing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshWeatherForRequest(resultCode);
            }
        }, 500);

        // Coming back from About rebuilds the whole list. All rows are removed first so none
        // appear twice.
        if (REQUEST_SETTINGS_ABOUT == requestCode) {
            LinearLayout container = settingsContainer;
            if (container != null) {
                container.removeAllViews();
                buildSettingsItems();
            }
        }
    }

    @Override
    protected void onDestroyExtra() {
        // The progress dialog and push resources are released before the base class tears down.
        VerveUtils.dismissProgressDialog();
        cleanupPushSettings();
        super.onDestroyExtra();
    }

    @Override
    protected void pauseAdPreview() {
        super.pauseAdPreview();
        // Blocks dialog fragments and stops refreshLocationRows from rebinding rows until the next
        // resume.
        paused = true;
        if (pushSettingsHandler != null) {
            pushSettingsHandler.onPause(this);
        }
    }

    @Override
    protected void applyResumeState(boolean releaseAd) {
        super.applyResumeState(releaseAd);
        // A new listener is created on each resume, and later weather refreshes use it. Success
        // and error both end in refreshLocationRows, which also dismisses the progress dialog.
        weatherCallback = new WeatherDataListener() {
            @Override
            public void onError(Exception ex) {
                refreshLocationRows();
            }

            @Override
            public void onDataChanged() {
                refreshLocationRows();
            }
        };
        paused = false;
        if (pushSettingsHandler != null) {
            pushSettingsHandler.onResume();
        }

        VerveApplication.getInstance().getConfigManager().setSearchState(null, null, ErrorCodes.code306);
    }

    /**
     * Loads the editions again and shows the edition selection
     */
    public void openEditionSelection() {
        showEditions();
    }

    /**
     * Resets the app: clears preferences and cached configuration and closes the screen
     */
    public void resetApp() {
        // The push helper is told about the reset before preferences are cleared. Then cached
        // config and session are reset and a new configuration is requested. The screen closes
        // with RESULT_SETTINGS_CHANGED.
        if (pushSettingsHandler != null) {
            pushSettingsHandler.onAppReset();
        }

        AppPreferences.getInstance().clearAllPreferences();
        System.gc();
        VerveApplication.getInstance().getConfigManager().clearCache();
        VerveApplication.getInstance().getConfigManager().resetSession();
        AdSdkBridge.requestConfiguration();
        System.gc();

        this.setResult(RESULT_SETTINGS_CHANGED);
        finish();
    }

    /**
     * @param settingsItemIndex index of the chosen font size
     */
    public void setTextSizeIndex(int settingsItemIndex) {
        // The index must be valid for FontSize.VALUES, or the array access throws. The text size
        // row is then found by its tag and rebound if present.
        AppPreferences.getInstance().setFontSize(AppPreferences.FontSize.VALUES[settingsItemIndex]);
        View textSizeCell = settingsContainer.findViewWithTag(ClickType.TEXT_SIZE);
        if (textSizeCell != null) {
            bindTextSizeRow(textSizeCell);
        }
    }

    /**
     * @param info chosen edition
     */
    public void onEditionChosen(LocaleInfo info) {
        // Stores the locale, then closes with RESULT_SETTINGS_CHANGED for the caller to handle.
        VerveApplication.getInstance().getConfigManager().setLocale(info);
        setResult(RESULT_SETTINGS_CHANGED);
        finish();
    }

    /**
     * @param layoutMode final layout mode
     */
    public void onCategoryLayoutChosen(AppPreferences.LayoutMode layoutMode) {
        // The flexible UI is refreshed only when the layout row is found. NavigationActivity is
        // then started with NEW_TASK and CLEAR_TOP, which clears the activities above an existing
        // instance of it.
        AppPreferences.getInstance().setLayoutMode(layoutMode);

        final View layoutModeItem = settingsContainer.findViewWithTag(ClickType.CATEGORY_LAYOUT);
        if (layoutModeItem != null) {
            bindCategoryLayoutRow(layoutModeItem);
            VerveApplication.getInstance().getFlexibleUi().refresh();
        }

        Intent intent = new Intent(this, NavigationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * @param latitude  latitude
     * @param longitude longitude
     */
    public void saveCustomLocation(final String latitude, final String longitude) {
        // Empty text in either field clears the stored location. A value that cannot be parsed
        // also clears it, for example "abc" through NumberFormatException. "40.7" and "-74.0" are
        // stored as a new Location.
        if (!latitude.equals("") && !longitude.equals("")) {
            Location newLoc = null;
            try {
                newLoc = new Location("Storage");
                newLoc.setLatitude(Double.parseDouble(latitude));
                newLoc.setLongitude(Double.parseDouble(longitude));
            } catch (Exception e) {
                newLoc = null;
            }
            if (newLoc != null) {
                AppPreferences.getInstance().setAdminAdLocation(newLoc);
            } else {
                AppPreferences.getInstance().clearAdminAdLocation();
            }
        } else {
            //remove old data
            AppPreferences.getInstance().clearAdminAdLocation();
        }

        // The ad location row is rebound in every case, so it always shows the stored value or an
        // empty text.
        refreshAdLocationRow();
    }

    /**
     * Shows or hides the overlay that blocks touches on a disabled row
     */
    public void setDisabledOverlay(View disableView, boolean removeOverlay) {
        // When removeOverlay is true, the overlay is hidden and its touch listener returns false,
        // letting touches through. When it is false, the overlay is shown and its listener returns
        // true, consuming touches that land on it.
        if (disableView != null) {
            disableView.setVisibility(removeOverlay ? View.GONE : View.VISIBLE);
            final boolean isEnabled = removeOverlay;
            View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, final MotionEvent event) {
                    return !isEnabled;
                }
            };
            disableView.setOnTouchListener(onTouchListener);
        }
    }

    //region other weather

    /**
     * Calls weather refresh command
     *
     * @param resultCode result code returned by a weather location screen
     */
    private void refreshWeatherForRequest(final int resultCode) {
        // Does nothing once the activity is finishing. Each refresh reports to weatherCallback,
        // which closes the progress dialog shown after the refresh starts.
        if (isFinishing()) {
            return;
        }

        switch (resultCode) {
            case REQUEST_REFRESH_ACCU_WEATHER:
                VerveApplication.getInstance().getConfigManager().refreshAccuWeather(true, weatherCallback);
                VerveUtils.showProgressDialog(getResources().getString(R.string.refreshing_weather_), "", SettingsActivity.this);
                break;
            case REQUEST_REFRESH_WSI_WEATHER:
                VerveApplication.getInstance().getConfigManager().refreshWsiWeather(true, weatherCallback);
                VerveUtils.showProgressDialog(getResources().getString(R.string.refreshing_weather_), "", SettingsActivity.this);
                break;

            case REQUEST_REFRESH_WDT_WEATHER:
                // The WDT refresh goes through loadWeather, unlike the other two providers.
                VerveApplication.getInstance().getConfigManager().loadWeather(true, weatherCallback);
                VerveUtils.showProgressDialog(getResources().getString(R.string.refreshing_weather_), "", SettingsActivity.this);
                break;
        }
    }

    /**
     * Refreshes UI after currently picked locations were changed
     */
    private void refreshLocationRows() {
        // The progress dialog is dismissed before the paused check, so it closes even when the
        // rows are not rebound.
        VerveUtils.dismissProgressDialog();

        if (paused || isFinishing()) {
            return;
        }

        // Only rows that buildSettingsItems created are rebound. Missing sections leave their
        // fields null.
        if (accuLocationItem != null) {
            bindLocationRow(accuLocationItem, ClickType.ACCU_WEATHER_LOCATION);
        }
        if (wsiLocationItem != null) {
            bindLocationRow(wsiLocationItem, ClickType.WSI_WEATHER_LOCATION);
        }

        if (wdtLocationItem != null) {
            bindLocationRow(wdtLocationItem, ClickType.WDT_WEATHER_LOCATION);
        }
    }

    private void refreshAdLocationRow() {
        // Finds the admin ad location row by its tag in the container and rebinds it.
        bindAdLocationRow(settingsContainer.findViewWithTag(ClickType.AD_LOCATION));
    }

    //endregion

    private void shareConfigFile(String defaultData) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        emailIntent.setType("message/rfc822");

        final String subject = "Test json config file encryption";
        final String completeSubject = subject + ": " + this.getString(R.string.app_name);

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, completeSubject);

        File filePath = null;
        FileWriter fileOutputStream = null;
        try {
            // Written to the external cache directory under a fixed name. Any earlier copy is
            // deleted first, and the file is marked for deletion on exit. Write errors are logged
            // and nothing is shared.
            filePath = new File(this.getExternalCacheDir(), "Android_Default_Configuration.json");
            filePath.deleteOnExit();

            if (filePath.exists() && !filePath.delete()) {
                VerveLogger.log("Settings Activity - Cannot delete temporary config file.");
            }

            fileOutputStream = new FileWriter(filePath);
            fileOutputStream.write(defaultData);
            fileOutputStream.flush();
        } catch (Exception ex) {
            VerveLogger.log("Settings Activity - Cannot create temporary config file.");
            filePath = null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    VerveLogger.log("Settings Activity - Cannot close stream writer.");
                }
            }
        }

        if (filePath != null) {
            String emailBody = "Test json config file encryption and encoding. Json configuration file content is in the attachment.";

            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody);

            // The authority is the package name plus ".verveappfileprovider". A FileProvider must
            // be declared with exactly this authority, or getUriForFile throws.
            Uri contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".verveappfileprovider", filePath);

            emailIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            // Lets the receiving app read the attached file through the content URI.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent share = Intent.createChooser(emailIntent, getString(R.string.ad_preview_send_ad_preview_screenshots));
            // The chooser is started in a new task.
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(share);
        }
    }

    /**
     * Always returns the no-location text. If coordinates are found, it also starts an
     * asynchronous locality lookup that later fills the row through the callback. A device
     * location from the application is used before the provider's stored coordinates. When neither
     * exists, the thrown exception is caught, no lookup is started and the placeholder is
     * returned.
     */
    @SuppressLint("SwitchIntDef")
    private String resolveLocationName(int clickType, LocationLookup.LocalityCallback localityCallback) {
        try {
            final CachedWeatherBlock cachedWeatherBlock;
            switch (clickType) {
                case ClickType.ACCU_WEATHER_LOCATION:
                    cachedWeatherBlock = VerveApplication.getInstance().getConfigManager().getAccuWeather();
                    break;
                case ClickType.WSI_WEATHER_LOCATION:
                    cachedWeatherBlock = VerveApplication.getInstance().getConfigManager().getWsiWeather();
                    break;
                case ClickType.WDT_WEATHER_LOCATION:
                    cachedWeatherBlock = VerveApplication.getInstance().getConfigManager().getWdtLocation();
                    break;
                default:
                    cachedWeatherBlock = null;
            }
            final double latitude;
            final double longitude;
            if (VerveApplication.getInstance().refreshLocation() != null) {
                Location location = VerveApplication.getInstance().refreshLocation();
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else if (cachedWeatherBlock != null && cachedWeatherBlock.isEnabled()) {
                latitude = cachedWeatherBlock.getLatitude();
                longitude = cachedWeatherBlock.getLongitude();
            } else {
                throw new Exception("No location!");
            }

            LocationLookup locationLookup = new LocationLookup(this);
            locationLookup.findLocalityAsync(latitude, longitude, localityCallback);
        } catch (Exception ex) {
            return getResources().getString(R.string.weather_no_location);
        }

        return getResources().getString(R.string.weather_no_location);
    }
}
