package com.garrotor.advert.collect;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.config.BatteryStateConfig;
import com.garrotor.advert.config.BatteryThresholdConfig;
import com.garrotor.advert.internal.DeviceUtils;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Collects data about the device's battery status. This includes the current charge status, how much
 * battery is currently available and if the device is in a power saver state.
 */
class BatteryCollector extends PayloadItem<BatteryStateConfig> {

    /**
     * Static, so every instance of this collector shares one lock.
     */
    private final static ReentrantLock lock = new ReentrantLock();

    BatteryCollector() {}

    @Override
    protected BaseRecord createRecord() {
        BatteryDetails battery = new BatteryDetails(startTime);

        battery.state = group.isBatteryStateIncluded() ? getBatteryState(context) : "N/A";

        // The level is read even when it is excluded. A value of -1.0 marks it unavailable and is
        // reported as "N/A".
        double level = DeviceUtils.getBatteryLevel(context);
        battery.level = group.isBatteryLevelIncluded() && level != -1.0 ? String.valueOf(level) : "N/A";

        battery.lowPowerMode = group.isLowPowerModeIncluded() ? getPowerSaveMode() : "N/A";

        return battery;
    }

    @Override
    Class getRecordClass() {
        return BatteryThresholdConfig.class;
    }

    @Override
    Class getDataClass() {
        return BatteryStateConfig.class;
    }

    @Override
    protected ReentrantLock getLock() {
        return lock;
    }

    @VisibleForTesting
    String getBatteryState(@NonNull Context context) {

        // A null receiver registers nothing and only returns the last sticky battery broadcast.
        // The result may be null, which getChargingState reports as "x".
        Intent intent = context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));

        return getChargingState(intent);
    }

    @VisibleForTesting
    String getPowerSaveMode() {
        // isPowerSaveMode exists from API 21; older versions get "N/A".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerManager manager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
            if (manager != null) {
                return manager.isPowerSaveMode() ? "1" : "0";
            }
        }
        return "N/A";
    }

    BatteryCollector(Context context, long startTime, BatteryStateConfig config) {
        super(context, startTime, config);
    }

    @VisibleForTesting
    String getChargingState(Intent intent) {
        String state;
        try {
            // A status of -1 means the extra is missing and falls through to "x", as do the
            // not-charging and unknown statuses.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            switch (status) {
                case(BatteryManager.BATTERY_STATUS_CHARGING):
                    int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                    if(chargePlug == BatteryManager.BATTERY_PLUGGED_USB){
                        state = "cu";
                    } else if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC){
                        state = "ca";
                    } else if (chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS){
                        state = "cw";
                    } else {
                        // Charging with a missing or unrecognised plug type.
                        state = "c";
                    }
                    break;
                case(BatteryManager.BATTERY_STATUS_DISCHARGING):
                    state = "u";
                    break;
                case(BatteryManager.BATTERY_STATUS_FULL):
                    state = "f";
                    break;
                default:
                    state = "x";
                    break;
            }
        } catch (Exception ignore) {
            // Any exception, including one from a null intent, reports "x".
            state = "x";
        }

        return state;
    }

    @Override
    public int getJobType() {
        return 2000;
    }

    @Override
    protected String getEndpointName() {
        return "battery";
    }

    @Override
    String getCacheKey() {
        return "poeqwas7892";
    }
}
