/*
 * Holds one day's forecast row from the daily array: a date string, min and max temperature, pop
 * and an icon code. Integer values the parser could not find arrive as -999. Two rows compare
 * equal when all five fields match, with strings compared null-safely.
 */
package com.garrotor.droid.foxwogx.v2.wdt.model;

public class DailyForecast {

    private String date;
    private int min;
    private int max;
    /**
     * Read from the pop entry of the row; -999 when absent.
     */
    private int pop;
    private String iconCode;

    public String getIconCode() {
        return iconCode;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getPop() {
        return pop;
    }

    public String getDate() {
        return date;
    }

    public void setIconCode(String iconCode) {
        this.iconCode = iconCode;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setPop(int pop) {
        this.pop = pop;
    }

    @SuppressWarnings("MethodDoesntCallSuperMethod")
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // isAssignableFrom also accepts subclasses of DailyForecast, so a subclass instance passes
        // this check.
        if (!DailyForecast.class.isAssignableFrom(obj.getClass())) {
            return false;
        }
        final DailyForecast other = (DailyForecast) obj;
        // Null-safe comparison: two null dates match, while one null and one set date do not.
        if ((this.date == null) ? (other.date != null) : !this.date.equals(other.date)) {
            return false;
        }
        if ((this.iconCode == null) ? (other.iconCode != null) : !this.iconCode.equals(other.iconCode)) {
            return false;
        }
        if (this.max != other.max) {
            return false;
        }
        if (this.min != other.min) {
            return false;
        }
        if (this.pop != other.pop) {
            return false;
        }
        return true;
    }
}
