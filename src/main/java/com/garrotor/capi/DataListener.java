/*
 * Callbacks for a finished search: a result, or a content error.
 */
package com.garrotor.capi;

public interface DataListener {
    void onResult(SearchResult result);
    void onError(ContentError error);
}
