package com.garrotor.advert.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.garrotor.advert.DeviceInfoFetcher;
import com.garrotor.advert.collect.AdIdInfo;

/**
 * Fills a request with the advertising id ("ui") and its source ("uis") kept by the SDK. Nothing
 * is set while limit ad tracking is on.
 */
public class RequestBuilder {

    @WorkerThread
    public void prepare(BaseRequest request, Context context) {
        AdIdInfo info = DeviceInfoFetcher.loadAdInfo(context);
        if (info.latEnabled || TextUtils.isEmpty(info.deviceId)) {
            return;
        }
        request.setAdvertisingId(info.deviceId);
        request.setAdvertisingIdSource(TextUtils.isEmpty(info.source) ? "" : info.source);
    }
}
