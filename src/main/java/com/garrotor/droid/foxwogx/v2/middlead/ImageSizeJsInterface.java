/*
 * Declares the callback through which page JavaScript reports image bounds as JSON.
 */
package com.garrotor.droid.foxwogx.v2.middlead;

import android.webkit.JavascriptInterface;

interface ImageSizeJsInterface {

    @JavascriptInterface
    void onImageSizeKnown(String data);

}
