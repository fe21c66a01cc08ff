/*
 * Builds a DeviceRecord of storage, OS version, model, Play services version and carrier for the
 * PayloadItem pipeline, honoring each DeviceGroup flag. createRecord starts from "N/A" values and
 * fills a field only when its flag is on and its probe succeeds. Probe failures are swallowed so
 * one failing reading does not stop the others. The probes are package-visible so tests can
 * replace them.
 */
package com.garrotor.advert.collect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;
import androidx.core.content.ContextCompat;

import com.garrotor.advert.config.DeviceGroup;
import com.garrotor.advert.config.StorageConfig;

import java.io.File;
import java.util.concurrent.locks.ReentrantLock;

class DeviceCollector extends PayloadItem<DeviceGroup> {
    /**
     * Static, so all instances share this lock through getLock.
     */
    private static final ReentrantLock LOCK = new ReentrantLock();

    @Override
    protected ReentrantLock getLock() {
        return LOCK;
    }

    @VisibleForTesting
    String getCarrierName() {
        String result = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            result = tm.getNetworkOperatorName();
        } catch (Exception ex) {
        }
        return result;
    }

    @SuppressLint("UsableSpace")
    @VisibleForTesting
    long getAvailableDataSpace() throws Exception {
        // Usable bytes on the data partition in whole mebibytes, e.g. 5,368,709,120 / 1,048,576 =
        // 5120.
        return Environment.getDataDirectory().getUsableSpace() / (1024 * 1024);
    }

    @SuppressLint("UsableSpace")
    @VisibleForTesting
    long getAvailableExternalSpace() throws Exception {
        // Measures the first app-specific external files directory, also in mebibytes.
        return ContextCompat.getExternalFilesDirs(context, null)[0].getUsableSpace() / (1024 * 1024);
    }

    @Override
    protected BaseRecord createRecord() {
        DeviceRecord result = new DeviceRecord(startTime);
        // sdCard is computed once here and reused below to gate the external-space probe.
        boolean sdCard = false;
        result.sdCard = "N/A";
        // If hasSdCard throws, sdCard stays false and the field keeps "N/A". The inner try covers
        // the group lookup separately.
        try {
            sdCard = hasSdCard();
            try {
                if (group.getSdCard()) {
                    result.sdCard = sdCard ? "1" : "0";
                }
            } catch (Exception ignore) {
            }
        } catch (Exception ignore1) {
        }

        try {
            // String.valueOf on the ternary yields either the number as text, e.g. "5120", or
            // "N/A". If the probe throws, the record keeps its "N/A" default.
            result.availableSpace = String.valueOf(group.getAvailableSpace() ? getAvailableDataSpace() : "N/A");
        } catch (Exception ignore) {
        }

        try {
            // External space is measured only when the flag is on and a second storage volume was
            // found.
            result.availableExternalSpace = String.valueOf(group.getAvailableExternalSpace() && sdCard ? getAvailableExternalSpace() : "N/A");
        } catch (Exception ignore) {
        }


        result.osVersion = group.getOsVersion() ? getOsVersion() : "N/A";

        result.type = group.getType() ? getDeviceModel() : "N/A";

        result.googlePlayServices = group.getGooglePlayServices() ? getGooglePlayVersion() : "N/A";

        result.mobileCarrier = "N/A";
        // Example: "Acme-Tel  (X)" becomes "Acme Tel   X " after the first replace, then "Acme Tel
        // X" after collapsing and trimming. A name of only symbols such as "---" cleans to empty
        // and stays "N/A".
        if (group.getMobileCarrier()) {
            String carrier = getCarrierName();
            if (!TextUtils.isEmpty(carrier)) {
                // keep only letters, digits and single spaces
                String str = carrier.replaceAll("[^\\p{L}0-9\\s]+", " ").replaceAll("\\s+", " ").trim();
                if (!TextUtils.isEmpty(str)) {
                    result.mobileCarrier = str;
                }
            }
        }

        return result;
    }

    @Override
    Class getRecordClass() {
        return StorageConfig.class;
    }

    @Override
    Class getDataClass() {
        return DeviceGroup.class;
    }


    @VisibleForTesting
    String getGooglePlayVersion() {
        String result = "N/A";
        try {
            // Gives versionName, then versionCode in parentheses, e.g. "23.1.2 - (231234000)". If
            // the package is not installed, getPackageInfo throws and "N/A" remains.
            result = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName + " - (" + context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode + ")";
        } catch (Exception ex) {
        }
        return result;
    }


    @VisibleForTesting
    String getOsVersion() {
        return String.valueOf(Build.VERSION.RELEASE);
    }

    @VisibleForTesting
    String getDeviceModel() {
        return Build.MODEL;
    }

    @VisibleForTesting
    boolean hasSdCard() throws Exception {
        File[] externalStorage = ContextCompat.getExternalFilesDirs(context, null);
        // Two non-null entries mean a secondary volume exists beside the primary one. A null
        // entry, as returned for a volume that is not available, counts as no card.
        if (externalStorage.length >= 2 && externalStorage[0] != null && externalStorage[1] != null) {
            return true;
        }
        return false;
    }

    DeviceCollector() {
        super();
    }

    DeviceCollector(Context context, long timeStamp, DeviceGroup config) {
        super(context, timeStamp, config);
    }

    @Override
    public int getJobType() {
        return 2001;
    }

    @Override
    protected String getEndpointName() {
        return "device";
    }

    @Override
    String getCacheKey() {
        return "nmcvzjka564";
    }
}
