// Stand-in for com.google.android.gms.cast.LaunchOptions (Play services Cast, not served).
package com.google.android.gms.cast;

public class LaunchOptions {
    private boolean relaunchIfRunning;

    public static final class Builder {
        private final LaunchOptions options = new LaunchOptions();

        public Builder setRelaunchIfRunning(boolean relaunchIfRunning) {
            options.relaunchIfRunning = relaunchIfRunning;
            return this;
        }

        public LaunchOptions build() {
            return options;
        }
    }
}
