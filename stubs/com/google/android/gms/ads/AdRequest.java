/*
 * Stand-in for Google Mobile Ads (play-services-ads, legacy API up to 19.x), which no registry
 * here serves. It holds only what the project calls; there is no ad network behind it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
