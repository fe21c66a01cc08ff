package com.garrotor.droid.foxwogx.v2.paywall.verve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garrotor.capi.LocaleInfo;
import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.droid.foxwogx.v2.paywall.LoginListener;
import com.garrotor.droid.foxwogx.v2.paywall.LoginProvider;
import com.garrotor.stubs.ContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import java.util.ArrayList;
import java.util.List;

/**
 * In the edition whose menu holds a login block (es-US), where the content
 * stand-in sends the "verve" paywall mode, without a login a news block opens on the
 * protected-content screen, while static links stay open; the menu's login entry opens the login
 * screen, and the auto-login session only asks for a login.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProtectedContentFragmentTest {
    static {
        ContentServer.start();
    }

    @Test
    public void withoutLoginProtectedBlocksStayLocked() throws Exception {
        Intent next = SplashActivityTest.startToNavigation();
        ContentApiManager manager = VerveApplication.getInstance().getConfigManager();
        manager.clearHierarchy();
        AppStateSupport.registered(new LocaleInfo("es-US", "Espanol (US)", 2, null));
        try {
            AppPreferences.getInstance().setLoginTime(0L);
            assertTrue(manager.getPaywallConfig().isEnabled());
            assertFalse(new PaywallLoginHandler().checkPassword("guess"));
            assertFalse(PaywallLoginHandler.requiresPaywall(manager.findBlockById(16)));

            NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class, next).setup().get();
            assertTrue(PaywallLoginHandler.requiresPaywall(nav.getCurrentBlock()));
            assertTrue(String.valueOf(nav.getContentFragment()), SplashActivityTest.await(
                    () -> nav.getContentFragment() instanceof ProtectedContentFragment ? true : null) != null);
            // The menu's login entry opens the login screen.
            nav.getMenuFragment().openBlock(manager.findBlockById(20));
            assertEquals(VervePaywallActivity.class.getName(), shadowOf(nav).getNextStartedActivity().getComponent().getClassName());

            List<String> outcomes = new ArrayList<>();
            LoginProvider.getSession().requestLogin(new LoginListener() {
                @Override public void onLoginSucceeded() { outcomes.add("succeeded"); }
                @Override public void onLoginRequired() { outcomes.add("required"); }
                @Override public void onAccessGranted() { outcomes.add("granted"); }
                @Override public void onLoginError(Exception exception) { outcomes.add("error"); }
                @Override public void onLoginFailed(Exception exception) { outcomes.add("failed"); }
            });
            assertTrue(outcomes.toString(), outcomes.equals(java.util.Collections.singletonList("required")));
        } finally {
            manager.clearHierarchy();
            AppStateSupport.registered();
        }
    }
}
