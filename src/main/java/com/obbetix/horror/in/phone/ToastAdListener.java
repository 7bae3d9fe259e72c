/*
 * Listener bound to one banner view: the view becomes visible when an ad loads and is removed from
 * the layout when loading fails, while opened, left-application and closed events do nothing.
 */
package com.obbetix.horror.in.phone;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;

public class ToastAdListener extends AdListener {

    private Context mContext;
    private AdView mAdview;

    public ToastAdListener(Context context, AdView adview) {
        this.mContext = context;
        this.mAdview = adview;
    }

    @Override
    public void onAdLoaded() {
        mAdview.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // GONE rather than INVISIBLE, so a failed banner takes no space.
        mAdview.setVisibility(View.GONE);
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdLeftApplication() {
    }

    @Override
    public void onAdClosed() {
    }

}
