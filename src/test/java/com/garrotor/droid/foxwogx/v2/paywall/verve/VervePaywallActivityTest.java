package com.garrotor.droid.foxwogx.v2.paywall.verve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.managers.AppPreferences;
import com.garrotor.stubs.ContentServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The login screen asks for a password and refuses a wrong one: no login is stored. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VervePaywallActivityTest {

    @BeforeClass
    public static void startServer() {
        ContentServer.start();
    }

    @Test
    public void emptyAndWrongPasswordsAreRefused() throws Exception {
        SplashActivityTest.startToNavigation();
        AppPreferences.getInstance().setLoginTime(0L);
        VervePaywallActivity paywall = Robolectric.buildActivity(VervePaywallActivity.class,
                VervePaywallActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        TextView error = paywall.findViewById(R.id.textViewError);

        paywall.findViewById(R.id.buttonLogin).performClick();
        assertEquals(paywall.getString(R.string.paywall_content_activity_password_wrong_format), error.getText().toString());

        ((EditText) paywall.findViewById(R.id.editTextPassword)).setText("guess");
        paywall.findViewById(R.id.buttonLogin).performClick();
        assertEquals(paywall.getString(R.string.paywall_content_activity_password_wrong), error.getText().toString());
        assertFalse(paywall.isFinishing());
        assertFalse(new PaywallLoginHandler().isAuthorized());
    }
}
