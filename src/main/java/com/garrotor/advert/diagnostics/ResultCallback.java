package com.garrotor.advert.diagnostics;

/**
 * When an upload cannot be started, DiagnosticsReporter calls this directly with false.
 */
public interface ResultCallback {
    /**
     * Notifies result of report sending. It is invoked on the looper of the thread that started
     * sending, or on the main thread, so keep the work done here light.
     *
     * @param ok <code>true</code> if report was sent successfully, <code>false</code> otherwise
     */
    void onResult(boolean ok);
}
