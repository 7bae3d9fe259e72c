/*
 * Drives the scare-on-app service under Robolectric, starting it with a chosen image and sound and
 * faking which package is in front by adding usage stats with growing last-used stamps. The tests
 * then advance the main looper clock. Once a package stored in the database comes to the front,
 * the service is expected to launch ScareActivity with the chosen extras and then stop itself.
 * Setup leaves one stored package, with the launcher on top in both the task list and the usage
 * stats. Separate tests cover rereading the stored list on a refresh broadcast and restarting
 * through an alarm after the task is swiped away.
 */
package com.obbetix.horror.in.phone.scareonapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.obbetix.horror.in.phone.MainActivity;
import com.obbetix.horror.in.phone.R;
import com.obbetix.horror.in.phone.ScareActivity;
import com.obbetix.horror.in.phone.scareonapps.database.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScareOnAppServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Pre-incremented on each foreground call, so the package added last always has the highest
     * stamp: setup's launcher gets 1, the next call 2, and so on.
     */
    private long lastUsed;

    @Before
    public void deviceWithOneSelectedApp() throws Exception {
        Device.resetSingletons();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.android.launcher", "Home");
        // Both the running-task list and the usage stats start on the launcher, so nothing matches
        // the stored package when the service starts.
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        AppGetterSetters whatsapp = new AppGetterSetters();
        whatsapp.setPackageName("com.whatsapp");
        DatabaseHandler.getInstance(app).addApp(whatsapp);
        foreground("com.android.launcher");
    }

    private void foreground(String packageName) {
        // The stats span 0 to Long.MAX_VALUE / 2, so any query window reaching back from the
        // current clock overlaps them.
        shadowOf((UsageStatsManager) app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2).setLastTimeUsed(++lastUsed).build());
    }

    private static void idle(long millis) {
        // Moves the main looper clock forward and runs every message due by then, which is what
        // fires the service's delayed polls and scare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static ScareOnAppService start(Intent intent) {
        // Passes no flags and start id 1, and returns the live instance so tests can inspect its
        // shadow.
        return Robolectric.buildService(ScareOnAppService.class, intent).create().startCommand(0, 1).get();
    }

    private static Intent picks() {
        // These values are expected to reach ScareActivity unchanged as KEY_IMAGE and KEY_SOUND.
        return new Intent().putExtra("image", R.drawable.scary2).putExtra("sound", R.raw.s3);
    }

    private void assertScaresWithThePicks(ScareOnAppService service) {
        // The next 300 ms poll sees the change; the scare follows 1.5 s after it.
        idle(1500);
        // Exactly 1500 ms in, the delay has not yet elapsed, so nothing has launched.
        assertNull(shadowOf(app).getNextStartedActivity());
        idle(300);
        Intent scare = shadowOf(app).getNextStartedActivity();
        assertEquals(ScareActivity.class.getName(), scare.getComponent().getClassName());
        assertEquals(R.drawable.scary2, scare.getIntExtra(ScareActivity.KEY_IMAGE, 0));
        assertEquals(R.raw.s3, scare.getIntExtra(ScareActivity.KEY_SOUND, 0));
        // After launching the scare, the service ends itself rather than keep polling.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void serviceRunsInForegroundAndScaresWhenASelectedAppOpens() throws Exception {
        ScareOnAppService service = start(picks());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // 234 is the notification id the service passes when it goes to the foreground.
        assertEquals(234, shadowOf(service).getLastForegroundNotificationId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // The package brought to the front is not stored, so after 2 s, more than one poll plus
        // the scare delay, nothing launches and the service keeps running.
        foreground("com.example.notes");
        idle(2000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shadowOf(service).isStoppedBySelf());

        foreground("com.whatsapp");
        assertScaresWithThePicks(service);
    }

    @Test
    public void refreshBroadcastReloadsTheSelection() {
        ScareOnAppService service = start(picks());
        AppGetterSetters notes = new AppGetterSetters();
        notes.setPackageName("com.example.notes");
        DatabaseHandler.getInstance(app).addApp(notes);
        // The broadcast makes the service reread the stored packages, so the row added after start
        // scares just like the first one.
        app.sendBroadcast(new Intent(ScareOnAppService.ACTION_REFRESH_PACKAGES));
        foreground("com.example.notes");
        assertScaresWithThePicks(service);
    }

    @Test
    public void swipedAwayServiceRestartsThroughAnAlarmAndStillScaresWithThePicks() throws Exception {
        ScareOnAppService service = start(picks());
        // Simulates swiping the task away; the service is expected to schedule its own restart
        // with AlarmManager.
        service.onTaskRemoved(null);
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device when the alarm is due.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // Cleared so that the next started service read after firing the alarm is the restart, not
        // the first start.
        shadowOf(app).clearStartedServices();
        // Sends the alarm's pending intent as if the alarm had gone off, which should start
        // ScareOnAppService again.
        alarm.operation.send();
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(ScareOnAppService.class.getName(), restart.getComponent().getClassName());

        // A new instance gets only this restart intent yet still scares with the chosen image and
        // sound, so those choices must reach it through this intent or through stored state.
        ScareOnAppService restarted = start(restart);
        foreground("com.whatsapp");
        assertScaresWithThePicks(restarted);
    }
}
