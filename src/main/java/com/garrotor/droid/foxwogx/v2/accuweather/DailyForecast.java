package com.garrotor.droid.foxwogx.v2.accuweather;

import java.util.Date;

/**
 * One day's forecast. Date, title and both parts stay null until set, so check a part before
 * reading it.
 */
public class DailyForecast {
    private Date date;
    private String title;
    private ForecastPart dayPart;
    private ForecastPart nightPart;

    /**
     * Get title value
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Get day part forecast
     * @return day part
     */
    public ForecastPart getDayPart() {
        return dayPart;
    }

    /**
     * Get night part forecast
     * @return night part
     */
    public ForecastPart getNightPart() {
        return nightPart;
    }

    /**
     * Get forecast date
     * @return forecast date.
     */
    public Date getDate() {
        // Returns the stored Date itself. Date is mutable, so changing it alters this forecast.
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setNightPart(ForecastPart nightPart) {
        this.nightPart = nightPart;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDayPart(ForecastPart dayPart) {
        this.dayPart = dayPart;
    }
}
