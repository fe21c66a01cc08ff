package com.belrivia.manifest;

import com.belrivia.model.Session;

/**
 * Listener interface for manifest request callbacks
 */
public interface ManifestListener {
    /**
     * Receives a Session, the type ManifestLoader builds from manifest JSON.
     */
    void onManifestReceived(Session session);
    void onManifestRequested();
}
