package com.belronor.android.framework.map.settings.services;

import com.belronor.android.framework.map.settings.WSIMapSettings;

/**
 * Where the map's data services are: their base URL and the id of the service set to use.
 */
public interface WSIMapServicesSettings extends WSIMapSettings {
    String getServicesUrl();

    String getServiceId();
}
