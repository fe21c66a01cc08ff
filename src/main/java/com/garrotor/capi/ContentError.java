/*
 * Turns failures into a user-facing error type with a code and a default message, plus an optional
 * specific message that toString prefers. fromException picks the type by exception class. It
 * tests UnknownHostException before IOException because UnknownHostException is a subclass and
 * would otherwise be reported as a plain connection error. Exceptions matching no listed class
 * fall to the private constructor, whose result depends on Logger.isDebug().
 */
package com.garrotor.capi;

import java.io.IOException;
import java.net.UnknownHostException;

import org.xmlpull.v1.XmlPullParserException;

public class ContentError {

    /**
     * Each constant pairs a fixed code string with its default message.
     */
    public enum ErrorType {
        NetworkConnectionError("error_101", "Network error. Please check your network connection and try again later."),
        NetworkServerUnreachable("error_102", "Cannot reach the news server. Please check your network connection and try again later."),
        RegistrationError("error_103", "Registration error. Please check your network connection and try again later."),
        OopsSomethingWentWrong("error_888", "Oops, something went wrong. Please check your network connection and try again later."),
        UnknownError("error_999", "Unknown error.");

        ErrorType(String code, String message) {
            this.code = code;
            this.message = message;
        }

        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    private ErrorType errorType;
    private String message;

    public ContentError(ErrorType errorType) {
        this.errorType = errorType;
    }

    /**
     * Debug builds expose the raw exception text under UnknownError; otherwise the generic
     * OopsSomethingWentWrong text is used. A null exception message leaves message null, so
     * toString falls back to the type's text.
     */
    private ContentError(Exception exception) {
        if (Logger.isDebug()) {
            errorType = ErrorType.UnknownError;
            if (exception.getMessage() != null) {
                message = exception.getMessage();
            }
        } else {
            errorType = ErrorType.OopsSomethingWentWrong;
        }
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    @Override
    public String toString() {
        return message != null ? message : errorType.getMessage();
    }

    public static ContentError fromException(Exception exception) {
        if(exception instanceof UnknownHostException) {
            return new ContentError(ErrorType.NetworkServerUnreachable);
        }
        if(exception instanceof IOException) {
            return new ContentError(ErrorType.NetworkConnectionError);
        }
        // Keeps the exception's own message, so toString returns that text instead of the
        // RegistrationError default.
        if(exception instanceof ServerErrorException) {
            ErrorType errorType = ErrorType.RegistrationError;
            ContentError error = new ContentError(errorType);
            error.message = exception.getMessage();
            return error;
        }
        if (exception instanceof XmlPullParserException) {
            return new ContentError(ErrorType.OopsSomethingWentWrong);
        }
        return new ContentError(exception);
    }
}
