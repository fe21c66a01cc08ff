package com.garrotor.droid.foxwogx.v2.accuweather;

/**
 * Forecast for one day or night half of a DailyForecast. All int fields are 0 until set, so 0%
 * precipitation or humidity cannot be told from a missing value.
 */
public class ForecastPart {
    private String summary;
    private String phrase;

    /**
     * A percent per its getter, expected 0 to 100; the setter stores any int as given.
     */
    private int precipProbability;
    private int highValue;
    private int lowValue;
    /**
     * Numeric here, while WeatherData keeps its icon code as a String; convert before comparing
     * the two.
     */
    private int iconCode;
    private String iconPhrase;
    private int humidityPercent;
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
     * Get percentage value of precipitation probability.
     * @return precipitation probability percent.
     */
    public int getPrecipProbability() {
        return precipProbability;
    }

    /**
     * Get Relative humidity percent value.
     * @return humidity value
     */
    public int getHumidityPercent() {
        return humidityPercent;
    }

    /**
     * Get weather icon phrase
     * @return weather icon phrase
     */
    public String getIconPhrase() {
        return iconPhrase;
    }

    /**
     * Get weather icon code
     * @return icon code
     */
    public int getIconCode() {
        return iconCode;
    }

    /**
     * Get weather phrase.
     * @return weather phrase.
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
     * Get weather phrase summary
     * @return summary phrase
     */
    public String getSummary() {
        return summary;
    }

    public void setIconPhrase(String iconPhrase) {
        this.iconPhrase = iconPhrase;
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

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setPrecipProbability(int precipProbability) {
        this.precipProbability = precipProbability;
    }

    public void setHumidityPercent(int humidityPercent) {
        this.humidityPercent = humidityPercent;
    }

    public void setIconCode(int iconCode) {
        this.iconCode = iconCode;
    }

    public void setWindKph(int windKph) {
        this.windKph = windKph;
    }
}
