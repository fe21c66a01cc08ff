package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.time.Duration;

/**
 * Foreground and background as the ad SDK reports them to the app's listener (AdSdkBridge
 * registers VerveApplication): the 15-minute task runs only in the foreground, and a foreground
 * with a due rate-app prompt shows it. The SDK tracks the first Application of the test JVM only,
 * so the test calls the listener itself.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VerveApplicationTest {
    static { ContentServer.start(); }

    @Test
    public void foregroundRunsTimerAndRatePromptBackgroundStopsTimer() throws Exception {
        SplashActivityTest.startToNavigation();
        VerveApplication app = VerveApplication.getInstance();
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.setRateAppStatus(false);
        prefs.setRateAppRemindDate(0);
        prefs.setRateAppInitialDate(System.currentTimeMillis() - 30 * 86400000L);
        for (int i = 0; i < 10; i++) {
            prefs.incrementRateAppSession();
        }
        LegalActivity top = Robolectric.buildActivity(LegalActivity.class).setup().get();

        app.onAppBackgroundStateChanged(null);
        app.onAppBackgroundStateChanged(top);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment prompt = top.getSupportFragmentManager().findFragmentByTag("RateApp");
        assertNotNull("rate-app prompt", prompt);
        // "Later" closes it (the prompt's showing flag is static and lives on in this JVM).
        ViewGroup buttons = prompt.getView().findViewById(R.id.contentView);
        buttons.getChildAt(buttons.getChildCount() - 2).performClick();
        app.isConfigUpdateNeeded();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertTrue(app.isConfigUpdateNeeded());

        app.onAppBackgroundStateChanged(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertFalse(app.isConfigUpdateNeeded());
    }
}
