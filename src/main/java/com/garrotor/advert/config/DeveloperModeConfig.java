/*
 * Reads one boolean, developer, which defaults to true when the key is absent and is returned by
 * isEnabled.
 */
package com.garrotor.advert.config;

public class DeveloperModeConfig extends BaseConfig {
    private boolean developer;

    DeveloperModeConfig(String value) {
        super(value);
    }

    @Override
    void parse(String value) {
        this.developer = JsonHelper.getBoolean(value, "developer", true);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || DeveloperModeConfig.class != o.getClass()) {
            return false;
        }

        DeveloperModeConfig that = (DeveloperModeConfig)o;

        return developer == that.developer;
    }

    @Override
    public int hashCode() {
        // Hash is 1 or 0 and matches equals, which compares only this flag, so equal configs hash
        // alike.
        return developer ? 1 : 0;
    }

    public boolean isEnabled() {
        return developer;
    }
}
