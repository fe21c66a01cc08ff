package com.garrotor.advert.collect;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.config.LocationGroup;
import com.garrotor.advert.config.TimeoutConfig;
import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.location.LocationProvider;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Builds one location record for the payload. Each field is "N/A" when its collection flag is off
 * or the value is unavailable.
 */
class LocationCollector extends PayloadItem<LocationGroup> {
    /**
     * Static, so every instance returns the same lock from getLock.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    private volatile String reverseGeocodedAddress;

    LocationCollector(Context context, long startTime, LocationGroup config) {
        super(context, startTime, config);
        // Stays "N/A" unless a geocode callback reports success before the record is built.
        this.reverseGeocodedAddress = "N/A";
    }

    @VisibleForTesting
    String getConnectionType() {
        // Only codes 0, 1 and 2 get a letter; any other code gives "N/A".
        switch (DeviceUtils.getNetworkTypeCode(this.context)) {
            case 0:
                return "x";
            case 1:
                return "w";
            case 2:
                return "c";
            default:
                return "N/A";
        }
    }

    @Override
    protected BaseRecord createRecord() {
        // Without a location no record is built at all.
        Location location = LocationProvider.getLocation(this.context);
        if (location == null) {
            return null;
        }
        // The reverse geocode result is read further down. Any exception here, including an
        // interrupted sleep, is dropped and the record is still built.
        if (group.getReverseGeocode()) {
            try {
                Geocoding.GeocodeCallback geocodeCallback = new Geocoding.GeocodeCallback() {
                    @Override
                    public void onGeocoded(boolean success, String address) {
                        if (success) {
                            // Volatile, so a write made on the callback's thread is seen when the
                            // record reads it.
                            LocationCollector.this.reverseGeocodedAddress = address;
                        }
                    }
                };
                Geocoding.reverseGeocode(this.context, location.getLatitude(), location.getLongitude(), geocodeCallback, this);
                // Give the reverse geocoder a moment to deliver its result.
                Thread.sleep(1000);
            } catch (Exception e) {
            }
        }
        LocationRecord record = new LocationRecord(this.startTime);
        record.latitude = group.getLatitude() ? String.valueOf(location.getLatitude()) : "N/A";
        record.longitude = group.getLongitude() ? String.valueOf(location.getLongitude()) : "N/A";
        record.altitude = group.getAltitude() ? String.valueOf(location.getAltitude()) : "N/A";
        record.horizontalAccuracy = group.getHorizontalAccuracy() ? String.valueOf(location.getAccuracy()) : "N/A";
        // getVerticalAccuracyMeters exists only from API level 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            record.verticalAccuracy = group.getVerticalAccuracy() ? String.valueOf(location.getVerticalAccuracyMeters()) : "N/A";
        } else {
            record.verticalAccuracy = "N/A";
        }
        record.speed = group.getSpeed() ? String.valueOf(location.getSpeed()) : "N/A";
        record.course = group.getCourse() ? String.valueOf(location.getBearing()) : "N/A";
        record.permission = group.getPermission() ? getPermissionLevel() : "N/A";
        record.locationSource = group.getSource() ? getConnectionType() : "N/A";
        // Takes whatever the callback has written by now; a late result is not used.
        record.reverseGeocode = group.getReverseGeocode() ? this.reverseGeocodedAddress : "N/A";
        return record;
    }

    @Override
    public int getJobType() {
        return -1;
    }

    @Override
    protected String getEndpointName() {
        return "location";
    }

    @Override
    Class getRecordClass() {
        return TimeoutConfig.class;
    }

    @Override
    Class getDataClass() {
        return LocationGroup.class;
    }

    @Override
    protected ReentrantLock getLock() {
        return lock;
    }

    @Override
    String getCacheKey() {
        return "iogbd78090s";
    }

    @VisibleForTesting
    String getPermissionLevel() {
        // Fine wins when both permissions are granted.
        boolean hasFinePermission = DeviceUtils.hasPermission(this.context, "android.permission.ACCESS_FINE_LOCATION");
        boolean hasCoarsePermission = DeviceUtils.hasPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION");
        if (hasFinePermission) {
            return "f";
        }
        if (hasCoarsePermission) {
            return "c";
        }
        return "N/A";
    }

    static void deleteCacheFile(Context context) {
        // Must match the name returned by getCacheKey, in the no-backup directory.
        File file = new File(DeviceUtils.getNoBackupDir(context), "iogbd78090s");
        if (file.exists()) {
            file.delete();
        }
    }
}
