package com.garrotor.droid.ads.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BreakingNewsHandlerTest {
    static {
        ContentServer.start();
    }

    @Test
    public void theBarShowsTheBreakingBlocksStory() throws Exception {
        AppStateSupport.registered();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        RecyclerView bar = new RecyclerView(activity);
        bar.setId(View.generateViewId());
        container.addView(bar);
        BreakingNewsHandler handler = new BreakingNewsHandler(activity, container, bar.getId(), height -> { });
        assertEquals(View.GONE, bar.getVisibility());

        handler.requestBreakingNews();
        SplashActivityTest.await(handler::getFirstContentItem);
        assertNotNull(handler.getFirstContentItem());
        assertEquals("Breaking", handler.getFirstDisplayBlock().getName());
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
