// Stand-in for the Moat analytics SDK (partner build com.moat.analytics.mobile.vrv), not served by the registry: the start options.
package com.moat.analytics.mobile.vrv;

public class MoatOptions {
    public boolean loggingEnabled;
    public boolean disableAdIdCollection;
    public boolean disableLocationServices;
}
