/*
 * Acts on broadcasts only while the SDK is on and advertising is not disabled. A boot-completed
 * action schedules work again through AdSettingsWriter. Any action beginning with "verve_job_" is
 * passed, with the same action, to VerveSupportIntentService through WakeLockManager.
 */
package com.garrotor.advert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garrotor.advert.internal.DeviceUtils;
import com.garrotor.advert.internal.WakeLockManager;

/**
 * Internal broadcast receiver that reschedules jobs after boot and forwards job actions to the support service.
 *
 */
public final class VerveSupportReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null || intent.getAction() == null)
            return;

        if (VerveAdSDK.isOn(context)) {

            if (DeviceUtils.isAdvertisingDisabled(context)) {
                return;
            }

            String action = intent.getAction();

            // The action is already known to be non-null, so this check only skips the empty
            // string.
            if (!TextUtils.isEmpty(action)) {

                // Uses contains rather than equals, so any action with BOOT_COMPLETED anywhere in
                // its name matches.
                if (action.contains("BOOT_COMPLETED"))
                    AdSettingsWriter.scheduleDelayed(context, false, 4000, 60000L);

                else if (action.startsWith("verve_job_")) {
                    Intent startIntent = new Intent(context, VerveSupportIntentService.class);
                    startIntent.setAction(action);
                    WakeLockManager.getInstance().startService(context, startIntent);
                }
            }
        }

    }
}
