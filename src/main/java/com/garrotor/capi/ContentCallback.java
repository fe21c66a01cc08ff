/*
 * Receives a content lookup's result: its details, or the error instead.
 */
package com.garrotor.capi;

public interface ContentCallback {

    void onSuccess(ContentDetails details);

    void onError(ContentError contentError);

}
