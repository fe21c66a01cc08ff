package com.garrotor.advert.config;

import java.util.List;

/**
 * Represents a group of integrationDetails data elements.
 *
 * If a value is <code>true</code>, then data for this element <i>will</i> be sent if it's present
 * locally.
 *
 * If a value is <code>false</code>, data for this element will never be sent to server,
 * regardless of what data has been collected on the device.
 *
 */
public class IntegrationDetailsGroup extends DataGroup {
    /**
     * These are assigned by loadFlags from the superclass constructor, so they must keep no
     * initializer.
     */
    private boolean dfpConfigurations;
    private boolean mopubConfigurations;
    private boolean appnexusConfigurations;
    private boolean verveConfigurations;

    IntegrationDetailsGroup() {}

    @Override
    void loadFlags() {
        // Keys are matched exactly and case-sensitively in camel case.
        dfpConfigurations = isAllowed("integrationDetails_dfpConfigurations");
        mopubConfigurations = isAllowed("integrationDetails_mopubConfigurations");
        appnexusConfigurations = isAllowed("integrationDetails_appnexusConfigurations");
        verveConfigurations = isAllowed("integrationDetails_verveConfigurations");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The key lists and active state are compared before the four flags.
        if (!super.equals(o)) return false;

        IntegrationDetailsGroup that = (IntegrationDetailsGroup) o;

        if (dfpConfigurations != that.dfpConfigurations) return false;
        if (mopubConfigurations != that.mopubConfigurations) return false;
        if (appnexusConfigurations != that.appnexusConfigurations) return false;
        return verveConfigurations == that.verveConfigurations;

    }

    @Override
    public int hashCode() {
        // This covers the same four flags as equals.
        int result = super.hashCode();
        result = 31 * result + (dfpConfigurations ? 1 : 0);
        result = 31 * result + (mopubConfigurations ? 1 : 0);
        result = 31 * result + (appnexusConfigurations ? 1 : 0);
        result = 31 * result + (verveConfigurations ? 1 : 0);
        return result;
    }

    /**
     * Flags are loaded only when the group ends up active.
     */
    IntegrationDetailsGroup(List<String> includedKeys, List<String> excludedKeys) {
        super(includedKeys, excludedKeys);
    }

    @Override
    String getPrefix() {
        return "integrationDetails";
    }
}
