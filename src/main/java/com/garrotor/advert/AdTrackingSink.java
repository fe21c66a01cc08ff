/*
 * Receives tracking parameters; AdFetchTask supplies request and network ids taken from response
 * headers.
 */
package com.garrotor.advert;

import java.util.Map;

public interface AdTrackingSink {

    void setAdTrackParams(Map<String, String> params);

}
