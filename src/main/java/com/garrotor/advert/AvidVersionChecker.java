/*
 * Plugs the version reported by the AvidAdSessionManager library, a fixed expected version and a
 * display name into the LibraryVersionChecker chain.
 */
package com.garrotor.advert;

import com.integralads.avid.library.verve.session.AvidAdSessionManager;

class AvidVersionChecker extends LibraryVersionChecker {

    @Override
    String getActualVersion() {
        return AvidAdSessionManager.getVersion();
    }

    @Override
    String getLibraryName() {
        return "IAS";
    }

    @Override
    String getExpectedVersion() {
        return "3.6.4";
    }
}
