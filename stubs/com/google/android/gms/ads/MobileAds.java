/*
 * Stand-in for the mobile ads SDK, which is not served here: the ad service is not rebuilt.
 * It answers as the SDK does with no network: every load fails, no ad is ever shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
