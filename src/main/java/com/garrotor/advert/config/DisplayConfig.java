/*
 * An IntervalConfig with a default interval of 0 that also reads a duration value from the JSON
 * and includes it in equals and hashCode.
 */
package com.garrotor.advert.config;

/**
 * IntervalConfigの追加属性としてのdurationを定義するクラスです。
 *
 */
public class DisplayConfig extends IntervalConfig {
    private long duration;

    /**
     * DisplayConfigオブジェクトを構築します。
     *
     * @param jsonString JSON文字列
     */
    DisplayConfig(String jsonString) {
        super(jsonString);
    }

    @Override
    void parse(String jsonString) {
        super.parse(jsonString);
        // Parent fields are parsed before duration; the fallback argument handed to
        // getDurationMinutes is 5 * 1000 = 5000.
        duration = JsonHelper.getDurationMinutes(jsonString, "duration", 5 * 1000L);
    }

    public long getDuration() {
        return duration;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        DisplayConfig that = (DisplayConfig)o;

        return duration == that.duration;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit duration into an int by XORing its high and low halves, the same scheme
        // Long.hashCode uses.
        result = 31 * result + (int)(duration ^ (duration >>> 32));
        return result;
    }

    @Override
    long getDefaultInterval() {
        return 0;
    }
}
