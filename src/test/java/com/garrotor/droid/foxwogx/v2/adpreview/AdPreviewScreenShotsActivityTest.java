package com.garrotor.droid.foxwogx.v2.adpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdPreviewScreenShotsActivityTest {
    static {
        ContentServer.start();
    }

    @Test
    public void theScreenshotsAreMailedAsAZipOfTheFileProvider() throws Exception {
        AppStateSupport.registered();
        File folder = new File(ScreenShotAdapter.getScreenShotFolder());
        for (String name : new String[] {"home.jpg", "story.jpg"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        AdPreviewScreenShotsActivity activity = Robolectric.buildActivity(AdPreviewScreenShotsActivity.class).setup().get();

        activity.onItemSelected(4); // the email item (MenuItem.ITEM_SEND_EMAIL)

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri zip = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", zip.getScheme());
        assertEquals("com.garrotor.droid.core.verveappfileprovider", zip.getAuthority());
        assertTrue(zip.getPath(), zip.getPath().endsWith("_ad_feedback_screenshots.zip"));
        assertTrue((email.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
