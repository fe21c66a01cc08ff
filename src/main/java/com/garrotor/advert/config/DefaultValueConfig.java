/*
 * Supplies EndpointConfig with a null default endpoint and a default enabled flag of false,
 * overriding both hooks it calls for defaults.
 */
package com.garrotor.advert.config;

public class DefaultValueConfig extends EndpointConfig {
    private static final String DEFAULT_VALUE = null;

    DefaultValueConfig(String values) {
        super(values);
    }

    @Override
    protected String getDefaultEndpoint() {
        return DEFAULT_VALUE;
    }

    @Override
    protected boolean getDefaultEnabled() {
        return false;
    }
}
