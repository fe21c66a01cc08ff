package com.garrotor.advert.vast;

/**
 * A VAST InLine ad: it carries the creatives itself.
 */
class InlineAd extends VastElement {

    InlineAd() {
    }
}
