package com.garrotor.droid.foxwogx.v2.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrotor.droid.adwrapper.v2.BrowserActivity;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StaticLinkFragmentTest {
    static {
        ContentServer.start();
    }

    @Test
    public void theLinkPageLoadsItsUrlInTheWebView() throws Exception {
        AppStateSupport.registered();
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class,
                BrowserActivity.createIntent("Terms", "https://www.example/terms", RuntimeEnvironment.getApplication())).setup().get();
        ShadowLooper.idleMainLooper();

        ViewGroup placeholder = activity.findViewById(R.id.webview_placeholder);
        WebView webView = (WebView) placeholder.getChildAt(0);
        assertEquals("https://www.example/terms", shadowOf(webView).getLastLoadedUrl());
    }
}
