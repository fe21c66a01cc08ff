package com.garrotor.advert.settings;

/**
 * Writes of the IntegrationDetails store, implemented by IntegrationDetailsEditor.
 */
public interface IntegrationDetailsWriter {
    IntegrationDetailsWriter setDfp(String uid, String dfpInfo);
    IntegrationDetailsWriter setMopub(String uid, String mopubInfo);
    IntegrationDetailsWriter setAppnexus(String uid, String appnexusInfo);
    IntegrationDetailsWriter setVerve(String uid, String verveInfo);
}
