/*
 * Keeps one interstitial ad loaded for subclasses and lets each of them show it with its own
 * callback. onCreate builds the ad and requests the first load. A fixed listener reloads the ad
 * after every close, then forwards the close to the listener that showInterstitialAd stored last,
 * so the caller can carry on once the ad is dismissed.
 */
package com.obbetix.horror.in.phone;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdActivity extends Activity {

    /**
     * Created in onCreate, so subclasses must call super.onCreate before using showInterstitialAd.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Callback from the latest showInterstitialAd call; each call replaces it.
     */
    AdListener adListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.intertial_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading the next ad as soon as this one closes keeps one ready for the next
                // showInterstitialAd call.
                requestNewInterstitial();
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }
        });
        requestNewInterstitial();
    }

    /**
     * Returns false when no ad has finished loading; then no close callback will come and the
     * caller must continue on its own.
     */
    protected boolean showInterstitialAd(AdListener adListener) {
        this.adListener = adListener;
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The view is made visible only in onAdLoaded, so it stays in its layout state until an ad
     * arrives.
     */
    protected void showBannerAd(final AdView adView) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("A844FC5317435C723152C922A2CE666D")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
