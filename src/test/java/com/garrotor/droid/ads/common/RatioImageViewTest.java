package com.garrotor.droid.ads.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.util.AttributeSet;
import android.view.View;

import com.garrotor.droid.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RatioImageViewTest {

    private static RatioImageView measured(String adjusted, String ratio) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adjustedDimension, adjusted)
                .addAttribute(R.attr.ratio, ratio)
                .build();
        RatioImageView view = new RatioImageView(activity, attrs);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        return view;
    }

    @Test
    public void theDeclaredSideFollowsTheOtherByTheRatio() {
        RatioImageView height = measured("height", "2");
        assertEquals(300, height.getMeasuredWidth());
        assertEquals(150, height.getMeasuredHeight());
        RatioImageView width = measured("width", "0.5");
        assertEquals(100, width.getMeasuredWidth());
        assertEquals(200, width.getMeasuredHeight());
    }
}
