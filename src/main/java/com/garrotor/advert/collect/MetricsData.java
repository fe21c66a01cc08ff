package com.garrotor.advert.collect;

import java.util.Locale;

/**
 * Contains stats labels
 */
public class MetricsData {
    private long timestamp;
    /**
     * -1 means no fraction set, so getFraction returns "N/A".
     */
    private int index = -1;
    private int total;
    private int durationMs;
    private String memoryUsage = "N/A";
    private String label = "N/A";
    private String networkType = "N/A";
    private String carrier = "N/A";
    private String region = "N/A";
    private String build = "N/A";

    public String getFraction() {
        // Locale.ENGLISH keeps ASCII digits, e.g. "3/10".
        return this.index < 0 ? "N/A" : String.format(Locale.ENGLISH, "%d/%d", this.index, this.total);
    }

    public int getDurationMs() {
        return this.durationMs;
    }

    public String getMemoryUsage() {
        return this.memoryUsage;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getLabel() {
        return label;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getRegion() {
        return region;
    }

    public String getBuild() {
        return build;
    }

    public void setMemoryUsage(String memoryUsage) {
        this.memoryUsage = memoryUsage;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    /**
     * Text that is null, "N/A" or not two parts around "/" leaves the values unchanged.
     * Non-numeric parts throw NumberFormatException.
     */
    public void setFraction(String input) {
        if (input != null && !input.equals("N/A")) {
            String[] values = input.split("/");
            if (values.length == 2) {
                this.index = Integer.parseInt(values[0]);
                this.total = Integer.parseInt(values[1]);
            }

        }
    }

    void setIndexTotal(int index, int total) {
        this.index = index;
        this.total = total;
    }

    public void setDurationMs(int durationMs) {
        this.durationMs = durationMs;
    }

    public void setMemoryMb(float memoryMb) {
        // %f gives six decimals, e.g. 12.5 becomes "12.500000 MB".
        this.memoryUsage = String.format(Locale.ENGLISH, "%f MB", memoryMb);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
