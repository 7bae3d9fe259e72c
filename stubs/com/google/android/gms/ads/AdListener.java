/*
 * Stand-in for the mobile ads SDK, which is not served here: the ad service is not rebuilt.
 * It answers as the SDK does with no network: every load fails, no ad is ever shown.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
