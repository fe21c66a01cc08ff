/*
 * Writes per-uid integration strings under one of four fixed prefixes, always with the value
 * encrypted, so that IntegrationDetailsSettings can find them again by prefix.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

public class IntegrationDetailsEditor extends ForwardingEditor implements IntegrationDetailsWriter{
    IntegrationDetailsEditor(@NonNull EditorSession editor) {
        super(editor);
    }

    @Override
    public IntegrationDetailsEditor setDfp(String uid, String dfpInfo) {
        // The uid is appended to the prefix: uid "42" gives the key "IntegrationDetailsDatadfp42",
        // which getDfp later matches because it contains the prefix.
        putString("IntegrationDetailsDatadfp" + uid, dfpInfo, true);
        return this;
    }

    @Override
    public IntegrationDetailsEditor setMopub(String uid, String mopubInfo) {
        putString("IntegrationDetailsDatamopub" + uid, mopubInfo, true);
        return this;
    }

    @Override
    public IntegrationDetailsEditor setAppnexus(String uid, String appnexusInfo) {
        putString("IntegrationDetailsDataappnexus" + uid, appnexusInfo, true);
        return this;
    }

    @Override
    public IntegrationDetailsEditor setVerve(String uid, String verveInfo) {
        putString("IntegrationDetailsDataverve" + uid, verveInfo, true);
        return this;
    }
}
