package com.garrotor.advert;

import android.content.Context;

abstract class AdLoaderBase<T> extends BaseAdView implements CustomOptions {

    final VerveAdApi api;
    String viewCustomQuery;
    String viewScheme;
    T adView;
    String adKeyword;

    AdLoaderBase(Context context, VerveAdApi request) {
        super(context);
        this.api = request;
    }

    abstract void requestAd(AdRequest request, boolean userAction);
    public abstract void requestAd(AdRequest request);

    /**
     * These overrides write viewCustomQuery and viewScheme, so the inherited customQuery and scheme
     * fields stay unset for loaders.
     */
    @Override
    public void setCustomQuery(String query) {
        viewCustomQuery = query;
    }

    @Override
    public void setScheme(String scheme) {
        viewScheme = scheme;
    }
}
