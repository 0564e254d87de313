// Stand-in for Firebase Remote Config's settings, which no registry here serves.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private boolean developerModeEnabled;
    private long minimumFetchIntervalInSeconds;

    public static class Builder {

        private final FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings();

        public Builder setDeveloperModeEnabled(boolean enabled) {
            settings.developerModeEnabled = enabled;
            return this;
        }

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            settings.minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        /**
         * Returns the builder's own object; the library's build returns a new one.
         */
        public FirebaseRemoteConfigSettings build() {
            return settings;
        }
    }
}
