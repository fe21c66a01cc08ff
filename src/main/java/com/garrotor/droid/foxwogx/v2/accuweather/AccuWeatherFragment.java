/*
 * Shows AccuWeather conditions for the stored location as a horizontal pager, plus a column of
 * links that open AccuWeather pages in BrowserActivity. Weather data is never held here: every
 * read goes through the config manager's getWeatherData(). loadForecast hides the content and asks
 * refreshAccuWeather to fetch, passing this fragment so the fetch can report back through
 * onDataChanged or onError. Those callbacks, and onResumeHook when data already exists, reattach
 * the pager adapter, cross-fade the content in and call setupViews. setupViews rebuilds every page
 * and updates the arrows and the host activity's title or provider.
 */
package com.garrotor.droid.foxwogx.v2.accuweather;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garrotor.capi.DisplayBlock;
import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.VerveLogger;
import com.garrotor.droid.adwrapper.v2.BrowserActivity;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.weather.WeatherActivity;
import com.garrotor.droid.foxwogx.v2.weather.WeatherFragment;

import java.util.Date;

/**
 * primaryView, secondaryView, scrollView, paused, layoutMode, isPortrait and savedPortrait are not
 * declared in this class, so they come from WeatherFragment.
 */
public class AccuWeatherFragment extends WeatherFragment {

    /**
     * Passed to startActivityForResult for the change-location screen and matched again in
     * onActivityResultNormal.
     */
    private static final int ACCUWEATHER_LOCATION_REQUEST_CODE = 1325;

    /**
     * Each URL template takes two %s values in this order: province first, then the city id from
     * the current weather data.
     */
    private static String forecastUrl = "http://www.accuweather.com/m/forecast.aspx?p=%s&loc=cityId:%s";
    private static String radarUrl = "http://www.accuweather.com/m/radar.aspx?p=%s&loc=cityId:%s";
    private static String animatedRadarUrl = "http://www.accuweather.com/m/radar.aspx?p=%s&anim=1&loc=cityId:%s";
    private static String stormUrl = "http://www.accuweather.com/m/storm.aspx?p=%s&loc=cityId:%s";
    private static String newsUrl = "http://www.accuweather.com/m/news.aspx?p=%s&loc=cityId:%s";

    /**
     * Shown instead of the content container when getWeatherData() returns null.
     */
    private TextView emptyView;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private ViewPager forecastPager;
    private ForecastPagerAdapter pagerAdapter;

    /**
     * Location string read from the AccuWeather config once, in createContentView, and then used
     * as the first argument of every link URL.
     */
    private String province;
    /**
     * Set from the device orientation in createContentView and read by the sizing code and by both
     * page builders.
     */
    private boolean isLandscape;

    /**
     * Hide the page scroll arrows
     */
    private void hideArrows() {
        leftArrow.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
    }

    /**
     * Update the page scroll arrow visibility
     */
    private void updateArrowVisibility() {
        // The left arrow is hidden on the first page and the right arrow on the last. With 4
        // pages, page 0 shows only the right arrow, page 3 shows only the left arrow, and pages 1
        // and 2 show both.
        leftArrow.setVisibility(forecastPager.getCurrentItem() == 0 ? View.GONE : View.VISIBLE);
        rightArrow.setVisibility(forecastPager.getCurrentItem() != pagerAdapter.getCount() - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPauseHook() {
        super.onPauseHook();
        // Marks that the next onResumeHook is a return from pause rather than the first resume
        // after the view was created.
        paused = true;
    }

    @Override
    public void onResumeHook() {
        super.onResumeHook();

        // When there is no data yet, this starts a non-forced load, and the result arrives later
        // through onDataChanged or onError.
        if (VerveApplication.getInstance().getConfigManager().getWeatherData() == null) {
            loadForecast(false);
        } else {
            // On the first resume after creation, the pager has no adapter yet, so it is attached
            // and the content faded in. After a pause, the adapter is already attached and only
            // the views are refreshed.
            if (!paused) {
                forecastPager.setAdapter(pagerAdapter);
                crossFadeViews(true);
                setupViews();
            } else {
                setupViews();
            }
        }

        // The breaking-news block is fetched from whichever of the two known host activities holds
        // it and stays null under any other host.
        DisplayBlock block = null;

        if (getActivity() instanceof NavigationActivity) {
            block = ((NavigationActivity) getActivity()).getBreakingNewsBlock();
        } else if (getActivity() instanceof WeatherActivity) {
            block = ((WeatherActivity) getActivity()).getFirstBreakingNewsBlock();
        }

        // Reports the AccuWeather block and its location URL on every resume, whether or not data
        // was loaded.
        VerveApplication.getInstance().getConfigManager().reportStaticLink(
                VerveApplication.getInstance().getConfigManager().getAccuWeather().getBlock(),
                null,
                VerveApplication.getInstance().getConfigManager().getAccuWeather().getLocationUrl(),
                block);

        // Cleared last, so the branch above still sees whether this resume followed a pause.
        paused = false;
    }

    @Override
    protected void setupViews() {
        // Shows the content or the empty text without animation. The fading is handled by the
        // crossFadeViews calls made before this method.
        updateContentVisibility(true, false);
        updateArrowVisibility();

        // Any host that is not a NavigationActivity is cast to WeatherActivity, so the fragment
        // must be hosted by one of those two.
        if (getActivity() instanceof NavigationActivity) {
            ((NavigationActivity) getActivity()).updateTitle();
        } else {
            ((WeatherActivity) getActivity()).refreshWeatherProvider();
        }

        // getItemPosition returns POSITION_NONE, so this destroys and rebuilds every page from the
        // latest weather data.
        pagerAdapter.notifyDataSetChanged();


    }

    @Override
    public void refreshContent() {
        // Passes true so the config manager is asked for a forced refresh, unlike the first load,
        // which passes false.
        loadForecast(true);
    }

    @Override
    protected void applyLayoutMode(int mode) {
        if (scrollView != null) {
            // The layout mode value is applied as top padding on the scroll view.
            scrollView.setPadding(0, mode, 0, 0);
            scrollView.invalidate();

            // Only after an orientation change does this scroll to the negative of the mode, to
            // reset the view's position under the new padding.
            if (isPortrait != savedPortrait) {
                scrollView.scrollTo(0, -mode);
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Loads only when the fragment becomes visible and there is still no data. If data already
        // exists, visibility changes do nothing.
        if (visible && VerveApplication.getInstance().getConfigManager().getWeatherData() == null) {
            VerveLogger.log("Network status changed - refresh data.");
            loadForecast(false);
        }
    }

    @Override
    protected void loadForecast(boolean refresh) {
        // Hides the content before the request starts. The matching crossFadeViews(true) happens
        // in onDataChanged or onError.
        crossFadeViews(false);

        // Passes this fragment as the listener, so the result comes back through onDataChanged or
        // onError.
        VerveApplication.getInstance().getConfigManager().refreshAccuWeather(refresh, this);
    }

    /**
     * When visible is true, exactly one of the content or the empty text is shown, chosen by
     * whether weather data exists. When false, both are hidden, fading out whichever was visible.
     * The fade flag only adds animation.
     */
    private void updateContentVisibility(boolean visible, boolean fade) {
        if (visible) {
            Animation emptyAnim = null;

            if (fade) {
                emptyAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_in);
            }

            // The data check is made here, at display time, so a failed load shows the empty text
            // and a successful one shows the content.
            if (VerveApplication.getInstance().getConfigManager().getWeatherData() == null) {
                secondaryView.setVisibility(View.GONE);
                if (emptyAnim != null) {
                    emptyView.startAnimation(emptyAnim);
                }
                emptyView.setVisibility(View.VISIBLE);
            } else {
                if (emptyAnim != null) {
                    secondaryView.startAnimation(emptyAnim);
                }
                secondaryView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        } else {
            // Only the view that is currently visible gets the fade-out animation. Both views are
            // still set to GONE below, so the end state does not depend on the fade flag.
            if (fade) {
                Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.fast_fade_out);
                if (secondaryView.getVisibility() == View.VISIBLE) {
                    secondaryView.startAnimation(out);
                } else if (emptyView.getVisibility() == View.VISIBLE) {
                    emptyView.startAnimation(out);
                }
            }

            secondaryView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void sizeForecastPager(View view) {
        // Variables that we're gonna use for sizing
        int margin = VerveUtils.dpToPx(isLandscape ? 22 : 9, getActivity());

        // The width in pixels comes from the activity's display metrics, so it changes with the
        // orientation.
        int screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;

        // Landscape gives the pager 52% of the screen width, leaving the rest for the link column.
        // Portrait uses the full width.
        double scaledWidth = screenWidth;
        if (isLandscape) {
            scaledWidth = screenWidth * 0.52;
        }

        // The scaled width is truncated before the margins come off. A 1000 px landscape width
        // gives (int) 520.0 - 2 * margin. In portrait the full width is used.
        final int width = (int) scaledWidth - (2 * margin);
        final int height;


        // In landscape the pager is as tall as the link column. The column is measured at exactly
        // the width left over beside the pager, and its height is unconstrained, because a spec of
        // 0 means UNSPECIFIED with size 0.
        if (isLandscape) {
            // Measure the container view (with text)
            view.measure(View.MeasureSpec.makeMeasureSpec(screenWidth - width,
                    View.MeasureSpec.EXACTLY), 0);

            height = view.getMeasuredHeight();
        } else {
            // Portrait height is 49% of the pager width. For example, if the width works out to
            // 1026 px, the height is (int) 502.74 = 502.
            height = (int) (width * 0.49);
        }

        // The pager's parent must be a FrameLayout, or this cast throws.
        final FrameLayout forecastPanel = (FrameLayout) forecastPager.getParent();

        // The pager and its panel get the same size. The panel's layout params are only replaced
        // when its own parent is a LinearLayout or a RelativeLayout, and any other parent leaves
        // them unchanged.
        forecastPager.setLayoutParams(new FrameLayout.LayoutParams(width, height));

        if (forecastPanel.getParent() instanceof LinearLayout) {
            forecastPanel.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        } else if (forecastPanel.getParent() instanceof RelativeLayout) {
            forecastPanel.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        }

        // Show the pager only after the new size has been applied
        forecastPager.post(new Runnable() {
            @Override
            public void run() { forecastPager.setVisibility(View.VISIBLE); }
        });
    }

    @Override
    public void onActivityResultNormal(int requestCode, int resultCode, Intent data) {
        super.onActivityResultNormal(requestCode, resultCode, data);
        // A forced reload happens only when the location screen started with this request code
        // returns the result code 1326. Any other result leaves the current data in place.
        if (requestCode == ACCUWEATHER_LOCATION_REQUEST_CODE && resultCode == 1326) {
            loadForecast(true);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The location is read before any link is built, since every link's click handler formats
        // its URL with it.
        province = VerveApplication.getInstance().getConfigManager().getAccuWeather().getLocation();
        // Inflated without a parent, so the root's layout params from the XML are not applied
        // here.
        View v = inflater.inflate(R.layout.accuweather_screen, null);

        // Determine landscape orientation flag
        isLandscape = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Grab views we're going to experiment with

        primaryView = v.findViewById(R.id.progressContainer);
        // secondaryView and scrollView are looked up with the same id, so both refer to the
        // content container.
        secondaryView = v.findViewById(R.id.contentContainer);
        emptyView = (TextView) v.findViewById(R.id.forecastEmpty);
        LinearLayout forecastContainer = (LinearLayout) v.findViewById(R.id.forecastContainer);
        scrollView = (ScrollView) v.findViewById(R.id.contentContainer);
        leftArrow = (ImageView) v.findViewById(R.id.forecastArrowLeft);
        rightArrow = (ImageView) v.findViewById(R.id.forecastArrowRight);
        forecastPager = (ViewPager) v.findViewById(R.id.forecastPager);

        // Setup the forecast view pager
        forecastPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
                // The arrows are hidden while a swipe or settle is in progress and recomputed once
                // the pager is idle on its new page.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    updateArrowVisibility();
                } else {
                    hideArrows();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }
        });
        // The adapter is created here but attached to the pager only later, by onResumeHook,
        // onDataChanged or onError.
        pagerAdapter = new ForecastPagerAdapter();

        // Add divider only in landscape
        if (isLandscape) {
            forecastContainer.addView(inflater.inflate(R.layout.accuweather_link_divider, forecastContainer, false));
        }

        // Add links to pager panel
        View locationLink = inflater.inflate(R.layout.accuweather_link_item, null);
        TextView locationLinkTitle = (TextView) locationLink.findViewById(R.id.link_title);
        locationLinkTitle.setText(R.string.accu_weather_change_location);
        locationLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = AccuWeatherLocationActivity.createIntent(getActivity());
                startActivityForResult(intent, ACCUWEATHER_LOCATION_REQUEST_CODE);
            }
        });

        // In portrait the location link gets 9 dp of extra top padding on top of the padding from
        // its layout.
        if (!isLandscape) {
            locationLink.setPadding(
                    locationLink.getPaddingLeft(),
                    locationLink.getPaddingTop() + VerveUtils.dpToPx(9, getActivity()),
                    locationLink.getPaddingRight(),
                    locationLink.getPaddingBottom());
        }

        // Add links to pager panel
        View forecastLink = inflater.inflate(R.layout.accuweather_link_item, null);
        TextView forecastLinkTitle = (TextView) forecastLink.findViewById(R.id.link_title);
        forecastLinkTitle.setText(R.string.accu_weather_extended_forecast);
        forecastLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getWeatherData() returns null before any data has loaded, and the null check
                    // below relies on the resulting exception to skip the click.
                    String cityId = VerveApplication.getInstance().getConfigManager().getWeatherData().getCityId();
                    Intent intent = BrowserActivity.createIntent(
                            getResources().getString(R.string.accu_weather_extended_forecast),
                            String.format(forecastUrl, province, cityId),
                            getActivity());
                    getActivity().startActivity(intent);
                } catch( NullPointerException e ) {
                    //Weather data is not available. Do nothing.
                }

            }
        });

        // Add links to pager panel
        View radarLink = inflater.inflate(R.layout.accuweather_link_item, null);
        TextView radarLinkTitle = (TextView) radarLink.findViewById(R.id.link_title);
        radarLinkTitle.setText(R.string.accu_weather_radar);
        radarLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String cityId = VerveApplication.getInstance().getConfigManager().getWeatherData().getCityId();
                    Intent intent = BrowserActivity.createIntent(
                            getResources().getString(R.string.accu_weather_radar),
                            String.format(radarUrl, province, cityId),
                            getActivity());
                    getActivity().startActivity(intent);
                } catch( NullPointerException e ) {
                    //Weather data is not available. Do nothing.
                }
            }
        });

        // Add links to pager panel
        View animatedRadarLink = inflater.inflate(R.layout.accuweather_link_item, null);
        TextView animatedRadarLinkTitle = (TextView) animatedRadarLink.findViewById(R.id.link_title);
        animatedRadarLinkTitle.setText(R.string.accu_weather_animated_radar);
        animatedRadarLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String cityId = VerveApplication.getInstance().getConfigManager().getWeatherData().getCityId();
                    Intent intent = BrowserActivity.createIntent(
                            getResources().getString(R.string.accu_weather_animated_radar),
                            String.format(animatedRadarUrl, province, cityId),
                            getActivity());
                    getActivity().startActivity(intent);
                } catch( NullPointerException e ) {
                    //Weather data is not available. Do nothing.
                }

            }
        });

        // Add links to pager panel
        View severeWeatherLink = inflater.inflate(R.layout.accuweather_link_item, null);
        TextView severeWeatherLinkTitle = (TextView) severeWeatherLink.findViewById(R.id.link_title);
        severeWeatherLinkTitle.setText(R.string.accu_weather_severe_weather);
        severeWeatherLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String cityId = VerveApplication.getInstance().getConfigManager().getWeatherData().getCityId();
                    Intent intent = BrowserActivity.createIntent(
                            getResources().getString(R.string.accu_weather_severe_weather),
                            String.format(stormUrl, province, cityId),
                            getActivity());
                    getActivity().startActivity(intent);
                } catch( NullPointerException e ) {
                    //Weather data is not available. Do nothing.
                }

            }
        });

        // Add links to pager panel
        View newsLink = inflater.inflate(R.layout.accuweather_link_item, null);
        TextView newsLinkTitle = (TextView) newsLink.findViewById(R.id.link_title);
        newsLinkTitle.setText(R.string.accu_weather_weather_news_info);
        newsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String cityId = VerveApplication.getInstance().getConfigManager().getWeatherData().getCityId();
                    Intent intent = BrowserActivity.createIntent(
                            getResources().getString(R.string.accu_weather_weather_news_info),
                            String.format(newsUrl, province, cityId),
                            getActivity());
                    getActivity().startActivity(intent);
                } catch( NullPointerException e ) {
                    //Weather data is not available. Do nothing.
                }
            }
        });

        // Add created views
        forecastContainer.addView(locationLink);
        // The links are added in display order after the optional landscape divider. All of them
        // must be present before sizing, because landscape sizing measures this container.
        forecastContainer.addView(forecastLink);
        forecastContainer.addView(radarLink);
        forecastContainer.addView(animatedRadarLink);
        forecastContainer.addView(severeWeatherLink);
        forecastContainer.addView(newsLink);

        // Do the sizing stuff before the current view is shown on the screen
        sizeForecastPager(forecastContainer);

        // Apply layout mode for the first time
        applyLayoutMode(layoutMode);

        return v;
    }

    @Override
    public void onError(Exception e) {
        if (getActivity() == null) { return; }

        // The adapter is attached on error too, so the pager is reset and setupViews can decide
        // between content and the empty text.
        forecastPager.setAdapter(pagerAdapter);

        crossFadeViews(true);

        setupViews();
    }

    @Override
    public void onDataChanged() {
        if (getActivity() == null) { return; }

        // Returns early when the fragment is no longer attached, because each step below needs the
        // activity.
        forecastPager.setAdapter(pagerAdapter);

        crossFadeViews(true);

        setupViews();
    }

    /**
     * Page 0 shows current conditions, and each later page shows one entry from getForecasts(),
     * offset by one. Pages are built on demand from the config manager's data, and none of their
     * state is kept.
     */
    private class ForecastPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object returned by instantiateItem is the page view itself, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // One page more than the number of daily forecasts, for the current-conditions page,
            // and no pages without data. For example, 5 forecasts give 6 pages, and page 3 shows
            // getForecasts().get(2).
            return (VerveApplication.getInstance().getConfigManager().getWeatherData() != null ? VerveApplication.getInstance().getConfigManager().getWeatherData().getForecasts().size() + 1 : 0);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;

            // Position 0 is the current conditions. Any other position is shifted down by one to
            // index the daily forecast list.
            if (position == 0) {
                view = buildCurrentView();
            } else {
                view = buildDayView(position - 1);
            }

            container.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view doubles as the key object, so the check is an identity comparison.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable p, ClassLoader loader) {}

        /**
         * Returning null and ignoring restoreState means no pager state survives recreation. Pages
         * are always rebuilt from the current data.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every existing page is reported as changed, so notifyDataSetChanged recreates all of
            // them.
            return POSITION_NONE;
        }

        private View buildCurrentView() {
            View view = getActivity().getLayoutInflater().inflate(R.layout.accuweather_forecast_item, null);

            WeatherData forecast = VerveApplication.getInstance().getConfigManager().getWeatherData();

            // Without data, the inflated layout is returned with the text and images from its XML.
            if (forecast == null) {
                return view;
            }

            RelativeLayout dayContainer = (RelativeLayout) view.findViewById(R.id.dayContainer);
            // In portrait the background is set on the day container. In landscape it goes into
            // the cropped ImageView instead, below.
            if (!isLandscape) {
                dayContainer.setBackground(VerveUtils.getDaytimeWeatherBackground(forecast.getIconCode(), forecast.isDaytime(), getActivity()));
            }
            dayContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String cityId = VerveApplication.getInstance().getConfigManager().getWeatherData().getCityId();
                        Intent intent = BrowserActivity.createIntent(
                                getResources().getString(R.string.accu_weather_extended_forecast),
                                String.format(forecastUrl, province, cityId),
                                getActivity());
                        getActivity().startActivity(intent);
                    } catch( NullPointerException e ) {
                        //Weather data is not available. Do nothing.
                    }
                }
            });

            if (isLandscape) {
                ImageView croppedBackground = (ImageView) view.findViewById(R.id.croppedBackground);
                croppedBackground.setImageDrawable(VerveUtils.getDaytimeWeatherBackground(forecast.getIconCode(), forecast.isDaytime(), getActivity()));
                croppedBackground.setVisibility(View.VISIBLE);
            }

            TextView cityName = (TextView) view.findViewById(R.id.textCityName);
            // A null city name is shown as empty text.
            cityName.setText(forecast.getCity() != null ? forecast.getCity() : "");

            TextView textDay = (TextView) view.findViewById(R.id.textDay);
            textDay.setText(R.string.accu_weather_right_now);

            ImageView imgForecast = (ImageView) view.findViewById(R.id.imgForecast);
            imgForecast.setImageDrawable(VerveUtils.getWeatherBigIcon(forecast.getIconCode(), getActivity()));

            TextView textTemperature = (TextView) view.findViewById(R.id.textTemperature);
            textTemperature.setText(String.format(getResources().getString(R.string.accu_weather_temperature), forecast.getTemperature()));

            TextView textWeather = (TextView) view.findViewById(R.id.textWeather);
            textWeather.setText(forecast.getWeatherText() != null ? forecast.getWeatherText().toUpperCase() : "");

            TextView textWind = (TextView) view.findViewById(R.id.textWind);
            // Wind text is set only when both direction and unit are present. Otherwise the
            // TextView keeps whatever text the layout gives it.
            if (forecast.getWindDirection() != null && forecast.getSpeedUnit() != null) {
                textWind.setText(String.format(getResources().getString(R.string.accu_weather_wind),
                        forecast.getWindDirection(), forecast.getWindSpeed(), forecast.getSpeedUnit().toLowerCase()));
            }

            TextView textHumidity = (TextView) view.findViewById(R.id.textHumidity);
            // A null humidity value gives empty text.
            textHumidity.setText(forecast.getHumidity() != null ?
                    String.format(getResources().getString(R.string.accu_weather_humidity), forecast.getHumidity()) : "");

            return view;
        }

        private View buildDayView(int position) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.accuweather_forecast_item, null);

            WeatherData data = VerveApplication.getInstance().getConfigManager().getWeatherData();

            if (data == null) {
                return view;
            }

            // The position has already been shifted by the adapter, so index 0 is the first daily
            // forecast.
            final DailyForecast forecast = data.getForecasts().get(position);

            if (forecast == null) {
                return view;
            }

            RelativeLayout dayContainer = (RelativeLayout) view.findViewById(R.id.dayContainer);
            if (!isLandscape) {
                // Day pages always use the daytime variant of the background, whatever the time of
                // day.
                dayContainer.setBackground(VerveUtils.getDaytimeWeatherBackground(forecast.getDayPart().getIconCode(), true, getActivity()));
            }
            dayContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String cityId = VerveApplication.getInstance().getConfigManager().getWeatherData().getCityId();
                        Intent intent = BrowserActivity.createIntent(
                                getResources().getString(R.string.accu_weather_extended_forecast),
                                String.format(forecastUrl, province, cityId),
                                getActivity());
                        getActivity().startActivity(intent);
                    } catch( NullPointerException e ) {
                        //Weather data is not available. Do nothing.
                    }
                }
            });

            if (isLandscape) {
                ImageView croppedBackground = (ImageView) view.findViewById(R.id.croppedBackground);
                croppedBackground.setImageDrawable(VerveUtils.getDaytimeWeatherBackground(forecast.getDayPart().getIconCode(), true, getActivity()));
                croppedBackground.setVisibility(View.VISIBLE);
            }

            TextView cityName = (TextView) view.findViewById(R.id.textCityName);
            // The city name comes from the overall weather data, not from the daily entry.
            cityName.setText(data.getCity() != null ? data.getCity() : "");

            // Get today's beginning
            Date today = new Date();
            // Hours, minutes and seconds are set to zero in local time. Milliseconds are left in
            // place, and the whole-second division below drops them.
            today.setHours(0);
            today.setMinutes(0);
            today.setSeconds(0);

            // Get the forecast day's beginning
            Date curr = new Date(forecast.getDate().getTime());
            // The date is copied first, so zeroing the time does not change the forecast's own
            // Date.
            curr.setHours(0);
            curr.setMinutes(0);
            curr.setSeconds(0);

            // Difference in days between today's and the forecast day's beginning
            long difference = ((curr.getTime() / 1000) - (today.getTime() / 1000)) / (24 * 60 * 60);

            // Set the text of the current forecast
            TextView textDay = (TextView) view.findViewById(R.id.textDay);
            // The difference is whole days between the two local midnights. For example, today at
            // 00:00 and a forecast for tomorrow at 15:00, zeroed to midnight, give 86400 / 86400 =
            // 1, so the title is shown. The same day gives 0 and shows the localized "today"
            // string in upper case.
            textDay.setText(difference == 0 ? getResources().getString(R.string.today).toUpperCase() : (forecast.getTitle() != null ? forecast.getTitle().toUpperCase() : ""));

            // Set the weather image icon
            ImageView imgForecast = (ImageView) view.findViewById(R.id.imgForecast);
            imgForecast.setImageDrawable(VerveUtils.getWeatherBigIcon(forecast.getDayPart().getIconCode(), getActivity()));

            // Set the temperature forecast
            TextView textTemperature = (TextView) view.findViewById(R.id.textTemperature);
            textTemperature.setText(String.format(getResources().getString(R.string.accu_weather_temperature_high_low), forecast.getDayPart().getHighValue(), forecast.getDayPart().getLowValue()));

            // Set the weather text
            TextView textWeather = (TextView) view.findViewById(R.id.textWeather);
            textWeather.setText(forecast.getDayPart() != null ? forecast.getDayPart().getPhrase().toUpperCase() : "");

            // Set the wind text
            TextView textWind = (TextView) view.findViewById(R.id.textWind);
            // The wind value comes from the day part's km/h figure, but the unit label is the
            // overall data's speed unit.
            if (forecast.getDayPart().getWindDirection() != null && data.getSpeedUnit() != null) {
                textWind.setText(String.format(getResources().getString(R.string.accu_weather_wind), forecast.getDayPart().getWindDirection(), forecast.getDayPart().getWindKph(), data.getSpeedUnit().toLowerCase()));
            }

            TextView textHumidity = (TextView) view.findViewById(R.id.textHumidity);
            // Daily pages have no humidity, so the field is hidden rather than left empty.
            textHumidity.setVisibility(View.GONE);

            return view;
        }
    }
}
