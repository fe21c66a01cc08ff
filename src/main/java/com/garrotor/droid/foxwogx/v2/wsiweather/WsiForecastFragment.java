/*
 * Shows current weather and a multi-day outlook built from the forecast stored in the app's config
 * manager, fading between a progress view and the content. loadForecast shows the progress view
 * and asks the config manager to refresh, passing this fragment along; onDataChanged and onError
 * both end in setupViews. setupViews clears the container and either adds one view from
 * buildForecastView or shows the empty text, then updates the host activity. buildForecastView
 * fills in the current conditions, and addDayGrids appends rows of GridViews whose cells come from
 * DayAdapter. The units mode in tempUnit, read in createContentView and checked again on resume,
 * picks which temperature getters and suffixes every part uses.
 */
package com.garrotor.droid.foxwogx.v2.wsiweather;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.weather.WeatherActivity;
import com.garrotor.droid.foxwogx.v2.weather.WeatherFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WsiForecastFragment extends WeatherFragment {

    /** Forecast container */
    private LinearLayout forecastContainer;
    /** View when no forecast is available */
    private TextView forecastEmpty;

    /** UI elements */
    private View scrollContainer;

/**
 * Units mode read in createContentView() and compared again in onResumeHook. Mode 0 selects the Fahrenheit suffixes and the
 * first set of day getters; any other value selects Celsius.
 */
private int tempUnit;


    /**
     * Marks the fragment as paused so the next onResumeHook can tell a resume after a pause from
     * any other pass.
     */
    @Override
    public void onPauseHook() {
        super.onPauseHook();
        paused = true;
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();


        // With no stored forecast, a non-forced load starts and the views are built when it
        // finishes; otherwise the stored forecast is shown right away.
        if (VerveApplication.getInstance().getConfigManager()
                .getWsiForecast() == null) {
            loadForecast(false);
        } else {

            // Every branch below rebuilds with setupViews; the units check only decides whether
            // tempUnit is refreshed first. A resume that was not preceded by a pause, or one where
            // nothing has been built yet, rebuilds directly.
            if (!paused || forecastContainer.getChildCount() == 0) {
                setupViews();
            }else{
                // If the units preference changed while paused (e.g. tempUnit 0, stored mode 1),
                // tempUnit takes the new mode before the rebuild, so the current conditions and
                // the day cells both use the new units.
                if(tempUnit != AppPreferences.getInstance().getWsiUnitsMode()) {
                    tempUnit = AppPreferences.getInstance().getWsiUnitsMode();

                    setupViews();
                }else{
                    setupViews();
                }
            }

        }

        // The breaking news block comes from the host: a NavigationActivity and a WeatherActivity
        // each expose one, and any other host passes null to reportStaticLink.
        DisplayBlock breakingNewsBlock = null;
        if (getActivity() instanceof NavigationActivity) {
            breakingNewsBlock = ((NavigationActivity) getActivity()).getBreakingNewsBlock();
        } else if (getActivity() instanceof WeatherActivity) {
            breakingNewsBlock = ((WeatherActivity) getActivity()).getFirstBreakingNewsBlock();
        }

        // Reports the weather block and its location URL on every resume, whether or not a load
        // was started above.
        VerveApplication.getInstance().getConfigManager()
                .reportStaticLink(VerveApplication.getInstance()
                                .getConfigManager().getWsiWeather().getBlock(),
                        null,
                        VerveApplication.getInstance()
                                .getConfigManager().getWsiWeather().getLocationUrl(), breakingNewsBlock);

        // Set only in onPauseHook and cleared after every pass, so the flag is true only for an
        // onResumeHook that directly follows onPauseHook.
        paused = false;
    }

    @Override
    public void onActivityResultNormal(int requestCode, int resultCode, Intent data) {
        super.onActivityResultNormal(requestCode, resultCode, data);
        // 1327 is the request code used when the location area is tapped in buildForecastView.
        // Only result code 1328 forces a reload; any other result leaves the forecast unchanged.
        if (requestCode == 1327 && resultCode == 1328) {
            loadForecast(true);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before any view is built, so the first setupViews already formats temperatures with
        // the current preference.
        tempUnit = AppPreferences.getInstance().getWsiUnitsMode();
        // Inflated with no parent; the caller attaches the returned view.
        View view = inflater.inflate(R.layout.wsi_forecast_fragment, null);

        primaryView = view.findViewById(R.id.progressContainer);
        secondaryView = view.findViewById(R.id.contentContainer);
        // A new view shows the progress with the content hidden, the state crossFadeViews(false)
        // leaves, so the next crossFadeViews(true) shows the content.
        showingPrimary = false;

        scrollContainer = view.findViewById(R.id.contentScrollContainer);

        forecastContainer = (LinearLayout) view
                .findViewById(R.id.forecastContainer);
        forecastEmpty = (TextView) view.findViewById(R.id.forecastEmpty);
        scrollView = (ScrollView) view.findViewById(R.id.forecastScrollView);

        // Runs after scrollView is assigned, so the padding lands on the new view. Before that,
        // applyLayoutMode finds scrollView null and does nothing.
        applyLayoutMode(layoutMode);

        return view;
    }

    @Override
    protected void setupViews() {

        // Shows the content view before the container is rebuilt; the same call runs again once
        // the build is done.
        crossFadeViews(true);

        // Cleared first so repeated rebuilds never stack a second forecast view. onResumeHook also
        // relies on the child count being 0 only before the first build.
        forecastContainer.removeAllViews();

        WsiForecast forecast = VerveApplication.getInstance()
                .getConfigManager().getWsiForecast();

        // With no forecast, the scroll content is hidden and only the empty text shows.
        if (forecast != null) {
            forecastContainer.addView(buildForecastView(forecast));

            scrollContainer.setVisibility(View.VISIBLE);
            forecastEmpty.setVisibility(View.GONE);

        } else {
            scrollContainer.setVisibility(View.GONE);
            forecastEmpty.setVisibility(View.VISIBLE);
        }

        // Any host that is not a NavigationActivity is cast to WeatherActivity, so this method
        // expects to run inside one of those two activities.
        if (getActivity() instanceof NavigationActivity) {
            ((NavigationActivity) getActivity()).updateTitle();
        } else {
            ((WeatherActivity) getActivity()).refreshWeatherProvider();
        }

        crossFadeViews(true);
    }

    @Override
    public void refreshContent() {
        // Unlike the resume and visibility paths, a refresh from the user always forces the load.
        loadForecast(true);
    }

    @Override
    protected void applyLayoutMode(int layoutMode) {

        // layoutMode is used as top padding in pixels. When the orientation has changed, scrolling
        // to minus that value brings the content back to its top; e.g. a value of 120 gives 120 px
        // of padding and a scroll to y = -120.
        if (scrollView != null) {
            scrollView.setPadding(0, layoutMode, 0, 0);
            scrollView.invalidate();

            // scroll to top when changing orientation
            if (isPortrait != savedPortrait) {
                scrollView.scrollTo(0, -layoutMode);
            }
        }
    }

    @Override
    public void onCreateHook(Bundle savedInstanceState) {
        super.onCreateHook(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so fields such as tempUnit
        // survive while createContentView builds fresh views.
        setRetainInstance(true);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // A load starts only when the fragment becomes visible and no forecast is stored; hiding
        // the fragment, or having a forecast already, does nothing.
        if (visible) {
            WsiForecast forecast = VerveApplication.getInstance()
                    .getConfigManager().getWsiForecast();

            if (forecast == null) {
                VerveLogger.log("Network status changed - refresh data.");

                loadForecast(false);
            }
        }
    }

    @Override
    protected void loadForecast(boolean forceRefresh) {
        // Shows the progress view until setupViews runs again, as it does from onDataChanged and
        // onError.
        crossFadeViews(false);

        // Passes this fragment as the callback target, with forceRefresh handed on unchanged.
        VerveApplication.getInstance().getConfigManager()
                .refreshWsiWeather(forceRefresh,
                        this);
    }

    /**
     * Builds the forecast view
     *
     * @param forecast
     *            The forecast
     */
    private View buildForecastView(final WsiForecast forecast) {


        // Tablet and phone use different layouts
        final View forecastView = LayoutInflater.from(
                getActivity()).inflate(
                VerveUtils.isTablet() ? R.layout.tablet_wsi_forecast : R.layout.wsi_forecast,
                null);

        // On tablets the background reflects the current weather
        if(VerveUtils.isTablet()){
            // Tablet only: the background chosen by icon code and day flag is scaled to the screen
            // width, keeping its aspect ratio, and then cut down to its top 200 dp.
            BitmapDrawable bgBitmapDrawableOriginal = (BitmapDrawable)VerveUtils.getWeatherBackground(forecast.getIconCode(), forecast.isDay(), getActivity());

            //Used to get expected bitmap scaled size
            int bitmapWidth = bgBitmapDrawableOriginal.getBitmap().getWidth();
            int bitmapHeight =  bgBitmapDrawableOriginal.getBitmap().getHeight();

            //Target Scaled bitmap size
            int targetWidth = VerveUtils.getScreenWidth(getActivity());
            int targetHeight = VerveUtils.dpToPx(200,getActivity());

            // Example: a 1000x800 bitmap on a 1500 px wide screen gives ratio 1.5 and newHeight
            // 1200, and the crop keeps rows 0 up to targetHeight. The crop needs newHeight to be
            // at least targetHeight, because createBitmap rejects a region outside its source.
            float ratio = (float)targetWidth / bitmapWidth;
            int newHeight = (int)(bitmapHeight * ratio);

            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bgBitmapDrawableOriginal.getBitmap(),targetWidth, newHeight,false);
            Bitmap croppedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, targetWidth, targetHeight);
            BitmapDrawable bgDrawable = new BitmapDrawable(getResources(), croppedBitmap);
            // With gravity TOP, the drawable is drawn at its own size pinned to the top of the
            // view instead of the default fill, which would stretch it over the whole forecast
            // view.
            bgDrawable.setGravity(Gravity.TOP);

            forecastView.setBackground(bgDrawable);
        }

        LinearLayout linearLayout = (LinearLayout) forecastView
                .findViewById(R.id.wsi_forecast_topRight);

        // Tapping anywhere in the top-right area opens the location activity for a result.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = WsiForecastLocationActivity.createIntent(getActivity());

                // The result comes back through onActivityResultNormal, which reloads on result
                // code 1328.
                startActivityForResult(i, 1327);
            }
        });

        String label = forecast.getCityName();

        String stateAbbr = forecast.getStateAbbr();
        // The state abbreviation is appended only when it is non-null and non-empty, e.g. "X" and
        // "Y" become "X, Y".
        if (stateAbbr != null
                && !stateAbbr.equals("")) {
            label = label + ", " + stateAbbr;
        }

        TextView tvLocation = (TextView) forecastView
                .findViewById(R.id.wsi_forecast_tvLocation);
        tvLocation.setText(label);


        ImageView ivNow = (ImageView) forecastView
                .findViewById(R.id.wsi_forecast_ivNow);
        // The current-conditions icon is picked by the forecast's icon code.
        ivNow.setImageDrawable(VerveUtils.getWeatherIcon(
                forecast.getIconCode(), getActivity()));

        TextView tvTemperature = (TextView) forecastView
                .findViewById(R.id.wsi_forecast_tvTemperature);

        // Mode 0 pairs getTemperature with the Fahrenheit suffix; any other mode pairs
        // getTemperatureCelsius with the Celsius suffix. For example, 72 in mode 0 becomes "72"
        // followed by the Fahrenheit unit string.
        tvTemperature.setText(tempUnit==0?forecast.getTemperature() +
                getString(R.string.weather_unit_fahrenheit) : forecast.getTemperatureCelsius()
                + getString(R.string.weather_unit_celsius));

        TextView tvFeelsLike = (TextView) forecastView
                .findViewById(R.id.wsi_forecast_tvFeelsLike);


        // Tablets put the feels_like string and a space before the value; phones show only the
        // value and its unit.
        if (VerveUtils.isTablet()){
            tvFeelsLike.setText(tempUnit==0?getString(R.string.feels_like) + " " + forecast.getFeelsLike()
                    + getString(R.string.weather_unit_fahrenheit) : getString(R.string.feels_like) + " " + forecast.getFeelsLikeCelsius()
                    + getString(R.string.weather_unit_celsius));
        } else {
            tvFeelsLike.setText( tempUnit==0? forecast.getFeelsLike()
                    + getString(R.string.weather_unit_fahrenheit) : forecast.getFeelsLikeCelsius()
                    + getString(R.string.weather_unit_celsius));
        }

        TextView tvHumidity = (TextView) forecastView
                .findViewById(R.id.wsi_forecast_tvHumidity);
        // The humidity value is filled into the humidity_ format through String.format, which uses
        // the default locale.
        tvHumidity.setText(String.format(getString(R.string.humidity_), forecast.getHumidity()));

        TextView tvWind = (TextView) forecastView
                .findViewById(R.id.wsi_forecast_tvWind);
        // The direction-and-speed format is used only with a nonzero speed and a non-empty wind
        // direction. A null direction throws here.
        if (forecast.getWindSpeed() != 0
                && !forecast.getWindDirection().equals("")) {
            tvWind.setText(String.format(getString(R.string.wind_direction_at_speed_mph), forecast.getWindDirection(), forecast.getWindSpeed()));
        }else{

            // With zero speed or an empty direction, only the speed is shown; e.g. a speed of 0
            // prints 0 through the wind_speed_mph format.
            tvWind.setText(String.format(getString(R.string.wind_speed_mph), forecast.getWindSpeed()));
        }

        TextView tvPrecip = (TextView) forecastView
                .findViewById(R.id.wsi_forecast_tvPrecip);

        // TextUtils.isEmpty is true for both null and "", so either case shows the "none" text
        // instead of the precipitation format.
        if (TextUtils.isEmpty(forecast.getPrecipitation())) {
            tvPrecip.setText(getString(R.string.precipitation_none));
        }else{

            tvPrecip.setText(String.format(getString(R.string.precipitation_), forecast.getPrecipitation()));
        }

        TextView tvPrognosis = (TextView) forecastView
                .findViewById(R.id.wsi_forecast_tvPrognosis);
        // The prognosis view is looked up in whichever layout was inflated and is filled only when
        // that layout contains it.
        if (tvPrognosis != null) {
            tvPrognosis.setText(forecast.getSky());
        }

        LinearLayout days = (LinearLayout) forecastView
                .findViewById(R.id.wsi_forecast_grid);
        // Day rows are appended into the grid container below the current conditions.
        addDayGrids(days, forecast);

        return forecastView;
    }

    @Override
    public void onError(Exception error) {
        // A callback that arrives after the fragment has left its activity is dropped, because
        // setupViews needs getActivity().
        if (getActivity() == null) {
            return;
        }
        setupViews();
    }

    @Override
    public void onDataChanged() {
        // Same guard as onError: setupViews needs a non-null getActivity().
        if (getActivity() == null) {
            return;
        }
        setupViews();
    }

    private void addDayGrids(LinearLayout target, WsiForecast forecast) {
        // Each row is a disabled GridView followed by a 1 px divider, added only when there are
        // enough days to fill it. Tablet landscape uses rows of 4 (days 0-3, 4-7), tablet portrait
        // rows of 3 (0-2, 3-5, 6-8), and phones rows of 5 (0-4, 5-9). Example: 7 days in tablet
        // portrait give two rows covering indices 0-5, and index 6 is not shown because the third
        // row needs 9.
        if(VerveUtils.isTablet()){
            boolean landscape = (getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE);

            if(landscape){
                // DAY1 - DAY4
                if (forecast.getDays().size() >= 4) {
                    List<WsiForecastDay> days = forecast.getDays().subList(0,
                            4);

                    GridView grid = new GridView(getActivity());
                    // Disabled so the cells do not react to touch; the grid only displays.
                    grid.setEnabled(false);
                    grid.setNumColumns(4);

                    // The 1 px spacing lets the grid's gray background show between cells as
                    // lines.
                    grid.setVerticalSpacing(1);
                    grid.setHorizontalSpacing(1);
                    grid.setBackgroundColor(Color.rgb(133, 133, 133));

                    grid.setAdapter(new DayAdapter(days));

                    target.addView(grid);

                    View divider = new View(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1);

                    // On tablets each divider has a 23 dp bottom margin before the next row; the
                    // phone dividers have none.
                    params.setMargins(0,0,0,VerveUtils.dpToPx(23,getActivity()));

                    divider.setLayoutParams(params);
                    divider.setBackgroundColor(Color.rgb(133, 133, 133));

                    target.addView(divider);
                }

                // DAY5 - DAY8
                if (forecast.getDays().size() >= 8) {
                    // subList returns a view into the forecast's day list, and the adapter reads
                    // days through it.
                    List<WsiForecastDay> days = forecast.getDays().subList(4,
                            8);

                    GridView grid = new GridView(getActivity());
                    grid.setEnabled(false);
                    grid.setNumColumns(4);

                    grid.setVerticalSpacing(1);
                    grid.setHorizontalSpacing(1);
                    grid.setBackgroundColor(Color.rgb(133,133,133));

                    grid.setAdapter(new DayAdapter(days));

                    target.addView(grid);

                    View divider = new View(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    params.setMargins(0,0,0,VerveUtils.dpToPx(23,getActivity()));
                    divider.setLayoutParams(params);
                    divider.setBackgroundColor(Color.rgb(133, 133, 133));

                    target.addView(divider);
                }

            }else{
                // DAY1 - DAY3
                if (forecast.getDays().size() >= 3) {
                    List<WsiForecastDay> days = forecast.getDays().subList(0,
                            3);

                    GridView grid = new GridView(getActivity());
                    grid.setEnabled(false);
                    grid.setNumColumns(3);

                    grid.setVerticalSpacing(1);
                    grid.setHorizontalSpacing(1);
                    grid.setBackgroundColor(Color.rgb(133, 133, 133));

                    grid.setAdapter(new DayAdapter(days));

                    target.addView(grid);

                    View divider = new View(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    params.setMargins(0,0,0,VerveUtils.dpToPx(23,getActivity()));
                    divider.setLayoutParams(params);
                    divider.setBackgroundColor(Color.rgb(133, 133, 133));

                    target.addView(divider);
                }

                // DAY4 - DAY6
                if (forecast.getDays().size() >= 6) {
                    List<WsiForecastDay> days = forecast.getDays().subList(3,
                            6);

                    GridView grid = new GridView(getActivity());
                    grid.setEnabled(false);
                    grid.setNumColumns(3);

                    grid.setVerticalSpacing(1);
                    grid.setHorizontalSpacing(1);
                    grid.setBackgroundColor(Color.rgb(133, 133, 133));

                    grid.setAdapter(new DayAdapter(days));

                    target.addView(grid);

                    View divider = new View(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    params.setMargins(0,0,0,VerveUtils.dpToPx(23,getActivity()));
                    divider.setLayoutParams(params);
                    divider.setBackgroundColor(Color.rgb(133, 133, 133));

                    target.addView(divider);
                }

                // DAY7 - DAY9
                if (forecast.getDays().size() >= 9) {
                    List<WsiForecastDay> days = forecast.getDays().subList(6,
                            9);

                    GridView grid = new GridView(getActivity());
                    grid.setEnabled(false);
                    grid.setNumColumns(3);

                    grid.setVerticalSpacing(1);
                    grid.setHorizontalSpacing(1);
                    grid.setBackgroundColor(Color.rgb(133, 133, 133));

                    grid.setAdapter(new DayAdapter(days));

                    target.addView(grid);

                    View divider = new View(getActivity());
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    params.setMargins(0,0,0,VerveUtils.dpToPx(23,getActivity()));
                    divider.setLayoutParams(params);
                    divider.setBackgroundColor(Color.rgb(133, 133, 133));

                    target.addView(divider);
                }
            }

        }else{
            if (forecast.getDays().size() >= 5) {
                List<WsiForecastDay> days = forecast.getDays().subList(0,
                        5);

                GridView grid = new GridView(getActivity());
                grid.setEnabled(false);
                grid.setNumColumns(5);

                grid.setVerticalSpacing(1);
                grid.setHorizontalSpacing(1);
                // Phone grids use a lighter gray behind the cells than tablet grids, while phone
                // dividers keep the darker gray.
                grid.setBackgroundColor(Color.rgb(206, 206, 206));

                grid.setAdapter(new DayAdapter(days));

                target.addView(grid);

                View divider = new View(getActivity());
                divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                divider.setBackgroundColor(Color.rgb(133, 133, 133));

                target.addView(divider);
            }

            // The second phone row needs 10 days, so with 5 to 9 days only the first row appears.
            if (forecast.getDays().size() >= 10) {
                List<WsiForecastDay> days = forecast.getDays().subList(5,
                        10);

                GridView grid = new GridView(getActivity());
                grid.setEnabled(false);
                grid.setNumColumns(5);

                grid.setVerticalSpacing(1);
                grid.setHorizontalSpacing(1);
                grid.setBackgroundColor(Color.rgb(206, 206, 206));

                grid.setAdapter(new DayAdapter(days));

                target.addView(grid);

                View divider = new View(getActivity());
                divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                divider.setBackgroundColor(Color.rgb(133, 133, 133));

                target.addView(divider);
            }
        }
    }

    /**
     * Adapter showing one forecast day per grid cell
     *
     */
    private class DayAdapter extends BaseAdapter {

        /**
         * days holds the slice for one row. dayFormat gives the abbreviated weekday plus a
         * two-digit day of month in the default locale, with one instance per adapter.
         */
        private List<WsiForecastDay> days;
        private SimpleDateFormat dayFormat = new SimpleDateFormat(
                "EEE dd", Locale.getDefault());

        public DayAdapter(List<WsiForecastDay> days) {
            this.days = days;
        }

        @Override
        public int getCount() {
            return days.size();
        }

        @Override
        public Object getItem(int index) {
            return days.get(index);
        }

        @Override
        public long getItemId(int index) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {

            WsiForecastDay day = (WsiForecastDay) getItem(index);

            // convertView is not reused: each call inflates a fresh cell with no parent, so the
            // bold typeface and padding set in setTemperatures never carry over from another day.
            LinearLayout dayView = (LinearLayout) LayoutInflater.from(
                    getActivity()).inflate(VerveUtils.isTablet()?R.layout.tablet_wsi_forecast_day:R.layout.wsi_forecast_day,
                    null);

            TextView tvDate = (TextView) dayView
                    .findViewById(R.id.wsi_forecast_day_tvDate);
            tvDate.setText(formatDay(day.getDate()));
            // Tablets use one date color for every day. On phones, Date.getDay() returns 0 for
            // Sunday and 6 for Saturday, and those two days get the weekend background.
            if (VerveUtils.isTablet()){
                tvDate.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.appv2_wsiforecast_tablet_day_date_bg));
            }else{tvDate.setBackgroundColor((day.getDate().getDay() != 0
                    && day.getDate().getDay() != 6
                    ? ContextCompat.getColor(getContext(), R.color.appv2_wsiforecast_day_date_bg)
                    : ContextCompat.getColor(getContext(), R.color.appv2_wsiforecast_day_date_weekend_bg)));}

            ImageView ivPrognosis = (ImageView) dayView
                    .findViewById(R.id.wsi_forecast_day_ivPrognosis);
            ivPrognosis.setImageDrawable(VerveUtils.getWeatherIcon(
                    day.getIconCode(), getActivity()));

            TextView tvDegreesFirst = (TextView) dayView
                    .findViewById(R.id.wsi_forecast_day_tvDegreesFirst);
            TextView tvDegreesLast = (TextView) dayView
                    .findViewById(R.id.wsi_forecast_day_tvDegreesLast);
            // Same units rule as the current conditions: mode 0 passes the plain high and low
            // getters, and any other mode passes the Celsius ones.
            if(tempUnit==0) {
                setTemperatures(tvDegreesFirst, tvDegreesLast, day.getHighTemp(), day.getLowTemp());
            }else{
                setTemperatures(tvDegreesFirst, tvDegreesLast, day.getHighTempCelsius(), day.getLowTempCelsius());

            }

            TextView tvPrognosis = (TextView) dayView
                    .findViewById(R.id.wsi_forecast_day_tvPrognosis);
            // Fixed at exactly two lines, so summaries of different lengths keep every cell the
            // same height.
            tvPrognosis.setLines(2);
            tvPrognosis.setText(day.getSummary());

            return dayView;
        }

        private String formatDay(Date date) {
            // Both dates are moved to 00:00:00 of their own day, with milliseconds left as they
            // were, and then compared in whole seconds.
            Date today = new Date();
            today.setHours(0);
            today.setMinutes(0);
            today.setSeconds(0);

            Date compareDate = new Date(date.getTime());
            compareDate.setHours(0);
            compareDate.setMinutes(0);
            compareDate.setSeconds(0);

            // Dividing by 1000 before subtracting drops the leftover milliseconds, so diff is a
            // whole number of days in seconds. Example: a date later today gives diff 0 and
            // returns the today string; tomorrow gives 86400 s, or 1 day, and is formatted with
            // dayFormat.
            long diff = compareDate.getTime() / 1000 - today.getTime() / 1000;
            if ((int) (diff / 60 / 60 / 24) == 0) {
                return getString(R.string.today);
            }

            return dayFormat.format(date);
        }

        private void setTemperatures(TextView tvDegreesFirst, TextView tvDegreesLast,
                                     int highTemp, int lowTemp) {

            boolean isTablet = VerveUtils.isTablet();

            // VerveUtils.isWeatherHighFirst decides which of the two views holds the high. The
            // high is always bold and gets the bottom padding: 6 dp on tablets, 3 dp on phones.
            if (VerveUtils.isWeatherHighFirst()) {
                tvDegreesFirst.setText(getString(R.string.forecast_degrees,
                        highTemp));
                tvDegreesFirst.setTypeface(Typeface.DEFAULT_BOLD);

                tvDegreesLast.setText(getString(R.string.forecast_degrees,
                        lowTemp));

                tvDegreesFirst.setPadding(0,0,0,VerveUtils.dpToPx(isTablet?6:3,getActivity()));
            } else {
                tvDegreesLast.setText(getString(R.string.forecast_degrees,
                        highTemp));
                tvDegreesLast.setTypeface(Typeface.DEFAULT_BOLD);

                tvDegreesFirst.setText(getString(R.string.forecast_degrees,
                        lowTemp));

                tvDegreesLast.setPadding(0,0,0,VerveUtils.dpToPx(isTablet?6:3,getActivity()));

            }
        }
    }
}
