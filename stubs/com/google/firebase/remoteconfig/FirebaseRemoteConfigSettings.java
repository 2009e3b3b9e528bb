// Stand-in for Firebase Remote Config (a Google server), not the real library: the stand-in
// fetches on every call, so the fetch interval is not kept. See README.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            // Accepts negative seconds; Firebase throws IllegalArgumentException for them.
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
