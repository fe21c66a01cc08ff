package com.garrotor.droid.foxwogx.v2.paywall.verve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.garrotor.capi.LocaleInfo;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.droid.foxwogx.managers.ContentApiManager;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/**
 * The login screen of the es-US edition asks for a password and refuses a wrong one (no login is
 * stored); the password its login block names (the README's) logs in.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VervePaywallActivityTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    @Test
    public void onlyTheLoginBlocksPasswordLogsIn() throws Exception {
        SplashActivityTest.startToNavigation();
        ContentApiManager manager = VerveApplication.getInstance().getConfigManager();
        manager.clearHierarchy();
        AppStateSupport.registered(new LocaleInfo("es-US", "Espanol (US)", 2, null));
        try {
            AppPreferences.getInstance().setLoginTime(0L);
            VervePaywallActivity paywall = Robolectric.buildActivity(VervePaywallActivity.class,
                    VervePaywallActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
            TextView error = paywall.findViewById(R.id.textViewError);
            EditText password = paywall.findViewById(R.id.editTextPassword);

            paywall.findViewById(R.id.buttonLogin).performClick();
            assertEquals(paywall.getString(R.string.paywall_content_activity_password_wrong_format), error.getText().toString());

            password.setText("guess");
            paywall.findViewById(R.id.buttonLogin).performClick();
            assertEquals(paywall.getString(R.string.paywall_content_activity_password_wrong), error.getText().toString());
            assertFalse(paywall.isFinishing());
            assertFalse(new PaywallLoginHandler().isAuthorized());

            password.setText("suscriptor");
            paywall.findViewById(R.id.buttonLogin).performClick();
            assertTrue(paywall.isFinishing());
            assertTrue(new PaywallLoginHandler().isAuthorized());
        } finally {
            manager.clearHierarchy();
            AppStateSupport.registered();
        }
    }
}
