// Stand-in for the Google Play services Cast API (com.google.android.gms.cast.Cast, not served):
// there is no Cast device service in this build, so every call answers "not connected".
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;

public final class Cast {

    static final Status NOT_CONNECTED = new Status(CommonStatusCodes.API_NOT_CONNECTED, "no Cast device");

    public static final Api<CastOptions> API = new Api<CastOptions>("Cast.API",
            new Api.AbstractClientBuilder<Api.Client, CastOptions>() {}, new Api.ClientKey<Api.Client>());

    public static final CastApi CastApi = new CastApi();

    private Cast() {
    }

    public static class Listener {
        public void onApplicationDisconnected(int statusCode) {
        }
    }

    public interface MessageReceivedCallback {
        void onMessageReceived(CastDevice castDevice, String namespace, String message);
    }

    public interface ApplicationConnectionResult extends Result {
        String getSessionId();

        boolean getWasLaunched();
    }

    public static final class CastOptions implements Api.ApiOptions.HasOptions {
        final CastDevice castDevice;
        final Listener castListener;
        final boolean verboseLogging;

        CastOptions(Builder builder) {
            castDevice = builder.castDevice;
            castListener = builder.castListener;
            verboseLogging = builder.verboseLogging;
        }

        public static final class Builder {
            final CastDevice castDevice;
            final Listener castListener;
            boolean verboseLogging;

            public Builder(CastDevice castDevice, Listener castListener) {
                this.castDevice = castDevice;
                this.castListener = castListener;
            }

            public Builder setVerboseLoggingEnabled(boolean enabled) {
                verboseLogging = enabled;
                return this;
            }

            public CastOptions build() {
                return new CastOptions(this);
            }
        }
    }

    /** The receiver application calls; with no device they all fail with NOT_CONNECTED. */
    public static final class CastApi {

        CastApi() {
        }

        public double getVolume(GoogleApiClient client) throws IllegalStateException {
            throw new IllegalStateException(NOT_CONNECTED.getStatusMessage());
        }

        public void setVolume(GoogleApiClient client, double volume) throws IOException, IllegalStateException {
            throw new IllegalStateException(NOT_CONNECTED.getStatusMessage());
        }

        public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks)
                throws IOException, IllegalStateException {
            throw new IllegalStateException(NOT_CONNECTED.getStatusMessage());
        }

        public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace)
                throws IOException, IllegalStateException {
            throw new IllegalStateException(NOT_CONNECTED.getStatusMessage());
        }

        public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId,
                LaunchOptions options) {
            return PendingResults.immediatePendingResult(failedConnection());
        }

        public PendingResult<ApplicationConnectionResult> joinApplication(GoogleApiClient client, String applicationId,
                String sessionId) {
            return PendingResults.immediatePendingResult(failedConnection());
        }

        public PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId) {
            return PendingResults.immediatePendingResult(NOT_CONNECTED);
        }

        private static ApplicationConnectionResult failedConnection() {
            return new ApplicationConnectionResult() {
                @Override
                public String getSessionId() {
                    return null;
                }

                @Override
                public boolean getWasLaunched() {
                    return false;
                }

                @Override
                public Status getStatus() {
                    return NOT_CONNECTED;
                }
            };
        }
    }
}
