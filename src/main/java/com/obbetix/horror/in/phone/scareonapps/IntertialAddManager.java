/*
 * Holds one interstitial ad using the unit id from resources. loadInterstitialAd only requests it;
 * the listener installed in the constructor shows it as soon as it loads, so each successful load
 * goes straight to display without a separate call, and a failed load shows nothing.
 */
package com.obbetix.horror.in.phone.scareonapps;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obbetix.horror.in.phone.R;

public class IntertialAddManager {

    AdListener intertialAddListener;
    Context mContext;
    private InterstitialAd mInterstitial;

    public IntertialAddManager(Context context) {
        intertialAddListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                showInterstitial();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

        };
        mContext = context;
        mInterstitial = new InterstitialAd(context);
        mInterstitial.setAdUnitId(context.getResources().getString(R.string.intertial_ad_unit_id));
        mInterstitial.setAdListener(intertialAddListener);
    }

    public void loadInterstitialAd() {
        mInterstitial.loadAd(new AdRequest.Builder().build());
    }

    private void showInterstitial() {
        // Shows only when the ad reports itself loaded.
        if (mInterstitial.isLoaded()) {
            mInterstitial.show();
        }
    }
}
