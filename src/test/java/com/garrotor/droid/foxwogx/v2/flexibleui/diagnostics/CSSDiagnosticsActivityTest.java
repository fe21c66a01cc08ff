package com.garrotor.droid.foxwogx.v2.flexibleui.diagnostics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.garrotor.droid.adwrapper.v2.NavigationActivity;
import com.garrotor.droid.adwrapper.v2.SplashActivityTest;
import com.garrotor.droid.adwrapper.v2.VerveApplication;
import com.garrotor.droid.core.R;
import com.garrotor.droid.foxwogx.v2.AppStateSupport;
import com.garrotor.stubs.ContentServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * CSS diagnostics: auto refresh polls the typed CSS address; a received sheet restarts the
 * navigation screen to restyle it; switching auto refresh off stops the polling.
 */
@RunWith(RobolectricTestRunner.class)
public class CSSDiagnosticsActivityTest {
    static {
        ContentServer.start();
    }

    @Test
    public void autoRefreshAppliesTheRemoteSheet() throws Exception {
        AppStateSupport.registered();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] css = "screen.section {\n    background-color: #FFFFFF;\n}\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, css.length);
            exchange.getResponseBody().write(css);
            exchange.close();
        });
        server.start();
        try {
            CSSDiagnosticsActivity diagnostics = Robolectric.buildActivity(CSSDiagnosticsActivity.class).setup().get();
            ((EditText) diagnostics.findViewById(R.id.css_url)).setText("http://localhost:" + server.getAddress().getPort() + "/app.css");
            ((EditText) diagnostics.findViewById(R.id.css_refresh_time)).setText("60");
            diagnostics.findViewById(R.id.button_polling).performClick();

            Intent restart = SplashActivityTest.await(() -> {
                for (Intent i; (i = shadowOf(VerveApplication.getInstance()).getNextStartedActivity()) != null; ) {
                    if (i.getComponent().getClassName().equals(NavigationActivity.class.getName())) return i;
                }
                return null;
            });
            assertTrue(restart != null && VerveApplication.getInstance().getFlexibleUi().isDiagnosticsActive());
            assertEquals("Remote CSS received.", ShadowToast.getTextOfLatestToast());

            diagnostics.findViewById(R.id.button_polling).performClick();
            assertFalse(VerveApplication.getInstance().getFlexibleUi().isDiagnosticsActive());
        } finally {
            server.stop(0);
        }
    }
}
