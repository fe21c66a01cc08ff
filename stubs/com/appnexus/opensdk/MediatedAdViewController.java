// Stand-in for the AppNexus (Xandr) opensdk, not served by the registry: the host side of a mediated ad: it makes the adapter by class name and keeps what it reports.
package com.appnexus.opensdk;

public abstract class MediatedAdViewController {
    private boolean loaded;
    private ResultCode failure;
    private boolean collapsed;

    static Object instantiate(String className) throws ReflectiveOperationException {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    public void onAdLoaded() {
        loaded = true;
    }

    public void onAdFailed(ResultCode code) {
        failure = code;
    }

    public void onAdCollapsed() {
        collapsed = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public ResultCode getFailure() {
        return failure;
    }

    public boolean isCollapsed() {
        return collapsed;
    }
}
