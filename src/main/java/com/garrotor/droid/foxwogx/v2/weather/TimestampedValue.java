package com.garrotor.droid.foxwogx.v2.weather;

import java.util.Date;

/**
 * Value that also keeps the {@link Date} it was obtained.
 */
public class TimestampedValue {
    
    private Date timestamp;
    private Object payload;

    /**
     * Both fields are stored as given; either may be null.
     */
    public TimestampedValue(Date timestamp, Object payload) {
        this.timestamp = timestamp;
        this.payload = payload;
    }
    
    public Object getPayload() {
        return this.payload;
    }
    
    public Date getTimestamp() {
        return this.timestamp;
    }
}
