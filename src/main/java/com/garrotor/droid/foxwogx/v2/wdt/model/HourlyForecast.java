/*
 * Holds one hour of forecast from the hourly array: a UTC epoch, a short display time,
 * temperature, wind direction and speed, and an icon code. The parser sets the epoch to 0 when the
 * epoch text is absent or not a number, and sets temperature and wind speed to -999 when absent.
 * equals compares all six fields and compares the strings null-safely.
 */
package com.garrotor.droid.foxwogx.v2.wdt.model;

public class HourlyForecast {
    /**
     * Parsed from the epoch_UTC text; 0 stands for an absent or unreadable value, so it cannot be
     * told apart from a real epoch of 0.
     */
    private long epoch;
    private String shortTime;
    private int temp;
    private String windDir;
    private int windSpeed;
    private String iconCode;

    public int getTemp() {
        return temp;
    }

    public String getWindDir() {
        return windDir;
    }

    public int getWindSpeed() {
        return windSpeed;
    }

    public long getEpoch() {
        return epoch;
    }

    public String getShortTime() {
        return shortTime;
    }

    public String getIconCode() {
        return iconCode;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public void setIconCode(String iconCode) {
        this.iconCode = iconCode;
    }

    public void setEpoch(long epoch) {
        this.epoch = epoch;
    }

    public void setShortTime(String shortTime) {
        this.shortTime = shortTime;
    }

    public void setWindDir(String windDir) {
        this.windDir = windDir;
    }

    public void setWindSpeed(int windSpeed) {
        this.windSpeed = windSpeed;
    }

    @SuppressWarnings("MethodDoesntCallSuperMethod")
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Subclasses of HourlyForecast pass this test, so the field comparison below applies to
        // them too.
        if (!HourlyForecast.class.isAssignableFrom(obj.getClass())) {
            return false;
        }
        final HourlyForecast other = (HourlyForecast) obj;
        if ((this.shortTime == null) ? (other.shortTime != null) : !this.shortTime.equals(other.shortTime)) {
            return false;
        }
        if ((this.iconCode == null) ? (other.iconCode != null) : !this.iconCode.equals(other.iconCode)) {
            return false;
        }
        if ((this.windDir == null) ? (other.windDir != null) : !this.windDir.equals(other.windDir)) {
            return false;
        }
        if (this.temp != other.temp) {
            return false;
        }
        if (this.windSpeed != other.windSpeed) {
            return false;
        }
        // Two rows with the same display time, icon, wind and temperature but different epochs are
        // still unequal.
        if (this.epoch != other.epoch) {
            return false;
        }
        return true;
    }
}
