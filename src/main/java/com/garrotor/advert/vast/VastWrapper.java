package com.garrotor.advert.vast;

/**
 * A VAST Wrapper ad: it points at the next VAST document through its ad tag URL.
 */
class VastWrapper extends VastElement {

    private String adTagUrl;

    VastWrapper() {
    }

    @Override
    void setAdTagUrl(String adTagUrl) {
        super.setAdTagUrl(adTagUrl);
        this.adTagUrl = adTagUrl;
    }

    String getAdTagUrl() {
        return adTagUrl;
    }
}
