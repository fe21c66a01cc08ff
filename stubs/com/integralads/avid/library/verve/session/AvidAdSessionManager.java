// Stand-in for the IAS AVID measurement SDK 3.6.4 (partner build com.integralads.avid.library.verve),
// not served by the registry: sessions are kept but nothing is measured or sent.
package com.integralads.avid.library.verve.session;

import android.content.Context;

public final class AvidAdSessionManager {
    private AvidAdSessionManager() {
    }

    public static String getVersion() {
        return "3.6.4";
    }

    public static AvidDisplayAdSession startAvidDisplayAdSession(Context context, ExternalAvidAdSessionContext sessionContext) {
        return new AvidDisplayAdSession(sessionContext);
    }

    public static AvidManagedVideoAdSession startAvidManagedVideoAdSession(Context context, ExternalAvidAdSessionContext sessionContext) {
        return new AvidManagedVideoAdSession(sessionContext);
    }
}
