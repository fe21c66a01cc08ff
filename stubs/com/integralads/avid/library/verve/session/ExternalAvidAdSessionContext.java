// Stand-in for the IAS AVID measurement SDK 3.6.4 (partner build): the partner's session settings.
package com.integralads.avid.library.verve.session;

public class ExternalAvidAdSessionContext {
    private final String partnerVersion;
    private final boolean deferred;

    public ExternalAvidAdSessionContext(String partnerVersion, boolean deferred) {
        this.partnerVersion = partnerVersion;
        this.deferred = deferred;
    }

    public boolean isDeferred() {
        return deferred;
    }
}
