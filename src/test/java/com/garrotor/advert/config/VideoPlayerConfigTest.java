package com.garrotor.advert.config;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoPlayerConfigTest {

    @Test
    public void hideControlsAfterAndTimeoutAreSeconds() {
        VideoPlayerConfig config = new VideoPlayerConfig("{\"hide_controls_after\": 3, \"timeout\": 10}");
        assertEquals(3000L, config.getAutoHideDelay());
        assertEquals(10000L, config.getStartTimeout());
    }
}
