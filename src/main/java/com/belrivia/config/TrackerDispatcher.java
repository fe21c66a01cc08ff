/*
 * Sends tracking GET requests built from the manifest's monitoring settings without blocking the
 * caller. ManifestLoader passes in a Tracking through setMonitoringConfig; each dispatch then
 * joins its base uri and content, fills the %...% macros from MacroRegistry and inserts the event
 * name. One shared instance is reached through getInstance, but the public constructor can also
 * create separate instances, each with its own thread pool.
 */
package com.belrivia.config;

import com.belrivia.macro.MacroNames;
import com.belrivia.macro.MacroRegistry;
import com.belrivia.model.Links;
import com.belrivia.model.Tracking;
import com.belrivia.net.HttpClient2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

public class TrackerDispatcher {
    private static TrackerDispatcher instance;
    private Tracking monitoringConfig;
    private Links performanceConfig;
    private ExecutorService executor;

    public static synchronized TrackerDispatcher getInstance() {
        if (instance == null) {
            instance = new TrackerDispatcher();
        }
        return instance;
    }

    /**
     * A cached pool creates threads as needed and reuses idle ones, so bursts of events run in
     * parallel instead of queueing behind one slow request.
     */
    public TrackerDispatcher() {
        this.executor = Executors.newCachedThreadPool();
    }

    public void setMonitoringConfig(Tracking monitoringConfig) {
        this.monitoringConfig = monitoringConfig;
    }

    public void setPerformanceConfig(Links performanceConfig) {
        this.performanceConfig = performanceConfig;
    }







    /**
     * Each call sends one GET on a cached-pool thread, so the caller never waits. Nothing is sent
     * until a Tracking with a non-null base uri has been set.
     */
    public void dispatch(String eventName) {
        this.executor.execute(new Runnable() {
            public void run() {
                // The config is read on the worker thread when the task runs, not when dispatch is
                // called, so a setMonitoringConfig made before a queued task starts is what that
                // task uses.
                if (monitoringConfig != null && monitoringConfig.getBaseUri() != null) {
                    final String url = replaceMacros(
                            eventName,
                            monitoringConfig.getBaseUri() + monitoringConfig.getUriContent());

                    HttpClient2 httpClient = new HttpClient2();
                    httpClient.get(url, null);
                }
            }
        });
    }

    /**
     * Three passes. First, every key currently in the registry is replaced by its value. Next, any
     * REPLACE_MACROS name still present gets getMacro's value, which is "" for an unset key, so an
     * unset "%CRID%" is removed. Last, %EVENT_NAME% becomes the event. quoteReplacement keeps any
     * $ or \ in a value literal.
     */
    private String replaceMacros(String event, String value) {
        // Tracker macros
        for (String key : MacroRegistry.getInstance().getMacros().keySet()) {
            if (value.contains(key) && MacroRegistry.getInstance().getMacros().get(key) != null)
                value = value.replaceAll(key, Matcher.quoteReplacement(MacroRegistry.getInstance().getMacro(key)));
        }

        for (String replaceMacro : MacroNames.REPLACE_MACROS) {
            if (value.contains(replaceMacro))
                value = value.replaceAll(replaceMacro, Matcher.quoteReplacement(MacroRegistry.getInstance().getMacro(replaceMacro)));
        }

        return value.replaceAll(MacroNames.EVENT_NAME, Matcher.quoteReplacement(event));
    }
}
