package com.garrotor.advert;

import android.content.Context;

abstract class AdLoaderBase<T> extends BaseAdView implements CustomOptions {

    final VerveAdApi api;
    String customQuery2;
    String scheme2;
    T extraData;
    String extraQuery;

    AdLoaderBase(Context context, VerveAdApi request) {
        super(context);
        this.api = request;
    }

    abstract void requestAd(AdRequest request, boolean userAction);
    public abstract void requestAd(AdRequest request);

    /**
     * These overrides write customQuery2 and scheme2, so the inherited customQuery and scheme
     * fields stay unset for loaders.
     */
    @Override
    public void setCustomQuery(String query) {
        customQuery2 = query;
    }

    @Override
    public void setScheme(String scheme) {
        scheme2 = scheme;
    }
}
