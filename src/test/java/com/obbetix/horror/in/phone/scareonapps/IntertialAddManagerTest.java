/*
 * Loading an interstitial ad through the manager, where every ad load reports a network error and
 * no ad ever counts as loaded, must start no activity and open no dialog on a freshly set up
 * activity.
 */
package com.obbetix.horror.in.phone.scareonapps;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class IntertialAddManagerTest {

    @Test
    public void loadThroughTheStandInShowsNothingWhenNoAdLoads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new IntertialAddManager(activity).loadInterstitialAd();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
