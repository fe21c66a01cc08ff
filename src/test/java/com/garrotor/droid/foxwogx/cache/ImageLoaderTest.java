package com.garrotor.droid.foxwogx.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** A story image from the content stand-in's image host, shown in a view; a second view gets it from memory. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ImageLoaderTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    @Test
    public void displaysTheDownloadedImageThenAnswersFromMemory() throws Exception {
        String url = "https://images.api-provider.example/img/story-" + System.nanoTime() + ".png?width=40&height=30";
        ImageLoader loader = ImageLoader.getInstance(RuntimeEnvironment.getApplication());
        ImageView first = new ImageView(RuntimeEnvironment.getApplication());
        loader.displayImage(first, url);
        Drawable image = SplashActivityTest.await(first::getDrawable);
        assertEquals(40, ((BitmapDrawable) image).getBitmap().getWidth());

        ImageView second = new ImageView(RuntimeEnvironment.getApplication());
        loader.displayImage(second, url);
        assertSame(image, second.getDrawable());
    }
}
