package com.garrotor.advert;

import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;

/**
 * AdSdkBridge reaches these members by reflection; they must exist under these names.
 */
public class VerveAdSdkBridgeMembersTest {

    @Test
    public void membersReachedByReflectionExist() throws Exception {
        Class<?> c = VerveAdSDK.class;
        assertNotNull(c.getDeclaredMethod("setDiagnosticConfigEndpoint", String.class));
        assertNotNull(c.getDeclaredMethod("hhjkgfayuio"));
        assertNotNull(c.getDeclaredMethod("h45kl6"));
        assertNotNull(c.getDeclaredMethod("al33zg"));
        assertNotNull(c.getDeclaredMethod("zzza", Context.class, boolean.class));
        assertNotNull(c.getDeclaredMethod("zzzb", Context.class));
        assertNotNull(c.getDeclaredMethod("setPartnerKeywordInternal", String.class));
        assertNotNull(c.getDeclaredMethod("addBackgroundStateListener", AppBackgroundListener.class, int.class));
        assertNotNull(c.getDeclaredMethod("removeBackgroundStateListener", AppBackgroundListener.class));
        assertNotNull(c.getDeclaredMethod("al33zq", Context.class));
        assertNotNull(c.getDeclaredMethod("or8sd", Context.class));
        assertNotNull(AdView.class.getDeclaredMethod("requestAd", AdRequest.class, boolean.class));
        assertNotNull(InterstitialAd.class.getDeclaredMethod("requestAd", AdRequest.class, boolean.class));
    }
}
