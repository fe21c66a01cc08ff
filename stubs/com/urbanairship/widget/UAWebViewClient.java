/*
 * Stand-in for the Urban Airship SDK (urbanairship-core 7-9), which no registry here serves. It
 * holds only what the project calls; there is no push service behind it, so no message arrives.
 */
package com.urbanairship.widget;

import android.webkit.WebViewClient;

/**
 * The web view client of message bodies.
 */
public class UAWebViewClient extends WebViewClient {
}
