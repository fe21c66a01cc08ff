package com.garrotor.droid.adwrapper.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.Supplier;

/**
 * The app's start: VerveApplication from the manifest; SplashActivity offers the content
 * stand-in's two locales in a dialog, registers the one picked, loads the root block and weather,
 * then hands on to NavigationActivity.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SplashActivityTest {

    @BeforeClass
    public static void startServer() {
        // Before VerveApplication is made: the JVM's TLS trust is fixed by its first HTTPS call.
        ContentServer.start();
    }

    @Test
    public void startOpensNavigation() throws Exception {
        Intent next = startToNavigation();
        assertNotNull("nothing started", next);
        assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(VerveApplication.getInstance().getConfigManager().getRootBlock());
    }

    /** Runs the splash with the first locale picked; returns the intent it starts. */
    public static Intent startToNavigation() throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        return await(() -> {
            // The stand-in offers two locales: the first is picked in the splash's dialog. An app
            // registered by an earlier test in this JVM goes on without asking.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing() && dialog.getListView() != null) {
                shadowOf(dialog).clickOnItem(0);
            }
            return shadowOf(splash).getNextStartedActivity();
        });
    }

    public static <T> T await(Supplier<T> value) throws InterruptedException {
        T result = null;
        for (long end = System.currentTimeMillis() + 20000; result == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            result = value.get();
        }
        return result;
    }
}
