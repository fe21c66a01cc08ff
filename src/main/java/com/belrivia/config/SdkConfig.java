package com.belrivia.config;

/**
 * SdkConfig - Configuration class for the Verve SDK.
 * <p>
 * It's a singleton to ensure consistent configuration across the SDK.
 */
public class SdkConfig {

    private static SdkConfig instance;
    public boolean enabled = false;

    /**
     * Lazily creates the one shared instance; synchronized so two threads calling first can never
     * each create their own.
     */
    public static synchronized SdkConfig getInstance() {
        if (instance == null) {
            instance = new SdkConfig();
        }
        return instance;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    /**
     * Checks the enabled flag; produces no output.
     */
    public void log(String tag, String message) {
        if (enabled) {
        }
    }

}
