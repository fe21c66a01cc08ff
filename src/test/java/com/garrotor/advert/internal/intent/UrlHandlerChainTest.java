package com.garrotor.advert.internal.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.garrotor.advert.InternalBrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * A click-through goes to the first handler that takes it: app schemes leave the app, video files
 * open in a player, web pages open in the internal browser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlHandlerChainTest {

    private static UrlHandlerChain chain(Application app) {
        UrlHandlerChain chain = new UrlHandlerChain();
        chain.addHandler(new ExternalIntent(app, null));
        chain.addHandler(new VideoIntent(app, null));
        chain.addHandler(new BrowserUrlHandler(app, null));
        return chain;
    }

    @Test
    public void eachKindOfLinkGoesToItsHandler() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = org.robolectric.Shadows.shadowOf(app);
        UrlHandlerChain chain = chain(app);

        assertTrue(chain.handleUrl("tel:5550100"));
        Intent dial = shadow.getNextStartedActivity();
        assertEquals("tel:5550100", dial.getDataString());

        assertTrue(chain.handleUrl("https://ads.example/clip.mp4"));
        assertEquals("video/*", shadow.getNextStartedActivity().getType());

        assertTrue(chain.handleUrl("https://ads.example/landing"));
        Intent browser = shadow.getNextStartedActivity();
        assertEquals(InternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
    }

    @Test
    public void webLinkIsNotTakenByExternalIntent() {
        Application app = RuntimeEnvironment.getApplication();
        assertFalse(new ExternalIntent(app, null).handleUrl("http://ads.example/page"));
        assertNull(org.robolectric.Shadows.shadowOf(app).getNextStartedActivity());
    }
}
