package com.garrotor.advert.internal;

import com.garrotor.advert.AdError;

/**
 * Maps an AdError to the error codes of the Google Mobile Ads mediation listeners
 * (0 internal error, 1 invalid request, 2 network error).
 */
public final class ErrorCodeMapper {

    static final int ERROR_CODE_INTERNAL_ERROR = 0;
    static final int ERROR_CODE_INVALID_REQUEST = 1;
    static final int ERROR_CODE_NETWORK_ERROR = 2;

    private ErrorCodeMapper() {
    }

    public static int toErrorCode(AdError adError) {
        if (adError == null || adError.getError() == null) {
            return ERROR_CODE_INTERNAL_ERROR;
        }
        switch (adError.getError()) {
            case NETWORK_ERROR:
                return ERROR_CODE_NETWORK_ERROR;
            case INVALID_REQUEST:
                return ERROR_CODE_INVALID_REQUEST;
            default:
                return ERROR_CODE_INTERNAL_ERROR;
        }
    }
}
