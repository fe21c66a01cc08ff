package com.garrotor.advert;

/**
 * Custom query and scheme of the ad requests.
 */
public interface CustomOptions {
    void setCustomQuery(String query);

    void setScheme(String scheme);
}
