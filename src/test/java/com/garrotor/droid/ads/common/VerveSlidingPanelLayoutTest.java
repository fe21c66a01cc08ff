package com.garrotor.droid.ads.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VerveSlidingPanelLayoutTest {

    @Test
    public void aTapOutsideTheOpenMenuClosesIt() {
        VerveSlidingPanelLayout panel = new VerveSlidingPanelLayout(RuntimeEnvironment.getApplication());
        panel.addView(new View(panel.getContext()), new ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT));
        panel.addView(new View(panel.getContext()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        panel.setMenuWidth(300);
        panel.openPane();
        panel.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 480, 800);
        assertTrue(panel.isOpen());

        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0);
        assertTrue(panel.onInterceptTouchEvent(down));
        panel.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 400, 300, 0));
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            panel.computeScroll();
        }
        assertFalse(panel.isOpen());
    }
}
