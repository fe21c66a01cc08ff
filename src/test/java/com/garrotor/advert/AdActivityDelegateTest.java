package com.garrotor.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.garrotor.advert.internal.ClassNames;
import com.garrotor.advert.internal.CloseButton;
import com.garrotor.advert.internal.Expansion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * AdActivity hosts the delegate named in its intent: the interstitial closes at once when there is
 * no ad view, and an expanded ad shows its page with a close control until back closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdActivityDelegateTest {

    @Test
    public void interstitialWithoutAdFinishes() {
        InterstitialAd.currentAdRef = new java.lang.ref.WeakReference<>(null);
        Intent intent = AdActivity.createIntent(RuntimeEnvironment.getApplication(), ClassNames.interstitialName, null, false);
        assertEquals(FullscreenAdActivity.class.getName(), intent.getComponent().getClassName());
        AdActivity activity = Robolectric.buildActivity(FullscreenAdActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialWindowKeepsItsLayoutFlags() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        InterstitialAdView view = new InterstitialAdView(host);
        view.getWebView();
        InterstitialAd.currentAdRef = new java.lang.ref.WeakReference<>(view);
        Intent intent = AdActivity.createIntent(RuntimeEnvironment.getApplication(), ClassNames.interstitialName, null, false);
        AdActivity activity = Robolectric.buildActivity(FullscreenAdActivity.class, intent).create().get();
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Test
    public void expandedPageShowsCloseControlAndBackCloses() {
        Expansion.Params params = new Expansion.Params(null, null, "https://ads.example/expanded.html", null, null);
        Intent intent = AdActivity.createIntent(RuntimeEnvironment.getApplication(), ClassNames.expansionName, params, true);
        ActivityController<AdActivity> controller = Robolectric.buildActivity(AdActivity.class, intent).create().start().resume();
        AdActivity activity = controller.get();
        FrameLayout content = activity.findViewById(android.R.id.content);
        ViewGroup root = (ViewGroup) content.getChildAt(0);
        assertTrue(root.getChildAt(1) instanceof CloseButton);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
