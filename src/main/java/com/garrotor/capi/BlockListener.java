/*
 * Callbacks for a parsed display block and for a content error.
 */
package com.garrotor.capi;

public interface BlockListener {
    void onDisplayBlock(DisplayBlock block);
    void onItem(ContentError item);
}
