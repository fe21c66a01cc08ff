package com.garrotor.capi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignedHttpClientTest {

    @Test
    public void aRefusedSignatureAsksForRegistration() throws Exception {
        VerveApi api = ApiTestSupport.registeredApi();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("vervecapi", Context.MODE_PRIVATE);
        String url = prefs.getString("baseUrl", null) + "hierarchy?pageName=main";
        String id = prefs.getString("apiId", null);

        HttpResponse good = new SignedHttpClient(id, prefs.getString("authToken", null), new DefaultHttpClient(), api).get(url);
        assertEquals(200, good.getStatusLine().getStatusCode());
        good.getEntity().consumeContent();
        assertTrue(!prefs.getBoolean("registrationNeeded", false));

        HttpResponse refused = new SignedHttpClient(id, "not-the-token", new DefaultHttpClient(), api).get(url);
        assertEquals(403, refused.getStatusLine().getStatusCode());
        assertTrue(prefs.getBoolean("registrationNeeded", false));
    }
}
