// Stand-in for the AppNexus (Xandr) opensdk, not served by the registry: results a mediated ad reports.
package com.appnexus.opensdk;

public enum ResultCode {
    SUCCESS, INVALID_REQUEST, UNABLE_TO_FILL, MEDIATED_SDK_UNAVAILABLE, NETWORK_ERROR, INTERNAL_ERROR
}
