/*
 * Compact icon-and-temperature view for a weather provider chosen once at construction, taking the
 * first enabled one among AccuWeather, WSI and WDT in that order. updateWeather draws from data
 * cached in the config manager and shows or hides the view. refreshProvider asks the config
 * manager to reload, passing this view as the WeatherDataListener, and both onError and
 * onDataChanged redraw from the cache. A click first notifies the config manager, then either
 * calls the registered listener in callback mode or opens WeatherActivity in launch mode. The
 * setVisibility override keeps the view hidden whenever the provider is NONE.
 */
package com.garrotor.droid.foxwogx.v2.weather;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.accuweather.WeatherData;
import com.garrotor.droid.adwrapper.v2.flexibleui.ImageScaleType;
import com.garrotor.droid.adwrapper.v2.flexibleui.StyleSelector;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssImageView;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssLinearLayout;
import com.garrotor.droid.foxwogx.v2.flexibleui.cssviews.CssTextView;
import com.garrotor.droid.foxwogx.v2.wdt.activities.WDTForecastLocationActivity;
import com.garrotor.droid.foxwogx.v2.wdt.model.Forecast;
import com.garrotor.droid.foxwogx.v2.wdt.util.TemperatureFormatter;
import com.garrotor.droid.foxwogx.v2.wsiweather.WsiForecast;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WeatherIconView extends CssLinearLayout implements WeatherDataListener {

    private CssImageView weatherImage;
    private CssTextView weatherTemperature;
    /**
     * Fixed during initView, since no setter is shown; PROVIDER_NONE, which is -1, is what the
     * launchProviderScreen check excludes.
     */
    private int weatherProvider = ProviderType.PROVIDER_NONE;
    private OnProviderSelectedListener weatherProviderListener;
    /**
     * Launch mode is the default, so a click opens WeatherActivity unless setIntentMode selects
     * callback mode.
     */
    private int intentMode = IntentModeType.MODE_LAUNCH;

    public WeatherIconView(Context context) {
        super(context);
        initView();
    }

    public WeatherIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // The first enabled provider wins, so when both AccuWeather and WSI are enabled the view
        // uses AccuWeather.
        if (VerveApplication.getInstance().getConfigManager().getAccuWeather().isEnabled()) weatherProvider = ProviderType.PROVIDER_ACCU;
        else if (VerveApplication.getInstance().getConfigManager().getWsiWeather().isEnabled()) weatherProvider = ProviderType.PROVIDER_WSI;
        else if (VerveApplication.getInstance().getConfigManager().getWdtLocation().isEnabled()) weatherProvider = ProviderType.PROVIDER_WDT;
        else weatherProvider = ProviderType.PROVIDER_NONE;
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        weatherImage = new CssImageView(getContext());
        weatherImage.setId(VerveUtils.generateId());
        weatherImage.setScalingMode(ImageScaleType.FIT_CENTER);
        addView(weatherImage, new LinearLayout.LayoutParams(VerveUtils.dpToPx(30, getContext()),
                VerveUtils.dpToPx(30, getContext())));
        weatherImage.setElement(StyleSelector.ofTagAndClass("imageView", "weather-icon"));
        // The text is white when the primary color counts as dark and black otherwise, to keep the
        // temperature readable against it.
        boolean isDarkMode = VerveUtils.isDarkColor(ContextCompat.getColor(getContext(),R.color.appv2_primary));
        weatherTemperature = new CssTextView(getContext());
        weatherTemperature.setId(VerveUtils.generateId());
        weatherTemperature.setPadding(VerveUtils.dpToPx(5, getContext()), 0, 0, 0);
        weatherTemperature.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        weatherTemperature.setTextColor(ContextCompat.getColor(getContext(),
                isDarkMode ? R.color.solid_white : R.color.solid_black));
        addView(weatherTemperature, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        weatherTemperature.setElement(StyleSelector.ofTagAndClass("label", "weather-temperature"));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The config manager is notified before the mode is checked; a mode value other
                // than 0 or 1 does nothing beyond this notification.
                VerveApplication.getInstance().getConfigManager().onWeatherProviderChanged();
                if (intentMode == IntentModeType.MODE_CALLBACK) {
                    if (weatherProviderListener != null) {
                        weatherProviderListener.onProviderSelected(weatherProvider);
                    }
                } else if (intentMode == IntentModeType.MODE_LAUNCH) {
                    launchProviderScreen(getContext());
                }
            }
        });
        // Drawn once from cached data at construction; later redraws come from the listener
        // callbacks or refreshDisplay.
        updateWeather();
    }

    private void updateWeather() {
        switch (weatherProvider) {
            case ProviderType.PROVIDER_ACCU:
                WeatherData accuWeather = VerveApplication.getInstance().getConfigManager().getWeatherData();
                if (accuWeather != null) {
                    weatherImage.setImageDrawable(VerveUtils.getWeatherSmallIcon(accuWeather.getIconCode(), getContext()));
                    weatherTemperature.setText(String.format(getResources().getString(R.string.accu_weather_temperature),
                            accuWeather.getTemperature()));
                    setVisibility(VISIBLE);
                } else {
                    setVisibility(GONE);
                }
                break;
            case ProviderType.PROVIDER_WSI:
                WsiForecast wsiForecast = VerveApplication.getInstance().getConfigManager().getWsiForecast();
                if (wsiForecast != null) {
                    // A unit value of 0 selects getTemperature, and any other value selects
                    // getTemperatureCelsius.
                    int temperatureUnit = AppPreferences.getInstance().getWsiTemperatureUnit();
                    weatherImage.setImageDrawable(VerveUtils.getWeatherIcon(wsiForecast.getIconCode(), getContext()));
                    weatherTemperature.setText(
                            String.format(getResources().getString(R.string.accu_weather_temperature),
                                    temperatureUnit == 0 ? wsiForecast.getTemperature() : wsiForecast.getTemperatureCelsius()));
                    setVisibility(VISIBLE);
                } else {
                    setVisibility(GONE);
                }
                break;
            case ProviderType.PROVIDER_WDT:
                Forecast wdtForecast = VerveApplication.getInstance().getConfigManager().getForecast();
                if (wdtForecast != null) {
                    int temperatureUnit = AppPreferences.getInstance().getWdtTemperatureUnit();
                    // When the forecast exists but its current entry is missing, the icon code is
                    // empty, or the temperature is flagged missing, visibility is left as it was.
                    // The view is shown only after the icon code parses.
                    if (wdtForecast.getCurrent() != null) {
                        String iconCode = wdtForecast.getCurrent().getIconCode();
                        if (!TextUtils.isEmpty(iconCode) && !Forecast.isMissingInt(wdtForecast.getCurrent().getTemperature())) {
                            try {
                                // Example: the code "12" parses and picks an icon, while a
                                // non-numeric code throws and is only logged, leaving the icon,
                                // text and visibility as before.
                                int wxCode = Integer.parseInt(iconCode);
                                weatherImage.setImageDrawable(VerveUtils.getWxCodeIcon(wxCode, getContext()));
                                weatherTemperature.setText(TemperatureFormatter.format(getContext(), wdtForecast.getCurrent().getTemperature(), temperatureUnit));
                                setVisibility(VISIBLE);
                            } catch(NumberFormatException ex) {
                                VerveLogger.log("WeatherIconView - WDT weather icon cannot be shown.");
                            }
                        }
                    }
                } else {
                    setVisibility(GONE);
                }
                break;
            case ProviderType.PROVIDER_NONE:
                setVisibility(GONE);
                break;
        }
    }

    /**
     * Reloads are requested with false as the first argument, and this view is passed as the
     * listener, so the result is redrawn through onDataChanged or onError; NONE requests nothing.
     */
    public void refreshProvider() {
        switch (weatherProvider) {
            case ProviderType.PROVIDER_ACCU:
                VerveApplication.getInstance().getConfigManager().refreshAccuWeather(false, this);
                break;
            case ProviderType.PROVIDER_WSI:
                VerveApplication.getInstance().getConfigManager().refreshWsiWeather(false, this);
                break;
            case ProviderType.PROVIDER_WDT:
                VerveApplication.getInstance().getConfigManager().loadWeather(false, this);
                break;
            case ProviderType.PROVIDER_NONE:
                break;
        }
    }

    public void refreshDisplay() {
        updateWeather();
    }

    public CssImageView getWeatherImage() {
        return weatherImage;
    }

    public int getWeatherProvider() {
        return weatherProvider;
    }

    public CssTextView getWeatherTemperature() {
        return weatherTemperature;
    }

    public void setIntentMode(int intentMode) {
        this.intentMode = intentMode;
    }

    @Override
    public void setVisibility(int visibility) {
        // Any requested visibility is turned into GONE while the provider is NONE.
        super.setVisibility(weatherProvider == ProviderType.PROVIDER_NONE ? GONE : visibility);
    }

    public void setWeatherProviderListener(OnProviderSelectedListener weatherProviderListener) {
        this.weatherProviderListener = weatherProviderListener;
    }

    public void launchProviderScreen(Context context) {
        if (weatherProvider > -1) {
            // When the context is the WDT location screen, it sets result code 1330 and finishes
            // instead of opening a new WeatherActivity.
            if (context instanceof WDTForecastLocationActivity) {
                ((WDTForecastLocationActivity) context).setResult(1330);
                ((WDTForecastLocationActivity) context).finish();
            } else {
                // No pseudo URL is passed, so WeatherActivity uses only the provider.
                Intent intent = WeatherActivity.createIntent(weatherProvider, null, context);
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onError(java.lang.Exception ex) {
        // An error still redraws, using whatever data the config manager has cached, which may
        // hide the view.
        updateWeather();
    }

    @Override
    public void onDataChanged() {
        updateWeather();
    }

    public interface OnProviderSelectedListener {
        void onProviderSelected(int weatherProvider);
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface IntentModeType {
        int MODE_LAUNCH = 0;
        int MODE_CALLBACK = 1;
    }

    /**
     * These are plain int constants with source-only retention; PROVIDER_NONE is -1 so that the >
     * -1 check in launchProviderScreen can exclude it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ProviderType {
        int PROVIDER_ACCU = 0;
        int PROVIDER_WSI = 1;
        int PROVIDER_WDT = 2;
        int PROVIDER_NONE = -1;
    }
}
