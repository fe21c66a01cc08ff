package com.garrotor.droid.foxwogx.v2.adpreview;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import com.garrotor.droid.adwrapper.v2.NotificationRoutingActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** With ad preview on (its deep link) and the button shown, a tap saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdPreviewButtonTest {
    static {
        ContentServer.start();
    }

    @Test
    public void aTapSavesAScreenshot() throws Exception {
        AppStateSupport.registered();
        Robolectric.buildActivity(NotificationRoutingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("vervenews://preview?adunit=banner"))).setup();
        AdPreviewScreenShotsActivity shots = Robolectric.buildActivity(AdPreviewScreenShotsActivity.class).setup().get();
        shots.onItemSelected(0); // MenuItem.ITEM_SHOW_BUTTON
        File folder = new File(ScreenShotAdapter.getScreenShotFolder());
        int before = folder.list().length;

        shots.getWindow().getDecorView().findViewById(R.id.screenshotButton).performClick();
        assertNotNull(SplashActivityTest.await(() -> folder.list().length > before ? true : null));
    }
}
