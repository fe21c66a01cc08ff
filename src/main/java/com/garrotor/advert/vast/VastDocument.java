package com.garrotor.advert.vast;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed VAST document: its version and its ads in document order.
 */
class VastDocument {

    private int version;
    private List<VastElement> ads = new ArrayList<>();

    void setVersion(int version) {
        this.version = version;
    }

    int getVersion() {
        return version;
    }

    void setAds(List<VastElement> ads) {
        this.ads = ads;
    }

    List<VastElement> getAds() {
        return ads;
    }
}
