package com.garrotor.droid.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrotor.droid.foxwogx.v2.googleanalytics.GoogleAnalyticsPageViewHandler;
import com.garrotor.droid.foxwogx.v2.googleanalytics.VerveGoogleAnalyticsPageViewHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppConfigTest {

    @Test
    public void theHandlersAndPublisherComeFromConfigProperties() throws Exception {
        AppConfig config = new AppConfig();
        config.loadConfig(RuntimeEnvironment.getApplication());
        assertEquals(2, config.getPageViewHandlers().size());
        assertTrue(config.getPageViewHandlers().stream().anyMatch(h -> h instanceof GoogleAnalyticsPageViewHandler));
        assertTrue(config.getPageViewHandlers().stream().anyMatch(h -> h instanceof VerveGoogleAnalyticsPageViewHandler));
        assertTrue(config.getPublisher() instanceof DefaultPublisher);
    }
}
