/*
 * Tests the screen where apps are picked for the app-open scare: the list layout, stored checks,
 * first-run defaults, row toggles, and the usage-access step before moving on. Before each test
 * the database and preference singletons are reset and four launcher apps are installed, so each
 * test starts as a first run. AsyncTasks run inline, so the list is loaded by the time open
 * returns.
 */
package com.obbetix.horror.in.phone.scareonapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetix.horror.in.phone.MainActivity;
import com.obbetix.horror.in.phone.R;
import com.obbetix.horror.in.phone.ScareType;
import com.obbetix.horror.in.phone.scareonapps.database.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Before
    public void installApps() throws Exception {
        Device.resetSingletons();
        // Background work runs on the calling thread, and the idle in open then delivers whatever
        // it posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Device.install("com.whatsapp", "WhatsApp", 0);
        // The flags set here decide grouping and labels; the expected order in the first test
        // shows which apps land under Recommended and which under Apps.
        Device.install("com.example.game", "Zombie Run", ApplicationInfo.FLAG_IS_GAME);
        Device.install("com.android.camera2", "Camera", ApplicationInfo.FLAG_SYSTEM);
        Device.install("com.example.notes", "Notes", 0);
    }

    /**
     * Opens the screen in apps mode, then idles so the loaded list and the first-run state settle
     * before any checks.
     */
    private AppActivity open() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class,
                new Intent().putExtra(MainActivity.EXTRA_TYPE, ScareType.APPS)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Finds a row by its visible name, so checks don't depend on positions. Passing a null
     * convertView makes getView bind a fresh row each time.
     */
    private static View row(AppActivity activity, String name) {
        ListView list = activity.findViewById(R.id.lvApps);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.tvAppName)).getText().toString().equals(name)) {
                return row;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * The lock image's source resource tells a checked row from an unchecked one.
     */
    private static int checkbox(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.ivLocked)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsRecommendedThenAppsWithStoredChecksAndFirstRunDefaults() {
        AppActivity activity = open();
        List<String> names = new ArrayList<>();
        for (AppGetterSetters item : activity.items) {
            names.add(item.getAppName());
        }
        // Section headers are items too and count toward indexes, which makes Notes item 6. The
        // app itself appears in the list as well.
        assertEquals(Arrays.asList("Recommended", "Zombie Run", "WhatsApp", "Camera", "Apps", "Horror Prank Scare", "Notes"), names);
        assertEquals("System App", ((TextView) row(activity, "Camera").findViewById(R.id.tvAppType)).getText().toString());
        assertEquals("Installed App", ((TextView) row(activity, "Notes").findViewById(R.id.tvAppType)).getText().toString());
        assertNotNull(((ImageView) row(activity, "Notes").findViewById(R.id.ivIcon)).getDrawable());
        // On first run one app is checked by default and stored, as the database check below
        // confirms.
        assertEquals(R.drawable.checkbox_checked, checkbox(row(activity, "WhatsApp")));
        assertEquals(R.drawable.checkbox_uncheck, checkbox(row(activity, "Notes")));
        assertEquals(Arrays.asList("com.whatsapp"), DatabaseHandler.getInstance(activity).getAllApps());

        View instructions = activity.findViewById(R.id.rlInstructions);
        assertEquals(View.VISIBLE, instructions.getVisibility());
        activity.findViewById(R.id.iv_cancel).performClick();
        assertEquals(View.GONE, instructions.getVisibility());

        // Swaps the stored choice and reopens. The checks then follow the database, the first-run
        // default is not applied again, and the instructions stay hidden.
        DatabaseHandler.getInstance(activity).deleteSelectedApp("com.whatsapp");
        DatabaseHandler.getInstance(activity).addApp(activity.items.get(6));
        AppActivity second = open();
        assertEquals(View.GONE, second.findViewById(R.id.rlInstructions).getVisibility());
        assertEquals(Arrays.asList("com.example.notes"), DatabaseHandler.getInstance(activity).getAllApps());
        assertEquals(R.drawable.checkbox_checked, checkbox(row(second, "Notes")));
        assertEquals(R.drawable.checkbox_uncheck, checkbox(row(second, "WhatsApp")));
    }

    @Test
    public void tapOnARowTogglesItInTheDatabaseAndOnScreen() {
        AppActivity activity = open();
        ListView list = activity.findViewById(R.id.lvApps);
        DatabaseHandler db = DatabaseHandler.getInstance(activity);
        // Position 6 is Notes. Each tap toggles its database row and its icon and sends a refresh
        // broadcast, so two taps leave two broadcasts.
        list.performItemClick(null, 6, 6);
        assertTrue(db.isAppExist("com.example.notes"));
        assertEquals(R.drawable.checkbox_checked, checkbox(row(activity, "Notes")));
        assertEquals(ScareOnAppService.ACTION_REFRESH_PACKAGES, shadowOf(activity).getBroadcastIntents().get(0).getAction());
        list.performItemClick(null, 6, 6);
        assertFalse(db.isAppExist("com.example.notes"));
        assertEquals(R.drawable.checkbox_uncheck, checkbox(row(activity, "Notes")));
        assertEquals(2, shadowOf(activity).getBroadcastIntents().size());
    }

    private static void usageAccess(Activity activity, int mode) {
        shadowOf((AppOpsManager) activity.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), mode);
    }

    @Test
    public void nextAsksForUsageAccessThenOpensSettingsAndPassesItsOkBack() {
        AppActivity activity = open();
        // With usage access refused, Next shows a dialog whose positive button opens the
        // usage-access settings.
        usageAccess(activity, AppOpsManager.MODE_IGNORED);
        activity.findViewById(R.id.btNext).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // With access granted, Next goes straight to MainActivity in apps mode, started for a
        // result.
        usageAccess(activity, AppOpsManager.MODE_ALLOWED);
        activity.findViewById(R.id.btNext).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(ScareType.APPS, settings.intent.getIntExtra(MainActivity.EXTRA_TYPE, 0));
        assertFalse(activity.isFinishing());
        // An OK from MainActivity becomes this screen's own OK result and the screen finishes,
        // which the home screen in turn treats as a reason to finish.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
