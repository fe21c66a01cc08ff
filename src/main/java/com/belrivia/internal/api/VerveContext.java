package com.belrivia.internal.api;

import org.json.JSONObject;

/**
 * What the SDK is started with. Its ad configuration, when it holds JSON, is used as the manifest
 * instead of fetching one.
 */
public class VerveContext {

    private final AdConfiguration adConfiguration;

    public VerveContext(JSONObject adConfigurationJson) {
        adConfiguration = new AdConfiguration(adConfigurationJson);
    }

    public AdConfiguration getAdConfiguration() {
        return adConfiguration;
    }

    public static class AdConfiguration {

        private final JSONObject json;

        public AdConfiguration(JSONObject json) {
            this.json = json;
        }

        public JSONObject getJson() {
            return json;
        }
    }
}
