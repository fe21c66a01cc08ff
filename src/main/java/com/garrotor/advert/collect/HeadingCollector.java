/*
 * Samples the orientation sensor for a set interval and builds a HeadingRecord of magnetic and
 * true heading, field components and location accuracy, per HeadingGroup flags. createRecord
 * fetches a location when a usable provider exists and starts an OrientationSensor whose listener
 * writes the volatile fields. It then sleeps for the interval, stops the sensor and reads the
 * latest values. The interval comes from the constructor or configure, and values of 1000 ms or
 * less keep the current one.
 */
package com.garrotor.advert.collect;

import android.content.Context;
import android.location.Location;

import com.garrotor.advert.location.LocationProvider;
import com.garrotor.advert.config.AdConfig;
import com.garrotor.advert.config.DisplayConfig;
import com.garrotor.advert.config.HeadingGroup;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

class HeadingCollector extends PayloadItem<HeadingGroup> {
    private static final ReentrantLock LOCK = new ReentrantLock();

    /**
     * Written by the sensor listener, which may run on another thread, and read after the sleep,
     * hence volatile. If no reading arrives, they hold values from an earlier run on this instance
     * or zero.
     */
    private volatile double magneticValue;
    private volatile double trueValue;
    private volatile double xValue;
    private volatile double yValue;
    private volatile double zValue;

    /**
     * Sampling time in milliseconds; 1000 is both the default and the floor.
     */
    private long updateIntervalMillis = 1000;

    @Override
    protected boolean isLocationRestricted() {
        return !com.garrotor.advert.internal.DeviceUtils.hasUsableLocationProvider(context);
    }

    @Override
    protected ReentrantLock getLock() {
        return LOCK;
    }

    private void setUpdateInterval(long intervalMillis) {
        // Only values above 1000 ms are accepted, e.g. 500 keeps the current interval while 3000
        // replaces it.
        if (intervalMillis > 1000L) {
            updateIntervalMillis = intervalMillis;
        }
    }

    @Override
    protected BaseRecord createRecord() {
        boolean locationPrerequisites = com.garrotor.advert.internal.DeviceUtils.hasUsableLocationProvider(context);
        // The location is passed to the sensor and supplies accuracy. Without a usable provider it
        // stays null.
        Location location = locationPrerequisites ? LocationProvider.getLocation(context) : null;
        OrientationSensor sensor = null;
        boolean gotSnapshot = false;
        try {
            sensor = new OrientationSensor(context, new OrientationSensor.OrientationListener() {
                @Override
                public void onOrientation(OrientationSensor.OrientationData orientationData) {
                    magneticValue = orientationData.azimuth;
                    trueValue = orientationData.trueAzimuth;
                    xValue = orientationData.fieldX;
                    yValue = orientationData.fieldY;
                    zValue = orientationData.fieldZ;
                }
            }, location);

            // let the sensor deliver readings for the sampling interval
            Thread.sleep(updateIntervalMillis);
            // Reached only if the sensor was built and the sleep was not interrupted. Otherwise
            // createRecord returns null.
            gotSnapshot = true;
        } catch (Exception ignore) {
        } finally {
            // Stopping in finally releases the sensor even when the sleep was interrupted after
            // the sensor was built.
            if (sensor != null) {
                sensor.stop();
            }
        }

        HeadingRecord result = null;

        if (gotSnapshot) {
            result = new HeadingRecord(startTime);

            // At or below -1, true heading is "N/A" regardless of the flag.
            if (trueValue > -1F) {
                result.trueHeading = group.getTrueNorth() ? String.valueOf(trueValue) : "N/A";
            } else {
                result.trueHeading = "N/A";
            }

            result.x = group.getX() ? String.valueOf(xValue) : "N/A";
            result.y = group.getY() ? String.valueOf(yValue) : "N/A";
            result.z = group.getZ() ? String.valueOf(zValue) : "N/A";
            result.magnetic = group.getMagnetic() ? String.valueOf(magneticValue) : "N/A";
            // With no location, accuracy is "N/A" even when the group flag asks for it.
            if (location == null) {
                result.accuracy = "N/A";
            } else {
                result.accuracy = group.getAccuracy() ? String.valueOf(location.getAccuracy()) : "N/A";
            }
        }
        return result;
    }

    @Override
    Class getRecordClass() {
        return DisplayConfig.class;
    }

    @Override
    Class getDataClass() {
        return HeadingGroup.class;
    }

    HeadingCollector() {
        super();
    }

    HeadingCollector(Context context, long sampleDurationMillis, long timeStamp, HeadingGroup config) {
        super(context, timeStamp, config);
        setUpdateInterval(sampleDurationMillis);
    }

    @Override
    protected boolean configure(Context context, long timeStamp, AdConfig payloadConfig) {
        if (super.configure(context, timeStamp, payloadConfig)) {
            // The heading duration is applied only after the base configuration succeeds, and it
            // is subject to the same 1000 ms floor.
            setUpdateInterval(payloadConfig.getHeadingConfig().getDuration());
            return true;
        } else {
            return false;
        }
    }

    static void deleteCache(Context context) {
        // Uses the same file name that getCacheKey returns, in the no-backup directory. The delete
        // result is not checked.
        File cache = new File(com.garrotor.advert.internal.DeviceUtils.getNoBackupDir(context), "nmasdgy890y");
        if (cache.exists()) {
            cache.delete();
        }
    }

    @Override
    public int getJobType() {
        return 2003;
    }

    @Override
    protected String getEndpointName() {
        return "heading";
    }

    @Override
    String getCacheKey() {
        return "nmasdgy890y";
    }
}
