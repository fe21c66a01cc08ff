// Stand-in for the MoPub SDK (4.x/5.x custom events), not served by the registry: error codes of a custom event.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR, NETWORK_INVALID_STATE, NETWORK_NO_FILL
}
