package com.garrotor.advert;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The story web view puts the inline ad slot between two paragraphs of the story, near the
 * requested height, and adds the page script that reports where the slot is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VerveWebViewTest {

    @Test
    public void inlineSlotGoesBetweenParagraphs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerveWebView story = new VerveWebView(activity);
        story.setAdViewLocationPercentage(50);
        StringBuilder body = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            body.append("<p>Paragraph ").append(i).append(" of the story, long enough to be worth splitting.</p>");
        }
        String html = "<html><head></head><body>" + body + "</body></html>";
        story.loadDataWithBaseURL("https://news.example/", html, "text/html", "utf-8", null);

        String loaded = Shadows.shadowOf(story.getWebView()).getLastLoadDataWithBaseURL().data;
        int slot = loaded.indexOf("id=\"inline-fragment\"");
        assertTrue(loaded, slot > 0);
        assertTrue("slot after a closing paragraph", loaded.substring(0, slot).trim().matches("(?s).*</p>\\s*<div"));
        assertTrue(loaded.contains("v2_detect_ad_pos_script_internal.js"));
        assertTrue(loaded.contains("<body onLoad=\"bodyOnLoad(true)\">"));
    }
}
