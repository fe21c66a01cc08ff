/*
 * Stand-in for the Urban Airship SDK (urbanairship-core 7-9), which no registry here serves. It
 * holds only what the project calls; there is no push service behind it, so no message arrives.
 */
package com.urbanairship;

/**
 * The app's keys for the push service.
 */
public class AirshipConfigOptions {

    public String developmentAppKey;
    public String developmentAppSecret;
    public String productionAppKey;
    public String productionAppSecret;
    public String gcmSender;
    public boolean inProduction;

    /**
     * The key pair in force: production keys when in production, development keys otherwise.
     */
    public boolean isValid() {
        return inProduction ? productionAppKey != null && productionAppSecret != null
                : developmentAppKey != null && developmentAppSecret != null;
    }
}
