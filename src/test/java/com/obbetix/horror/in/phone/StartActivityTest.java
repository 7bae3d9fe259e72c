/*
 * Tests the home screen reached through the launcher intent: its full-screen window, card labels
 * and mode buttons, store links, the rating dialog on back, and how the mode buttons hand off to
 * the setup screens. Each test starts from the activity built in launch, so the cast there also
 * shows that the manifest's launcher is StartActivity.
 */
package com.obbetix.horror.in.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.obbetix.horror.in.phone.scareonapps.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Rebuilt before each test, so the started-activity and result state recorded by its shadow
     * starts empty.
     */
    private StartActivity activity;

    /** Starts the app as a launcher does: the manifest's launcher intent for this package. */
    @Before
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolves the launcher from the manifest instead of naming StartActivity; the cast below
        // fails if another activity becomes the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        activity = (StartActivity) Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().get();
    }

    @Test
    public void startShowsCardsModesAndBannerFullScreen() {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        int[] labels = {R.id.tvNinja, R.id.tvIndianArmy, R.id.tvWriteName, R.id.tvTalkingImran, R.id.tvAbhinandan, R.id.tvLizardOnGames};
        for (int id : labels) {
            TextView label = activity.findViewById(id);
            // Each card label must be selected, which a TextView needs before a marquee will
            // scroll.
            assertTrue(label.isSelected());
        }
        int[] modes = {R.id.btnOnTime, R.id.btnOnScreenTouch, R.id.btnOnCall, R.id.btnOnPhoneMove, R.id.btnOnApps};
        for (int id : modes) {
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
        // isShown is true only when the banner and all of its parents are visible.
        assertTrue(activity.findViewById(R.id.adView).isShown());
    }

    @Test
    public void eachCardOpensTheStorePageOfItsPackage() {
        int[] cards = {R.id.cvNinja, R.id.cvIndianArmy, R.id.cvWriteName, R.id.cvTalkingImran, R.id.cvAbhinandan, R.id.cvLizardOnGames};
        String[] packages = {"costumeninjaconstructiontoys.selfie.photo.apps", "com.obbetix.indian.army.suits",
                "com.obbetix.writeyourname", "com.obbetix.talking.imran", "abhinandan.mustache.photo.apps", "com.obbetix.lizardonapps"};
        for (int i = 0; i < cards.length; i++) {
            activity.findViewById(cards[i]).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=" + packages[i], store.getDataString());
        }
    }

    /**
     * Back shows a dialog instead of leaving. The button is clicked and the looper idled, so any
     * posted dismissal or launch happens before this returns.
     */
    private AlertDialog pressBackAndClick(int button) {
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void backAsksForARatingAndOnlyExitLeaves() {
        // The negative button dismisses the dialog but keeps the screen open.
        assertFalse(pressBackAndClick(DialogInterface.BUTTON_NEGATIVE).isShowing());
        assertFalse(activity.isFinishing());

        // The neutral button opens this app's own store page and stays.
        pressBackAndClick(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());

        // Only the positive button finishes the screen.
        pressBackAndClick(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void modeButtonsOpenTheirScreenWithTypeAndOkClosesHome() {
        int[] modes = {R.id.btnOnTime, R.id.btnOnScreenTouch, R.id.btnOnCall, R.id.btnOnPhoneMove, R.id.btnOnApps};
        ShadowActivity shadow = shadowOf(activity);
        for (int i = 0; i < modes.length; i++) {
            activity.findViewById(modes[i]).performClick();
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            // The first four buttons open MainActivity and the fifth opens AppActivity. The type
            // extra is the button position plus one, matching the mode constants 1 to 5.
            Class<?> screen = i < 4 ? MainActivity.class : AppActivity.class;
            assertEquals(screen.getName(), started.intent.getComponent().getClassName());
            assertEquals(i + 1, started.intent.getIntExtra(MainActivity.EXTRA_TYPE, 0));
            assertEquals(StartActivity.REQ_APP_ACTIVITY, started.requestCode);
        }
        // A cancelled result leaves the home screen open; an OK result finishes it, so confirming
        // a mode also closes home.
        shadow.receiveResult(new Intent(activity, AppActivity.class), Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        shadow.receiveResult(new Intent(activity, AppActivity.class), Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
    }
}
