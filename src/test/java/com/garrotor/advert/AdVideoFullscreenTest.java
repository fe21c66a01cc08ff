package com.garrotor.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.garrotor.advert.internal.webview.VideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * An ad's HTML5 video going fullscreen opens the fullscreen ad activity with the video delegate,
 * which shows the video view; leaving fullscreen closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdVideoFullscreenTest {

    @Test
    public void fullscreenVideoOpensAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdView adView = new AdView(activity, "http://ads.example/");
        WebChromeClient chrome = Shadows.shadowOf(adView.getWebView()).getWebChromeClient();
        FrameLayout video = new FrameLayout(activity);
        chrome.onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
            }
        });

        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenAdActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(VideoActivity.class.getName(), intent.getStringExtra("adActivityClassName"));
        AdActivity fullscreen = Robolectric.buildActivity(FullscreenAdActivity.class, intent).setup().get();
        ViewGroup content = fullscreen.findViewById(android.R.id.content);
        assertSame(video, ((ViewGroup) content.getChildAt(0)).getChildAt(0));

        chrome.onHideCustomView();
        assertTrue(fullscreen.isFinishing());
    }
}
