package com.garrotor.droid.foxwogx.v2.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.garrotor.droid.adwrapper.v2.BaseActivity;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The rate-app prompt waits for five sessions and seven days from the first launch, and never
 * comes back once the app was rated.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFlagsTest {

    @Test
    public void promptWaitsForSessionsAndDays() {
        for (int i = 0; i < 4; i++) {
            DeviceFlags.incrementSessionCounter();
        }
        AppPreferences.getInstance().setRateAppInitialDate(System.currentTimeMillis() - 8 * 86400000L);
        assertFalse(DeviceFlags.shouldShow());

        DeviceFlags.incrementSessionCounter();
        assertTrue(DeviceFlags.shouldShow());

        DeviceFlags.setRated(true);
        assertFalse(DeviceFlags.shouldShow());
    }

    /** A prompt recreated by a rotation still closes, and its No button opens contact support. */
    @Test
    public void recreatedPromptStillCloses() {
        ActivityController<BaseActivity> screen = Robolectric.buildActivity(BaseActivity.class).setup();
        DeviceFlags.showDialog(screen.get());
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        RateAppDialog dialog = (RateAppDialog) screen.get().getSupportFragmentManager().findFragmentByTag("RateApp");
        // The title, then Rate now, Remind me later and No.
        ((ViewGroup) dialog.getView().findViewById(R.id.contentView)).getChildAt(3).performClick();
        assertFalse(DeviceFlags.isDialogShowing());
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && !Intent.ACTION_CHOOSER.equals(started.getAction()));
        assertNotNull(started);
    }
}
