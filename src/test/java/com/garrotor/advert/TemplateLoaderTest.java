package com.garrotor.advert;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A banner is rendered from a raw template whose height and margin placeholders are filled in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemplateLoaderTest {

    @Test
    public void bannerTemplateGetsHeightAndMargin() {
        Context context = RuntimeEnvironment.getApplication();
        String html = TemplateLoader.loadRegularTemplate(context, true);
        assertTrue(html.contains("<html>"));
        assertTrue(html.contains("height: 50px"));
        assertTrue(html.contains("margin-left: auto"));
        assertFalse(html.contains("###HEIGHT###") || html.contains("###BODY-MARGIN###"));
        assertTrue("photo placeholder left for the ad", html.contains("###PHOTO###"));

        String raw = TemplateLoader.loadRawTemplateNoMargin(context, false);
        assertTrue(raw.contains("height: 90px") && raw.contains("margin: 0px;") && raw.contains("###RAW###"));
    }
}
