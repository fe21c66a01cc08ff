/*
 * Stand-in for the IAB Open Measurement SDK (OM SDK, 1.2 API, partner build), which is handed out
 * per partner and served by no registry here. It keeps only the session state the project drives;
 * nothing is measured or sent.
 */
package com.iab.omid.library.exampleco.adsession;

public enum Owner {
    NATIVE, JAVASCRIPT, NONE
}
