package com.belrivia.activities.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.belrivia.ad.AdSize;
import com.belrivia.banner.BannerAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeasurementTest {

    @Test
    public void reportsScrollingAndVolumeToTheCreative() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdView banner = new BannerAdView(activity, "app-4", AdSize.BANNER, null);
        WebView web = (WebView) ((ViewGroup) banner.getChildAt(0)).getChildAt(0);
        ScrollView scroll = new ScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(5000);
        scroll.addView(content);
        scroll.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        scroll.layout(0, 0, 100, 500);

        banner.setViewInteraction(scroll);
        scroll.scrollTo(0, 120);
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged"); // as a frame draws
        String report = shadowOf(web).getLastLoadedUrl();
        assertTrue(report, report.startsWith("javascript:MBRIX.scroll(") && report.contains("\"currY\":120"));

        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        new VolumeObserver(new Handler(), banner).onChange(false);
        assertEquals("javascript:MBRIX.setVolume(0.4)", shadowOf(web).getLastLoadedUrl());

        assertTrue(new MeasurementManager(true).initializeSdk(activity));
        assertFalse(new MeasurementManager(false).initializeSdk(activity));
    }
}
