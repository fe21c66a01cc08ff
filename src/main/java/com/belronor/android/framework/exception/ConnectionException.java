package com.belronor.android.framework.exception;

import java.io.IOException;

/**
 * A service could not be reached or answered with an error status.
 */
public class ConnectionException extends IOException {
    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
