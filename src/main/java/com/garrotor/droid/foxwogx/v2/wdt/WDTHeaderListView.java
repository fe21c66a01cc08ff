/*
 * Shows a weather forecast as a scrolling list, optionally placing day rows between hourly rows
 * and pinning a day summary above the list. The host must call configure first. It creates and
 * attaches the adapter that setForecasts, setDailyItems and refreshIfUnitsChanged fetch from the
 * list, and it fixes the hour mode and time-zone offset that setItems and parseDateToMillis read.
 * setItems builds one flat row list plus a map from list positions to days. In hour mode a scroll
 * listener sends the first visible position to a background task, which picks the nearest day from
 * that map and binds it into the pinned header on the main thread.
 */
package com.garrotor.droid.foxwogx.v2.wdt;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrotor.droid.core.R;
import com.garrotor.droid.ads.common.AppLogger;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.adwrapper.v2.VerveUtils;
import com.garrotor.droid.foxwogx.v2.wdt.model.DailyForecast;
import com.garrotor.droid.foxwogx.v2.wdt.model.Forecast;
import com.garrotor.droid.foxwogx.v2.wdt.model.HourlyForecast;
import com.garrotor.droid.foxwogx.v2.wdt.util.IconAnimations;
import com.garrotor.droid.foxwogx.v2.wdt.util.TemperatureFormatter;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The list and pinned header are built once in initViews, while configure can run again, each time
 * replacing the adapter together with its selection and header state.
 */
public class WDTHeaderListView extends LinearLayout {

    /**
     * List view
     */
    private RecyclerView forecastList;

    /**
     * Adapter
     */
    private WDTForecastAdapter adapter;

    /**
     * Date formatter
     */
    private SimpleDateFormat dayNameFormat = new SimpleDateFormat(DAY_NAME_PATTERN, Locale.ENGLISH), shortDayNameFormat = new SimpleDateFormat(SHORT_DAY_NAME_PATTERN, Locale.ENGLISH);

    /**
     * Header holder
     */
    private DayViewHolder headerHolder;

    /**
     * Timezone
     */
    private double timeZoneOffset = 0;

    /**
     * Show hours
     */
    private boolean showHours = false;

    /**
     * Units used
     */
    private int units;

    /**
     * Logger
     */
    private AppLogger logger;

    /**
     * DATE_PATTERN is the layout that both parseDateToMillis and formatDailyDate expect in
     * DailyForecast dates; GMT_ZONE_ID only supplies a zone whose raw offset is then overwritten.
     */
    private static final String SPACE = " ", DAY_NAME_PATTERN = "EEEE", SHORT_DAY_NAME_PATTERN = "EEE", DATE_PATTERN = "MM/dd/yyyy", GMT_ZONE_ID = "gmt";

    /**
     * Converts the hour-based timeZoneOffset to milliseconds and gives day rows a one-minute lead
     * in setItems.
     */
    private static final long ONE_MINUTE_MILLIS = 60 * 1000, ONE_HOUR_MILLIS = 60 * 60 * 1000;

    /**
     * Parses date to millis
     *
     * @param dateString Input date
     * @return See {@link Date#getTime}
     */
    private long parseDateToMillis(String dateString) {
        // Returns 0 for a null or unparseable date; in setItems that 0 sits below every hour's
        // epoch, so such a day is placed before the next hour.
        if (dateString != null) {
            try {
                TimeZone gmtZone = TimeZone.getTimeZone(GMT_ZONE_ID);
                // The raw offset comes from timeZoneOffset in hours, so the date is read as local
                // midnight at the forecast place; an offset of 5.5 becomes 19,800,000 ms and
                // yields an instant 5.5 hours earlier than that midnight in GMT.
                gmtZone.setRawOffset((int) (timeZoneOffset * ONE_HOUR_MILLIS));
                SimpleDateFormat apiOutFormat = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
                apiOutFormat.setTimeZone(gmtZone);
                // Epoch milliseconds, compared in setItems with the hourly epoch seconds times
                // 1000.
                return apiOutFormat.parse(dateString).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                return 0;
            }
        }
        return 0;
    }

    /**
     * Holds one flat row list mixing DailyForecast and HourlyForecast objects, plus, in hour mode,
     * headerPositions (ascending as built) and dayIndexMap from those positions to days.
     * currentHeaderPosition remembers the last header handed out, so repeated scroll events yield
     * null instead of rebinding. selectedPosition and selectedIcon track the single day row whose
     * icon animates, with -1 and null meaning none.
     */
    private class WDTForecastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * TYPE_UNKNOWN only arises for an item of another class, which setItems never adds.
         */
        private static final int TYPE_UNKNOWN = -1, TYPE_DAY = 0, TYPE_HOUR = 1;

        /**
         * All of the items
         */
        List<Object> items;

        /**
         * Maps position to the instance
         */
        HashMap<Integer, DailyForecast> dayIndexMap;

        /**
         * Header positions
         */
        List<Integer> headerPositions;

        /**
         * Position for current header
         */
        private int currentHeaderPosition = -1;

        /**
         * Selected position
         */
        private int selectedPosition = -1;

        /**
         * Selected icon
         */
        private ImageView selectedIcon = null;

        /**
         * Returns item
         *
         * @param position Item position
         * @return {@link Object}
         */
        public Object getItem(int position) {
            // items is null until setItems runs, so until then the adapter reports no rows and
            // getItem returns null.
            if (items != null) {
                return items.get(position);
            }
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getItemCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getItemViewType(int position) {
            // Rows are classified by runtime class, matching the casts made in onBindViewHolder.
            if (items.get(position) instanceof DailyForecast) {
                return TYPE_DAY;
            } else if (items.get(position) instanceof HourlyForecast) {
                return TYPE_HOUR;
            }
            return TYPE_UNKNOWN;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder's type was set by onCreateViewHolder from getItemViewType, so each cast
            // matches the holder built for that row.
            switch (holder.getItemViewType()) {
                case TYPE_DAY: {
                    DailyForecast daily = (DailyForecast) items.get(position);
                    bindDayView((DayViewHolder) holder, daily);
                    break;
                }
                case TYPE_HOUR: {
                    HourlyForecast hourly = (HourlyForecast) items.get(position);
                    bindHourView((HourViewHolder) holder, hourly);
                    break;
                }
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case TYPE_DAY: {
                    View v;
                    // Hour mode uses a separate day-row layout; the non-hour day layout must
                    // contain the rootView id that bindDayView attaches its click listener to.
                    if (showHours) {
                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdt_forecast_day_in_hour, parent, false);
                    } else {
                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdt_forecast_day, parent, false);
                    }
                    return new DayViewHolder(v);
                }
                case TYPE_HOUR: {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wdt_forecast_hour, parent, false);
                    return new HourViewHolder(v);
                }
                default: {
                    return null;
                }
            }
        }

        /**
         * Searches closest available header position in current list
         *
         * @param currentPosition Current position in list
         * @param reverse         Can we search in reverse direction
         * @return {@link Integer}
         */
        private synchronized int findHeaderPosition(int currentPosition, boolean reverse) {
            // Forward search returns the header strictly before currentPosition when the next
            // header lies strictly after it, or the last header when currentPosition is past it;
            // with headers [0, 3, 8], position 5 gives 3 and position 9 gives 8, while a position
            // equal to a header falls through to -1.
            if (!reverse) {
                for (int i = 0; i < headerPositions.size(); i++) {
                    if (i == headerPositions.size() - 1) {
                        if (currentPosition > headerPositions.get(i)) {
                            return headerPositions.get(i);
                        }
                    } else if (currentPosition > headerPositions.get(i) && currentPosition < headerPositions.get(i + 1)) {
                        return headerPositions.get(i);
                    }
                }
            } else {
                // Reverse search walks down from the last header: with [0, 3, 8], position 5 gives
                // 3 and position 2 gives 0, while a position past the last header, or fewer than
                // two headers, gives -1.
                for (int i = headerPositions.size() - 1; i > 0; i--) {
                    if (i == 1) {
                        if (currentPosition < headerPositions.get(1)) {
                            return headerPositions.get(0);
                        }
                    } else if (currentPosition < headerPositions.get(i) && currentPosition > headerPositions.get(i - 1)) {
                        return headerPositions.get(i - 1);
                    }
                }
            }
            // -1 is never a key of dayIndexMap, so getHeaderForecast turns it into null.
            return -1;
        }

        /**
         * Sets entire list of hourly and daily forecasts
         *
         * @param hourly Hourly
         * @param daily  Daily
         */
        public synchronized void setItems(List<HourlyForecast> hourly, List<DailyForecast> daily) {
            // Both lists are rebuilt on every call and dayIndexMap is dropped, so a daily-only or
            // empty result makes getHeaderForecast return null.
            headerPositions = new ArrayList<>();
            items = new ArrayList<>();
            dayIndexMap = null;

            // Without hourly data the days are copied as plain rows with no headers; hourly data
            // with hour mode off or no daily list leaves the list empty.
            if (hourly == null) {
                items.addAll(daily);
            } else if (showHours && daily != null) {

                // Creating maps

                dayIndexMap = new HashMap<>();

                // dayIndex points at the next day not yet placed; days are taken strictly in list
                // order, at most one per hourly item.
                int dayIndex = 0, dayCount = daily.size();

                // Iterating through hourly forecasts and inserting days between them

                for (int i = 0; i < hourly.size(); i++) {

                    // Inserting days where needed

                    if (dayIndex < dayCount) {

                        // Checking if we're ready to place a day forecast

                        if (parseDateToMillis(daily.get(dayIndex).getDate()) - ONE_MINUTE_MILLIS < hourly.get(i).getEpoch() * 1000L) {

                            // A day goes just before the first hour whose epoch in ms is past that
                            // day's midnight minus one minute, so an hour at exactly midnight
                            // follows its day. The first day placed never becomes a row: it is
                            // bound straight into the pinned header and mapped to key 0, the top
                            // of the list.
                            if (dayIndex == 0) {

                                dayIndexMap.put(0, daily.get(0));
                                bindDayView(headerHolder, daily.get(0));
                                headerPositions.add(0);
                                items.add(hourly.get(i));

                            } else {
                                // Inserting existing day information

                                items.add(daily.get(dayIndex));
                                // The day's row index becomes both a map key and the next header
                                // position, keeping headerPositions ascending; with day 0 due by
                                // hour 0 and day 1 due at hour 3, rows read h0 h1 h2 D1 h3,
                                // headers are [0, 3] and the map is {0: D0, 3: D1}.
                                dayIndexMap.put(items.size() - 1, daily.get(dayIndex));
                                headerPositions.add(items.size() - 1);
                                items.add(hourly.get(i));
                            }

                            // We inserted a day

                            dayIndex++;
                        }

                        // No: inserting hour

                        else {
                            items.add(hourly.get(i));
                        }
                    } else {
                        // Inserting hourly data, no day

                        items.add(hourly.get(i));
                    }
                }

                // Days whose midnight comes after the last hour are appended as trailing rows,
                // each also recorded as a header.
                for (; dayIndex < daily.size(); dayIndex++) {
                    // Inserting remaining days

                    items.add(daily.get(dayIndex));
                    dayIndexMap.put(items.size() - 1, daily.get(dayIndex));
                    headerPositions.add(items.size() - 1);
                }
            }
            // Rebinds every list row; the pinned header, when bound above, is not one of them.
            notifyDataSetChanged();
        }

        /**
         * Returns forecast with <b>'forPosition'</b> position or the closest header one,
         * or null if the header did not change.
         * Is blocking. Has to be executed on background thread.
         *
         * @param forPosition Position in list
         * @param reverse     Whether the closest header is searched in reverse direction
         * @return {@link DailyForecast}
         */
        public synchronized DailyForecast getHeaderForecast(int forPosition, boolean reverse) {
            // Null means leave the header as it is: either there is no header map or the header
            // found equals the one already shown.
            if (dayIndexMap == null || headerPositions == null) {
                return null;
            } else if (currentHeaderPosition != forPosition && dayIndexMap.containsKey(forPosition)) {
                currentHeaderPosition = forPosition;
                return dayIndexMap.get(forPosition);
            } else {
                // Otherwise the nearest header is searched; a -1 result is stored as current too
                // and returns null, so the next real header found will differ and rebind.
                int headerPosition = findHeaderPosition(forPosition, reverse);
                if (headerPosition != currentHeaderPosition) {
                    currentHeaderPosition = headerPosition;

                    return dayIndexMap.get(headerPosition);
                }
                return null;
            }
        }

        /**
         * Loads forecast for header and updates header view
         *
         * @param forPosition {@link #getHeaderForecast(int, boolean)}
         * @param holder      {@link DayViewHolder}
         * @param reverse     {@link #getHeaderForecast(int, boolean)}
         */
        public void scheduleHeaderUpdate(int forPosition, DayViewHolder holder, boolean reverse) {
            // Each call starts its own task on the shared thread pool; the lookup runs there and
            // the bind follows in onPostExecute on the main thread.
            new ForecastLoadTask(forPosition, holder, reverse).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        /**
         * Stores task to get header forecast
         */
        public class ForecastLoadTask extends AsyncTask<Void, Void, DailyForecast> {

            /**
             * Position for which forecast should be loaded
             */
            private int position;

            /**
             * Holder to be updated
             */
            private WeakReference<DayViewHolder> holderRef;

            /**
             * Can we search upward or downward
             */
            private boolean upward;

            public ForecastLoadTask(int position, DayViewHolder holder, boolean upward) {
                super();
                this.position = position;
                this.upward = upward;
                // Held weakly so a pending task does not keep the holder reachable; onPostExecute
                // skips binding once it is gone.
                this.holderRef = new WeakReference<>(holder);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected DailyForecast doInBackground(Void... params) {
                // Runs off the main thread; getHeaderForecast and setItems lock the same adapter,
                // so the lookup does not run while the lists are being rebuilt.
                return getHeaderForecast(position, upward);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected void onPostExecute(DailyForecast dailyForecast) {
                // A null forecast reaches bindDayView and is ignored there, leaving the header
                // text unchanged.
                if (holderRef != null && holderRef.get() != null) {
                    bindDayView(holderRef.get(), dailyForecast);
                }
            }
        }

        /**
         * Formats some forecast date
         *
         * @param forecastDateString Input forecast date
         * @return String typed date
         */
        private String formatDailyDate(String forecastDateString) {
            // No zone is set here, unlike parseDateToMillis, so the date is read in the device's
            // default zone, the same zone DateUtils.isToday compares against.
            SimpleDateFormat apiFormat = new SimpleDateFormat(DATE_PATTERN, Locale.ENGLISH);
            try {
                Date forecastDate = apiFormat.parse(forecastDateString);
                if (DateUtils.isToday(forecastDate.getTime())) {
                    return getContext().getString(R.string.today);
                } else {
                    // Hour mode shows abbreviated English day names such as Mon, otherwise full
                    // names such as Monday; a parse failure yields an empty label.
                    if (showHours) {
                        return shortDayNameFormat.format(forecastDate);
                    } else {
                        return dayNameFormat.format(forecastDate);
                    }
                }
            } catch (ParseException e) {
                logger.logInfo("WDTForecastListFragment-formatDailyForecastDate", "Cannot format date!");
                return "";
            }
        }

        /**
         * Updates day view with some forecast data
         *
         * @param holder {@link DayViewHolder}
         * @param daily  {@link DailyForecast}
         */
        public synchronized void bindDayView(final DayViewHolder holder, DailyForecast daily) {
            // Null forecasts are ignored, which is how a null lookup result leaves the header
            // alone; each field below is written only when Forecast reports it present.
            if (daily != null) {

                if (getContext() != null) {

                    if (!Forecast.isMissingString(daily.getDate())) {
                        holder.placeTime.setText(formatDailyDate(daily.getDate()));
                    }

                    if (!Forecast.isMissingInt(daily.getPop())) {
                        // Shows the pop value followed by the percent string resource in the
                        // humidity view.
                        StringBuilder humidityBuilder = new StringBuilder(String.valueOf(daily.getPop())).append(getResources().getString(R.string.wdt_percent));
                        holder.humidity.setText(humidityBuilder.toString());
                    }

                    if (!Forecast.isMissingInt(daily.getMax())) {
                        holder.tempHigh.setText(TemperatureFormatter.formatTemperature(getContext(), daily.getMax(), units));
                    }

                    if (!Forecast.isMissingInt(daily.getMin())) {
                        holder.tempLow.setText(TemperatureFormatter.formatTemperature(getContext(), daily.getMin(), units));
                    }

                    if (!Forecast.isMissingString(daily.getIconCode())) {
                        try {
                            // A non-numeric icon code is printed and leaves the icon's previous
                            // drawable in place.
                            int iconIndex = Integer.parseInt(daily.getIconCode());
                            holder.icon.setImageDrawable(VerveUtils.getWxCodeIcon(iconIndex, getContext()));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // In hour mode, day rows and the pinned header get a translucent background; only
                // non-hour mode attaches a click listener.
                if (showHours) {
                    holder.itemView.setBackgroundColor(getResources().getColor(R.color.appv2_wdt_translucent_white));
                } else {
                    // The position is captured at bind time and compared with selectedPosition
                    // when the row is tapped.
                    final int adapterPosition = holder.getAdapterPosition();
                    holder.itemView.findViewById(R.id.rootView).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the animated row stops it and clears the selection; tapping
                            // with none selected starts this icon; tapping another row stops the
                            // old icon before starting this one.
                            if (selectedPosition == adapterPosition) {
                                IconAnimations.stopAnimation(holder.icon);

                                selectedPosition = -1;
                                selectedIcon = null;
                            } else if (selectedPosition == -1) {
                                IconAnimations.startAnimation(holder.icon);

                                selectedPosition = adapterPosition;
                                selectedIcon = holder.icon;
                            } else {
                                IconAnimations.stopAnimation(selectedIcon);
                                IconAnimations.startAnimation(holder.icon);

                                selectedPosition = adapterPosition;
                                selectedIcon = holder.icon;
                            }
                        }
                    });
                }
            }
        }

        /**
         * Updates hour view with some forecast data
         *
         * @param holder {@link HourViewHolder}
         * @param hourly {@link HourlyForecast}
         */
        public void bindHourView(HourViewHolder holder, HourlyForecast hourly) {
            // Each field is written only when present in the forecast.
            if (hourly != null) {

                if (!Forecast.isMissingString(hourly.getShortTime())) {
                    holder.placeTime.setText(hourly.getShortTime());
                }

                // Wind needs both direction and speed, and reads as the upper-cased direction, a
                // space, then the speed formatted for the current units.
                if (!Forecast.isMissingString(hourly.getWindDir()) && !Forecast.isMissingInt(hourly.getWindSpeed())) {
                    StringBuilder windSpeedBuilder = new StringBuilder(hourly.getWindDir().toUpperCase()).append(SPACE).append(TemperatureFormatter.formatWindSpeed(getContext(), hourly.getWindSpeed(), units));
                    holder.wind.setText(windSpeedBuilder.toString());
                }

                if (!Forecast.isMissingInt(hourly.getTemp())) {
                    holder.temp.setText(TemperatureFormatter.formatTemperature(getContext(), hourly.getTemp(), units));
                }

                if (!Forecast.isMissingString(hourly.getIconCode())) {
                    try {
                        int iconIndex = Integer.parseInt(hourly.getIconCode());
                        holder.icon.setImageDrawable(VerveUtils.getWxCodeIcon(iconIndex, getContext()));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * View holder for day
     */
    private class DayViewHolder extends RecyclerView.ViewHolder {

        /**
         * View elements
         */
        TextView placeTime, humidity, tempHigh, tempLow;

        /**
         * Weather icon
         */
        ImageView icon;

        /**
         * Looks up the row's views once per holder; the pinned header reuses these same ids inside
         * its rootView.
         */
        public DayViewHolder(View itemView) {
            super(itemView);

            placeTime = (TextView) itemView.findViewById(R.id.textViewWDTPlaceTime);
            humidity = (TextView) itemView.findViewById(R.id.textViewWDTHumidity);
            tempHigh = (TextView) itemView.findViewById(R.id.textViewWDTTempHi);
            tempLow = (TextView) itemView.findViewById(R.id.textViewWDTTempLo);
            icon = (ImageView) itemView.findViewById(R.id.imageViewWDTIcon);
        }
    }

    private class HourViewHolder extends RecyclerView.ViewHolder {

        /**
         * View elements
         */
        TextView placeTime, temp, wind;

        /**
         * Weather icon
         */
        ImageView icon;

        /**
         * Views are looked up by id once per holder, so binding does no searching.
         */
        public HourViewHolder(View itemView) {
            super(itemView);

            placeTime = (TextView) itemView.findViewById(R.id.textViewWDTPlaceTime);
            wind = (TextView) itemView.findViewById(R.id.textViewWDTWind);
            temp = (TextView) itemView.findViewById(R.id.textViewWDTTemp);
            icon = (ImageView) itemView.findViewById(R.id.imageViewWDTIcon);
        }
    }

    /**
     * Initializes views
     */
    private void initViews() {
        // The logger is used by formatDailyDate when a date cannot be parsed.
        logger = VerveApplication.getInstance().getLogger();

        // Units are read here, reread by refreshIfUnitsChanged, and used for every temperature and wind string.
        units = AppPreferences.getInstance().getWdtUnitsMode();

        // Inflated without a parent, so the layout root's own params are dropped. addView below
        // supplies match_parent for width and height.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.wdt_header_listview_layout, null);

        forecastList = (RecyclerView) v.findViewById(R.id.recyclerView);
        forecastList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tells the list its own size does not depend on adapter content.
        forecastList.setHasFixedSize(true);

        // The pinned header reuses DayViewHolder on this layout's rootView, with a translucent
        // background, and stays hidden until configure turns on hour mode.
        headerHolder = new DayViewHolder(v.findViewById(R.id.rootView));
        headerHolder.itemView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.appv2_wdt_translucent_white));
        headerHolder.itemView.setVisibility(View.GONE);

        addView(v, new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
    }

    /**
     * Every constructor ends in initViews, so the list and header exist before configure is
     * called.
     */
    public WDTHeaderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    public WDTHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public WDTHeaderListView(Context context) {
        super(context);

        initViews();
    }

    /**
     * Sets forecasts
     *
     * @param hourly Hourly forecast
     * @param daily  Daily forecast
     */
    public void setForecasts(List<HourlyForecast> hourly, List<DailyForecast> daily) {
        // configure must have run first, since the adapter is only created and attached there.
        final WDTForecastAdapter adapter = (WDTForecastAdapter) forecastList.getAdapter();

        adapter.setItems(hourly, daily);
    }

    /**
     * Refreshes list if units were changed
     */
    public void refreshIfUnitsChanged() {
        // Units are reread, and every list row rebound, only when the stored mode differs from the
        // one last read.
        if (AppPreferences.getInstance().getWdtUnitsMode() != units) {
            units = AppPreferences.getInstance().getWdtUnitsMode();
            forecastList.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Sets daily items
     *
     * @param daily Daily items
     */
    public void setDailyItems(List<DailyForecast> daily) {
        final WDTForecastAdapter adapter = (WDTForecastAdapter) forecastList.getAdapter();

        // A null hourly list makes setItems copy the days as plain rows with no header map.
        adapter.setItems(null, daily);
    }

    /**
     * Configures list
     *
     * @param showHours    Whether we should show hourly forecast
     * @param timeZoneSift The amount that hours are shifted from GMT
     */
    public void configure(boolean showHours, double timeZoneSift) {
        // showHours and timeZoneOffset are set before any data arrives because onCreateViewHolder,
        // bindDayView, setItems and parseDateToMillis read them.
        this.showHours = showHours;
        adapter = new WDTForecastAdapter();
        this.timeZoneOffset = timeZoneSift;

        forecastList.setAdapter(adapter);
        // Clearing first keeps repeated configure calls from stacking scroll listeners.
        forecastList.clearOnScrollListeners();

        if (showHours) {
            headerHolder.itemView.setVisibility(View.VISIBLE);
            forecastList.addOnScrollListener(new RecyclerView.OnScrollListener() {

                // Starts at -100 so the first scroll event always differs and triggers an update.
                int lastFirstPosition = -100;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    final int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                    if (lastFirstPosition != position) {
                        // Scrolling down checks the row above the first visible one, searching
                        // forward: with headers [0, 3], first visible 3 checks 2 and keeps D0
                        // while the D1 row is on screen, and first visible 4 checks key 3 and
                        // shows D1. Scrolling up checks the first visible row itself in reverse,
                        // so first visible 2 returns D0.
                        if (lastFirstPosition < position) {
                            adapter.scheduleHeaderUpdate(position - 1, headerHolder, false);
                        } else {
                            adapter.scheduleHeaderUpdate(position, headerHolder, true);
                        }

                        lastFirstPosition = position;
                    }
                }
            });
        } else {
            // Without hour mode the pinned header stays hidden and no scroll listener is attached.
            headerHolder.itemView.setVisibility(View.GONE);
        }
    }
}
