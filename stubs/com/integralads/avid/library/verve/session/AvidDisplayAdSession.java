// Stand-in for the IAS AVID measurement SDK 3.6.4 (partner build): a display ad session.
package com.integralads.avid.library.verve.session;

public class AvidDisplayAdSession extends AbstractAvidAdSession {
    AvidDisplayAdSession(ExternalAvidAdSessionContext context) {
        super(context);
    }
}
