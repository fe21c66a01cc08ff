package com.garrotor.advert.collect;

import java.util.Locale;

/**
 * One failed payload delivery as PayloadFailSettings keeps it: attempt, status code, size,
 * connectivity and location.
 */
public class MetricsData {
    private long timestamp;
    /**
     * -1 means no attempt set, so getAttemptNumber returns "N/A".
     */
    private int index = -1;
    private int total;
    private int statusCode;
    private String size = "N/A";
    private String connectivityType = "N/A";
    private String bandwidth = "N/A";
    private String latitude = "N/A";
    private String longitude = "N/A";
    private String regions = "N/A";

    public String getAttemptNumber() {
        // Locale.ENGLISH keeps ASCII digits, e.g. "3/10".
        return this.index < 0 ? "N/A" : String.format(Locale.ENGLISH, "%d/%d", this.index, this.total);
    }

    public int getStatusCode() {
        return this.statusCode;
    }

    public String getSize() {
        return this.size;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getConnectivityType() {
        return connectivityType;
    }

    public String getBandwidth() {
        return bandwidth;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getRegions() {
        return regions;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setConnectivityType(String connectivityType) {
        this.connectivityType = connectivityType;
    }

    public void setBandwidth(String bandwidth) {
        this.bandwidth = bandwidth;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setRegions(String regions) {
        this.regions = regions;
    }

    /**
     * Text that is null, "N/A" or not two parts around "/" leaves the values unchanged.
     * Non-numeric parts throw NumberFormatException.
     */
    public void setAttemptNumber(String input) {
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

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setSizeMb(float sizeMb) {
        // %f gives six decimals, e.g. 12.5 becomes "12.500000 MB".
        this.size = String.format(Locale.ENGLISH, "%f MB", sizeMb);
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
