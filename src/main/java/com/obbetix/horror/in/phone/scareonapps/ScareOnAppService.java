/*
 * Runs as a foreground service that polls, every DELAY_CHECK milliseconds, for the package in the
 * foreground. When that package is in the list read from DatabaseHandler, it launches
 * ScareActivity 1.5 seconds later with the image and sound ids from its start intent, then stops
 * itself. The list is loaded at creation and reloaded whenever an ACTION_REFRESH_PACKAGES
 * broadcast arrives. Polling runs on mAppHandler and the delayed launch on handler, and onDestroy
 * clears both. onStartCommand stores the extras and enters the foreground, and onTaskRemoved
 * schedules a restart with the same extras through AlarmManager.
 */
package com.obbetix.horror.in.phone.scareonapps;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;

import com.obbetix.horror.in.phone.MainActivity;
import com.obbetix.horror.in.phone.R;
import com.obbetix.horror.in.phone.ScareActivity;
import com.obbetix.horror.in.phone.scareonapps.database.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ScareOnAppService extends Service implements View.OnClickListener {
    public static final String TAG = "ScareOnAppService";
    public static final String ACTION_REFRESH_PACKAGES = "com.obbetix.scorpionapps.refresh.packages";
    public static final String NOTIFICATION_CHANNEL_ID = "10001";
    /**
     * Poll period in milliseconds between runs of appRunable.
     */
    public static final int DELAY_CHECK = 300;
    private Context mContext;

    private DatabaseHandler dbHandler;

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    /**
     * Last foreground package seen. A scare is considered only when the detected package differs
     * from it, so staying inside one app does not retrigger on every poll. It starts empty, so the
     * first detected package counts as a change.
     */
    private String prevPackage = "";

    /**
     * Package names that trigger a scare. refreshReceiver replaces the whole list with a fresh
     * copy from the database rather than editing it.
     */
    private List<String> lockedPackges = new ArrayList<String>();

    @Override
    public void onClick(View v) {

    }

    /**
     * Reloads lockedPackges from the database only for ACTION_REFRESH_PACKAGES and ignores other
     * actions. The intent must carry a non-null action here, or equals would be called on null.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_REFRESH_PACKAGES)) {
                lockedPackges = dbHandler.getAllApps();
            }
        }
    };


    public void onCreate() {

        super.onCreate();
        dbHandler = DatabaseHandler.getInstance(ScareOnAppService.this);
        // Calls the receiver directly with a built intent so the list is filled before the first
        // poll, because registering alone delivers nothing until a broadcast is sent.
        refreshReceiver.onReceive(ScareOnAppService.this, new Intent(ACTION_REFRESH_PACKAGES));
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_REFRESH_PACKAGES);
        // Registered here and unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(refreshReceiver, filter);
        handler = new Handler();
        mAppHandler = new Handler();
        /**
         * Checking app is running
         * */
        mAppHandler.postDelayed(appRunable, DELAY_CHECK);
    }

    Handler mAppHandler,handler;
    /**
     * Set once a scare is scheduled, which stops appRunable from posting itself again.
     */
    boolean horrorLaunched = false;
    Runnable appRunable = new Runnable() {
        @Override
        public void run() {

            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Empty when no task is visible, as after this app's task is swiped away.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            ComponentName componentInfo = tasks.isEmpty() ? null : tasks.get(0).topActivity;

            String packageName = "";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
                long time = System.currentTimeMillis();
                // Takes daily-interval stats for the last 1000 * 1000 ms (about 16.7 minutes) and
                // treats the entry with the greatest last-used time as the foreground app. Entries
                // with equal times overwrite each other in the map. If the query returns nothing,
                // packageName stays empty.
                List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
                if (appList != null && appList.size() > 0) {
                    SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                    for (UsageStats usageStats : appList) {
                        mySortedMap.put(usageStats.getLastTimeUsed(),
                                usageStats);
                    }
                    if (mySortedMap != null && !mySortedMap.isEmpty()) {
                        packageName = mySortedMap.get(
                                mySortedMap.lastKey()).getPackageName();
                    }
                }
            } else {
                ActivityManager mActivityManager = (ActivityManager) getBaseContext().getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
                // Before Lollipop, the top activity of the first running task gives the package.
                packageName = taskInfo.get(0).topActivity.getPackageName();
            }

            Log.i("PackageName ", packageName);

            // Example: prevPackage is "a" and this poll finds "b", which is in lockedPackges. The
            // scare is scheduled, horrorLaunched becomes true, and polling ends after this run.
            if (!prevPackage.equals(packageName)) {
                if (lockedPackges.contains(packageName)) {
                    // Posted on handler rather than mAppHandler, so onDestroy can drop it with
                    // removeCallbacksAndMessages. The runnable leaves the foreground and starts
                    // ScareActivity in a new task, which a Service context needs. It then stops
                    // the service, which leads to onDestroy.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ScareOnAppService.this, ScareActivity.class);
                            intent.putExtra(ScareActivity.KEY_IMAGE, mImageId);
                            intent.putExtra(ScareActivity.KEY_SOUND, mSoundId);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            stopForeground(true);
                            startActivity(intent);
                            stopSelf();
                        }
                    }, 1500);
                    horrorLaunched = true;
                }
                // The package "com.obbetix.scorpionapps" never becomes prevPackage, so after it
                // the comparison still uses the app seen before it.
                if (!packageName.equals("com.obbetix.scorpionapps")) {
                    prevPackage = packageName;
                }
            }
            // Keeps the loop going by reposting this same runnable until a scare has been
            // scheduled.
            if (!horrorLaunched)
                mAppHandler.postDelayed(this, DELAY_CHECK);
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding returns no interface.
        return null;
    }

    /**
     * Resource ids passed to ScareActivity. Each is 0 when its extra is missing from the start
     * intent.
     */
    int mImageId, mSoundId;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // A null intent skips both storing the ids and entering the foreground.
        // START_REDELIVER_INTENT asks the system to redeliver the last intent after a restart, so
        // the extras can come back.
        if (intent != null) {
            mSoundId = intent.getIntExtra(ScareActivity.KEY_SOUND, 0);
            mImageId = intent.getIntExtra(ScareActivity.KEY_IMAGE, 0);
            startForground(this);
        }


        return START_REDELIVER_INTENT;
    }

    /**
     * Creates a low-importance channel on Android O and later. It then builds an ongoing
     * notification whose tap opens MainActivity above its parent stack, and makes this service
     * foreground with notification id 234. startForeground is called only when the
     * NotificationManager lookup returned non-null.
     */
    public void startForground(Context c) {
        NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id of the channel.
        String CHANNEL_ID = "relax_rain_01";
        // The user-visible name of the channel.
        CharSequence name = "Relax Rain";
        // The user-visible description of the channel.
        String Description = "This is my relax rain channel";
        int importance;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setDescription(Description);
            mChannel.setShowBadge(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        Intent mainIntent = new Intent(c, MainActivity.class);

        TaskStackBuilder taskBuilder = TaskStackBuilder.create(c);
        taskBuilder.addParentStack(MainActivity.class);
        taskBuilder.addNextIntent(mainIntent);


        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls reuse and update one
        // PendingIntent instead of stacking new ones.
        PendingIntent contentIntent = taskBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(c, CHANNEL_ID)
                .setContentTitle(c.getString(R.string.app_name))
                .setContentText("Tap to open app")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .setAutoCancel(false);

        // Builds the notification and runs the service in the foreground with it.
        if (notificationManager != null)
            startForeground(234, mBuilder.build());
    }

    @Override
    public void onDestroy() {
        try {
            // Wrapped so that an exception here still lets the receiver be unregistered and the
            // callbacks removed below.
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        unregisterReceiver(refreshReceiver);
        // Removes any queued poll and pending scare so neither runs after destruction.
        mAppHandler.removeCallbacks(appRunable);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        Log.d(TAG, "TASK REMOVED");
        // Schedules this service to start again after its task is swiped away. The intent carries
        // the image and sound extras, so the restarted service keeps them.
        PendingIntent service =
                PendingIntent.getService(getApplicationContext(),
                        1001, new Intent(getApplicationContext(), ScareOnAppService.class)
                                .putExtra(ScareActivity.KEY_IMAGE, mImageId).putExtra(ScareActivity.KEY_SOUND, mSoundId),
                        PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // With ELAPSED_REALTIME_WAKEUP, the trigger time 1000 is measured from boot and is already
        // past, so the alarm fires almost at once. FLAG_ONE_SHOT lets the PendingIntent be used
        // only once.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, 1000, service);
    }
}
