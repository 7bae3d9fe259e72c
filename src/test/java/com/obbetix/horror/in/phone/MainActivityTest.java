/*
 * Drives MainActivity under Robolectric for each scare mode. It checks that the spinners fill,
 * that preview and Start carry the chosen image and sound, and that the alarm set on OK starts the
 * matching screen or service. The helpers chain together: open builds the screen and fixes the
 * spinner picks, clickStart shows the confirm dialog, scheduleAndFire confirms it and fires the
 * alarm, and assertPicks checks the extras that come out. The sensor tests then feed SensorService
 * fake readings to show that only a near reading or a clear move scares.
 */
package com.obbetix.horror.in.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obbetix.horror.in.phone.scareonapps.ScareOnAppService;
import com.obbetix.horror.in.phone.service.SensorService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application, whose shadow records the broadcasts, started services and
     * started activities that the helpers and tests read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test goes through here, so the picks are always spinner positions 3, 2 and 6.
     * assertPicks and the three-minute checks depend on these, so changing a selection means
     * changing those expectations.
     */
    private MainActivity open(int type) {
        // setup() runs create, start and resume, so the spinners and their adapters exist before
        // the selections below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.EXTRA_TYPE, type)).setup().get();
        ((Spinner) activity.findViewById(R.id.spImage)).setSelection(3);
        ((Spinner) activity.findViewById(R.id.spSound)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.spTime)).setSelection(6);
        return activity;
    }

    /**
     * Image position 3 is scary2, as the getView check in the first test shows, and sound position
     * 2 is s3. Whatever screen or service finally scares must carry both picks.
     */
    private static void assertPicks(Intent scare) {
        assertEquals(ScareActivity.class.getName(), scare.getComponent().getClassName());
        assertEquals(R.drawable.scary2, scare.getIntExtra(ScareActivity.KEY_IMAGE, 0));
        assertEquals(R.raw.s3, scare.getIntExtra(ScareActivity.KEY_SOUND, 0));
    }

    /**
     * Start shows a confirmation dialog rather than acting at once, so this returns the newest
     * dialog Robolectric saw, for the caller to inspect or confirm.
     */
    private static AlertDialog clickStart(MainActivity activity) {
        activity.findViewById(R.id.btnStart).performClick();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Start, OK, then the checks every mode shares; returns what the alarm started. */
    private Intent scheduleAndFire(int type, boolean service) throws Exception {
        MainActivity activity = open(type);
        AlertDialog dialog = clickStart(activity);
        // The clock is read before the click, so the trigger time computed during the click is
        // this value plus the delay, give or take the elapsed time.
        long before = System.currentTimeMillis();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper, so finishing, the result and the
        // broadcast are in place before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The package refresh broadcast goes out in every mode, including modes that never use the
        // app list.
        assertEquals(ScareOnAppService.ACTION_REFRESH_PACKAGES, shadowOf(app).getBroadcastIntents().get(0).getAction());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        // Confirming schedules exactly one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // Time position 6 is the three-minute delay: 3 × 60,000 = 180,000 ms. The two-second
        // window absorbs the time between reading the clock and scheduling.
        assertTrue(Math.abs(alarm.triggerAtTime - (before + 180_000)) < 2_000);

        // Sending the alarm's PendingIntent makes Robolectric record what it would start, either a
        // service or an activity, and the service flag picks which list to read.
        alarm.operation.send();
        return service ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenFillsTheSpinnersWithThumbnailsAndAssetFonts() {
        MainActivity activity = open(ScareType.TIME);
        Spinner images = activity.findViewById(R.id.spImage);
        // 26 images, 11 delays and 8 sounds; adding a drawable or sound to a spinner changes these
        // counts.
        assertEquals(26, images.getAdapter().getCount());
        assertEquals(11, ((Spinner) activity.findViewById(R.id.spTime)).getAdapter().getCount());
        assertEquals(8, ((Spinner) activity.findViewById(R.id.spSound)).getAdapter().getCount());
        // Both the drop-down row and the closed row are checked, so each adapter path must bind
        // the label and the thumbnail.
        View row = images.getAdapter().getDropDownView(25, null, images);
        assertEquals("Scary Fingers", ((TextView) row.findViewById(R.id.text_main_seen)).getText().toString());
        // getCreatedFromResId reports which drawable resource the ImageView was loaded from.
        assertEquals(R.drawable.scary12, shadowOf(((ImageView) row.findViewById(R.id.left_pic)).getDrawable()).getCreatedFromResId());
        row = images.getAdapter().getView(3, null, images);
        assertEquals("Burnt Face", ((TextView) row.findViewById(R.id.text_main_seen)).getText().toString());
        assertEquals(R.drawable.scary2, shadowOf(((ImageView) row.findViewById(R.id.left_pic)).getDrawable()).getCreatedFromResId());
        TextView title = activity.findViewById(R.id.tvTitle);
        TextView start = activity.findViewById(R.id.btnStart);
        assertNotNull(title.getTypeface());
        // The title and the button must not share a typeface, so a missing asset font or a shared
        // font makes this fail.
        assertTrue(title.getTypeface() != start.getTypeface());
    }

    @Test
    public void previewOpensTheScareWithThePicks() {
        MainActivity activity = open(ScareType.CALL);
        activity.findViewById(R.id.btnPreview).performClick();
        assertPicks(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startMessageFitsEachModeAndNamesTheDelay() {
        String[] phrases = {"suddenly show on screen", "touch the phone screen", "close to his ears",
                "try to move the phone", "apps selected in last screen"};
        // Mode constants run from TIME as 1 to APPS as 5, so type - 1 indexes the phrase array.
        // Each message must name its mode and the three-minute delay.
        for (int type = ScareType.TIME; type <= ScareType.APPS; type++) {
            String message = shadowOf(clickStart(open(type))).getMessage().toString();
            assertTrue(message, message.contains(phrases[type - 1]) && message.contains("3 min"));
        }
        // A type outside that range gets an empty message rather than an exception.
        assertEquals("", shadowOf(clickStart(open(9))).getMessage().toString());
    }

    @Test
    public void timeModeAlarmOpensTheScare() throws Exception {
        // Time mode's alarm goes straight to ScareActivity with the picks.
        assertPicks(scheduleAndFire(ScareType.TIME, false));
    }

    @Test
    public void touchModeAlarmOpensTouchScreenWhoseTouchScares() throws Exception {
        // Touch mode's alarm opens TouchActivity instead, and that screen passes the picks on to
        // the scare.
        Intent touch = scheduleAndFire(ScareType.TOUCH_SCREEN, false);
        assertEquals(TouchActivity.class.getName(), touch.getComponent().getClassName());
        TouchActivity activity = Robolectric.buildActivity(TouchActivity.class, touch).setup().get();
        long now = SystemClock.uptimeMillis();
        // A down followed by an up makes one full tap. The test then checks that the scare starts
        // once and that TouchActivity closes.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertPicks(shadowOf(activity).getNextStartedActivity());
        // Null here means the tap did not start a second scare.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    /**
     * Registers a fake sensor of the given type with a maximum range of 5 before the service
     * starts, because onStartCommand looks up the default sensor and registers on it. For
     * proximity, a reading of 5 therefore means nothing is near.
     */
    private SensorService startSensorService(Intent intent, int sensorType) {
        Sensor sensor = ShadowSensor.newInstance(sensorType);
        shadowOf(sensor).setMaximumRange(5f);
        shadowOf((SensorManager) app.getSystemService(SensorManager.class)).addSensor(sensor);
        ServiceController<SensorService> controller = Robolectric.buildService(SensorService.class, intent);
        // create then startCommand deliver the alarm's intent to onStartCommand, with its image,
        // sound and type extras.
        return controller.create().startCommand(0, 1).get();
    }

    private static void sense(SensorService service, int sensorType, float... values) {
        SensorManager manager = (SensorManager) service.getSystemService(SensorManager.class);
        Sensor sensor = manager.getDefaultSensor(sensorType);
        ShadowSensorManager shadow = shadowOf(manager);
        // Delivers one reading to every registered listener, which here is the service.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build());
    }

    @Test
    public void callModeScaresOnANearReadingOnly() throws Exception {
        Intent intent = scheduleAndFire(ScareType.CALL, true);
        assertEquals(SensorService.class.getName(), intent.getComponent().getClassName());
        SensorService service = startSensorService(intent, Sensor.TYPE_PROXIMITY);
        // A reading equal to the maximum range is not below it, so nothing starts. The reading of
        // 0 that follows is below 5 and scares.
        sense(service, Sensor.TYPE_PROXIMITY, 5f);
        assertNull(shadowOf(app).getNextStartedActivity());
        sense(service, Sensor.TYPE_PROXIMITY, 0f);
        assertPicks(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // scare() unregisters the listener, so a later reading cannot scare again.
        assertTrue(shadowOf((SensorManager) app.getSystemService(SensorManager.class)).getListeners().isEmpty());
    }

    @Test
    public void moveModeScaresOnAClearMoveNotOnAStillPhone() throws Exception {
        Intent intent = scheduleAndFire(ScareType.PHONE_MOVE, true);
        assertEquals(SensorService.class.getName(), intent.getComponent().getClassName());
        SensorService service = startSensorService(intent, Sensor.TYPE_ACCELEROMETER);
        // Between these still readings the summed changes are 0.1 + 0.1 + 0.1 = 0.3 and then 0.1 +
        // 0 + 0.1 = 0.2, both well under the threshold of 3.
        sense(service, Sensor.TYPE_ACCELEROMETER, 0.1f, 0.2f, 9.8f);
        sense(service, Sensor.TYPE_ACCELEROMETER, 0.2f, 0.1f, 9.7f);
        sense(service, Sensor.TYPE_ACCELEROMETER, 0.1f, 0.1f, 9.8f);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Against the previous reading (0.1, 0.1, 9.8), the change is 3.9 + 1.9 + 2.8 = 8.6, which
        // is above 3, so this reading scares.
        sense(service, Sensor.TYPE_ACCELEROMETER, 4f, 2f, 7f);
        assertPicks(shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void appsModeAlarmStartsTheScareOnAppsServiceWithThePicks() throws Exception {
        Intent intent = scheduleAndFire(ScareType.APPS, true);
        // Apps mode's alarm starts ScareOnAppService rather than a scare screen, and both picks
        // still travel on its intent as extras.
        assertEquals(ScareOnAppService.class.getName(), intent.getComponent().getClassName());
        assertEquals(R.drawable.scary2, intent.getIntExtra(ScareActivity.KEY_IMAGE, 0));
        assertEquals(R.raw.s3, intent.getIntExtra(ScareActivity.KEY_SOUND, 0));
    }

    @Test
    public void backLeavesWithTheBackTransition() {
        MainActivity activity = open(ScareType.TIME);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back must finish with the back-in and back-out animations rather than the defaults.
        assertEquals(R.anim.activity_back_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.activity_back_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }
}
