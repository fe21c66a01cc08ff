package com.garrotor.advert.collect;

import android.Manifest;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.config.ApplicationDetailsConfig;
import com.garrotor.advert.config.DailyConfig;
import com.garrotor.advert.diagnostics.SdkAccessor;
import com.garrotor.advert.permissions.PermissionHelper;
import com.garrotor.advert.settings.ServiceLocator;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

class ApplicationDetailsCollector extends PayloadItem<ApplicationDetailsConfig> {

    private final static ReentrantLock lock = new ReentrantLock();

    ApplicationDetailsCollector() {}

    @Override
    protected BaseRecord createRecord() {
        ApplicationDetails application = new ApplicationDetails(startTime);

        // Reported as "N/A" when the config excludes capabilities; the same applies to mode below.
        application.capabilities = group.isCapabilitiesIncluded() ? getPermissionBitmask() : "N/A";

        application.mode = group.isModeIncluded() ? getSdkMode() : "N/A";

        return application;
    }

    private String getSdkMode() {

        String mode = null;
        // Both sources are always read, but the local value is used only when the global mode is
        // -1.
        int modeValue = getGlobalSdkMode();
        int localModeValue = getLocalSdkMode(context);
        // -1 means no global value, so the locally stored mode is used
        if (modeValue == -1) {
            modeValue = localModeValue;
        }

        // Any value other than 1 or 0 reports "paused", including -1 when neither source has a
        // mode.
        if (modeValue == 1) {
            mode = "on";
        } else if (modeValue == 0) {
            mode = "off";
        } else {
            // Paused
            mode = "paused";
        }

        return mode;
    }

    @VisibleForTesting
    int getGlobalSdkMode() {
        return SdkAccessor.loadDefaultConfig().getGeneralConfig().getMode();
    }

    @VisibleForTesting
    int getLocalSdkMode(@NonNull Context context) {
        // Returns -1 when there is no storage provider.
        int mode = -1;
        ServiceLocator service = SdkAccessor.loadStorageProvider(context);
        if(service != null) {
            mode = service.getSupportSettings(context).getSdkMode();
        }
        return mode;
    }

    @Override
    Class getRecordClass() {
        return DailyConfig.class;
    }

    @Override
    Class getDataClass() {
        return ApplicationDetailsConfig.class;
    }

    @Override
    protected ReentrantLock getLock() {
        return lock;
    }

    @VisibleForTesting
    String getPermissionBitmask() {
        // Each permission declared in the manifest adds its bit. For example, declaring only
        // coarse and fine location gives "3", and declaring none gives "0". Map order does not
        // matter because the bits are ORed, and bits 128 and 256 are never set here.
        Map<String, Integer> permissions = new HashMap<>();
        permissions.put(Manifest.permission.ACCESS_COARSE_LOCATION, 1);
        permissions.put(Manifest.permission.ACCESS_FINE_LOCATION, 2);
        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
        permissions.put(Manifest.permission.RECEIVE_BOOT_COMPLETED, 8);
        permissions.put(Manifest.permission.ACCESS_WIFI_STATE, 16);
        permissions.put(Manifest.permission.WAKE_LOCK, 32);
        permissions.put(Manifest.permission.ACCESS_NETWORK_STATE, 64);
        permissions.put(Manifest.permission.BATTERY_STATS, 512);

        int bitmask = 0;
        for (Map.Entry<String, Integer> entry : permissions.entrySet()) {
            if (PermissionHelper.isDeclaredInManifest(context, entry.getKey())) {
                bitmask |= entry.getValue();
            }
        }
        return String.valueOf(bitmask);
    }

    ApplicationDetailsCollector(Context context, long startTime, ApplicationDetailsConfig config) {
        super(context, startTime, config);
    }

    @Override
    public int getJobType() {
        return 2006;
    }

    @Override
    protected String getEndpointName() {
        return "applicationDetails";
    }

    @Override
    String getCacheKey() {
        return "hjklaasd789";
    }
}
