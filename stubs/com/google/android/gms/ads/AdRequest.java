/*
 * Stand-in for the mobile ads SDK, which is not served here: the ad service is not rebuilt.
 * It answers as the SDK does with no network: every load fails, no ad is ever shown.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code a load reports when no ad can be fetched. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
