// Stand-in for the AppNexus (Xandr) opensdk, not served by the registry: what every mediated ad adapter implements.
package com.appnexus.opensdk;

public interface MediatedAdView {
    void destroy();

    void onPause();

    void onResume();

    void onDestroy();
}
