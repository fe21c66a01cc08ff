package com.garrotor.droid.foxwogx.v2.accuweather;

/**
 * Forecast for one day or night half of a DailyForecast. All int fields are 0 until set, so a
 * reading of 0 cannot be told from a missing value.
 */
public class ForecastPart {
    private String windDirection;
    private String phrase;

    private int realFeelHigh;
    private int highValue;
    private int lowValue;
    private int iconCode;
    private String longPhrase;
    private int realFeelLow;
    private int windKph;

    /**
     * Get temperature high value.
     * @return high temperature value.
     */
    public int getHighValue() {
        return highValue;
    }

    /**
     * Get Temperature low value.
     * @return low temperature value.
     */
    public int getLowValue() {
        return lowValue;
    }

    /**
     * Get RealFeel high temperature value.
     * @return RealFeel high temperature value.
     */
    public int getRealFeelHigh() {
        return realFeelHigh;
    }

    /**
     * Get RealFeel low temperature value.
     * @return RealFeel low temperature value.
     */
    public int getRealFeelLow() {
        return realFeelLow;
    }

    /**
     * Get long weather phrase
     * @return long weather phrase
     */
    public String getLongPhrase() {
        return longPhrase;
    }

    /**
     * Get weather icon code
     * @return icon code
     */
    public int getIconCode() {
        return iconCode;
    }

    /**
     * Get short weather phrase.
     * @return short weather phrase.
     */
    public String getPhrase() {
        return phrase;
    }

    /**
     * Get wind speed value.
     * @return wind speed value.
     */
    public int getWindKph() {
        return windKph;
    }

    /**
     * Get wind direction
     * @return wind direction
     */
    public String getWindDirection() {
        return windDirection;
    }

    public void setLongPhrase(String longPhrase) {
        this.longPhrase = longPhrase;
    }

    public void setHighValue(int highValue) {
        this.highValue = highValue;
    }

    public void setPhrase(String phrase) {
        this.phrase = phrase;
    }

    public void setLowValue(int lowValue) {
        this.lowValue = lowValue;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    public void setRealFeelHigh(int realFeelHigh) {
        this.realFeelHigh = realFeelHigh;
    }

    public void setRealFeelLow(int realFeelLow) {
        this.realFeelLow = realFeelLow;
    }

    public void setIconCode(int iconCode) {
        this.iconCode = iconCode;
    }

    public void setWindKph(int windKph) {
        this.windKph = windKph;
    }
}
