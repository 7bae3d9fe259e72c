/*
 * Settings screen for a delayed scare: spinners pick the image, the delay and the sound, and the
 * scare type comes from the launching intent's EXTRA_TYPE. Preview opens ScareActivity at once.
 * Start shows a confirmation built by getMessage, then an interstitial if one is loaded, then
 * calls start. start schedules an alarm whose target depends on the type (SensorService,
 * ScareOnAppService or an activity), sends a refresh broadcast and finishes with RESULT_OK. The
 * arrays are read by spinner position, so each pair must keep the same length and order.
 */
package com.obbetix.horror.in.phone;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obbetix.horror.in.phone.scareonapps.ScareOnAppService;
import com.obbetix.horror.in.phone.service.SensorService;

import java.util.Calendar;

public class MainActivity extends InterstitialAdActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    public static final String EXTRA_TYPE = "type";
    /**
     * Read by spImage position, so its order must match titles here and total_images in
     * SpinnerImageAdapter, which draws the thumbnails; all three have 26 entries.
     */
    private int[] imagesId = {
            R.drawable.scary1, R.drawable.p1, R.drawable.p2, R.drawable.scary2, R.drawable.p3, R.drawable.p4,
            R.drawable.p5, R.drawable.scary3, R.drawable.p6, R.drawable.scary4, R.drawable.scary5,
            R.drawable.p7, R.drawable.p8, R.drawable.scary6, R.drawable.scary7, R.drawable.scary8,
            R.drawable.p9, R.drawable.p10, R.drawable.p11, R.drawable.scary9, R.drawable.scary10,
            R.drawable.scary11, R.drawable.p12, R.drawable.p13, R.drawable.p14, R.drawable.scary12
    };

    /**
     * Read by spSound position, parallel to the 8 labels in scarySound.
     */
    private int[] soundsId = {
            R.raw.s1, R.raw.s2, R.raw.s3, R.raw.s4,
            R.raw.s5, R.raw.s6, R.raw.s7, R.raw.s8
    };
    /**
     * One of the ScareType codes, taken from the launching intent.
     */
    int mType;

    String[] titles = {
            "Whitch Eyes Stare", "Halloween Face", "Attacking Witch",
            "Burnt Face", "Ghost Army", "Changing Halloween", "Witch Laughing",
            "Mask Ghost", "Silent Witch", "Brutal", "Long teeths",
            "Single Eye", "Steet Ghost", "Redish Eyes", "Green Face",
            "Scary Doll", "Graveyard Ghost", "Stoping", "Forest", "White eye witch",
            "Scary Face", "Child Ghost", "Blood in door", "Open Door", "Hangman",
            "Scary Fingers"
    };

    /**
     * Labels for spTime; timeSec holds the delay in seconds at the same index, e.g. "3 min" at
     * index 6 is 180.
     */
    String[] time = {
            "10 seconds", "20 seconds", "30 seconds",
            "40 seconds", "50 seconds", "60 seconds",
            "3 min", "5 min", "15 min",
            "30 min", "1 hr"
    };

    int[] timeSec = {
            10, 20, 30, 40, 50, 60, 180, 300, 900, 1800, 3600
    };

    String[] scarySound = {
            "Night Evil", "Witch Screaming", "Witch Long Screaming",
            "Ghost Screaming", "Witch Weeping", "Man slaughter",
            "Ghost calling", "Ghost Crying"
    };
    Spinner spImage, spTime, spSound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Falls back to TIME when the launching intent has no EXTRA_TYPE.
        mType = getIntent().getIntExtra(EXTRA_TYPE, ScareType.TIME);
        Typeface nightmare = Typeface.createFromAsset(getAssets(), "fonts/font_csnpwt.otf");

        Typeface font_metal_macabre = Typeface.createFromAsset(getAssets(), "fonts/font_metal_macabre.ttf");
        TextView tvTitle = findViewById(R.id.tvTitle);
        TextView tvSetImage = findViewById(R.id.tvSetImage);

        tvTitle.setTypeface(font_metal_macabre);
        tvSetImage.setTypeface(nightmare);

        TextView tvTime = findViewById(R.id.tvTime);
        TextView tvSounds = findViewById(R.id.tvSounds);

        tvTime.setTypeface(nightmare);
        tvSounds.setTypeface(nightmare);

        Button btnPreview = findViewById(R.id.btnPreview);
        Button btnStart = findViewById(R.id.btnStart);

        btnPreview.setTypeface(nightmare);
        btnStart.setTypeface(nightmare);

        spImage = findViewById(R.id.spImage);
        spTime = findViewById(R.id.spTime);
        spSound = findViewById(R.id.spSound);

        spTime.setAdapter(getTimeAdapter());
        spSound.setAdapter(getSoundAdapter());
        // The image spinner uses its own adapter so each row shows a thumbnail next to its title.
        spImage.setAdapter(new SpinnerImageAdapter(this, R.layout.custom_spinner, titles));

        findViewById(R.id.btnPreview).setOnClickListener(this);
        findViewById(R.id.btnStart).setOnClickListener(this);
        loadAdd();
    }


    @Override
    public void onClick(View v) {
        // Both buttons use this intent, which carries the selected image and sound resource ids;
        // start may later point it at another class.
        final Intent scareIntent = new Intent(this, ScareActivity.class);
        scareIntent.putExtra(ScareActivity.KEY_IMAGE, imagesId[spImage.getSelectedItemPosition()]);
        scareIntent.putExtra(ScareActivity.KEY_SOUND, soundsId[spSound.getSelectedItemPosition()]);
        switch (v.getId()) {
            case R.id.btnPreview:
                startActivity(scareIntent);
                break;

            case R.id.btnStart:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getMessage());
                // Not cancelable, so the dialog can be left only through OK.
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If an ad is shown, start runs from its close callback; if not, it runs
                        // right away, so start is reached along one path only.
                        boolean adShow = showInterstitialAd(new AdListener() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                start(scareIntent);
                            }
                        });
                        if (!adShow)
                            start(scareIntent);
                    }
                });
                builder.create().show();
                break;
        }
    }

    /**
     * Returns an empty string when mType matches none of the ScareType codes.
     */
    private String getMessage() {
        String message = "";

        String timeAfter = time[spTime.getSelectedItemPosition()];

        if (mType == ScareType.TIME) {
            message = "Now keep the phone quitely, the horror will suddenly show on screen after " + timeAfter;
        } else if (mType == ScareType.TOUCH_SCREEN) {
            message = "Horror will show when someone will touch the phone screen.\nThe process will run after " + timeAfter
                    + ".\nBefore that you can touch the screen freely.";
        } else if (mType == ScareType.PHONE_MOVE) {
            message = "Horror will show when someone will try to move the phone.\nThe process will run after " + timeAfter
                    + ".\nBefore that you can move the phone freely.";
        } else if (mType == ScareType.CALL) {
            message = "Horror will show when someone will bring the phone very close to his ears.\nThe process will run after " + timeAfter
                    + ".\nBefore that you can use the phone freely.";
        } else if (mType == ScareType.APPS) {
            message = "Horror will show when someone will launch any of the apps selected in last screen.\nThe process will run after " + timeAfter
                    + ".\nBefore that you can launch all apps freely.";
        }
        return message;
    }

    private void start(Intent scareIntent) {
        if (mType == ScareType.TOUCH_SCREEN) {
            // The touch type keeps the same extras but opens TouchActivity instead of
            // ScareActivity.
            scareIntent.setClass(MainActivity.this, TouchActivity.class);
        }

        Calendar calendar = Calendar.getInstance();
        int timeIndex = spTime.getSelectedItemPosition();
        int alarmSec = timeSec[timeIndex];
        // Example: index 7 gives 300 seconds, so the alarm fires five minutes from now.
        calendar.add(Calendar.SECOND, alarmSec);
        long when = calendar.getTimeInMillis();

        PendingIntent pendingIntent;
        if (mType == ScareType.CALL || mType == ScareType.PHONE_MOVE) {
            // Using the current time as the request code makes each scheduling a new PendingIntent
            // instead of updating one made by an earlier start.
            pendingIntent = PendingIntent.getService(this, (int) System.currentTimeMillis(), getScareServiceIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        } else if (mType == ScareType.APPS) {
            pendingIntent = PendingIntent.getService(this, (int) System.currentTimeMillis(), getScareOnAppsServiceIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), scareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // From M the alarm stays exact even while the device idles; from Lollipop it is exact; on
        // older levels set is used and the system may deliver it later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, when, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
        }
        // Sent for every type, not only APPS.
        sendBroadcast(new Intent(ScareOnAppService.ACTION_REFRESH_PACKAGES));
        // Tells the caller that a scare was scheduled.
        setResult(RESULT_OK, new Intent());

        finish();
    }

    /**
     * Delays use the app's own spinner and dropdown layouts; getSoundAdapter does the same for the
     * sound labels.
     */
    public ArrayAdapter getTimeAdapter() {
        ArrayAdapter aa = new ArrayAdapter(this, R.layout.simple_spinner_item, time);

        aa.setDropDownViewResource(R.layout.simple_spiner_dropdown_item);

        return aa;
    }

    public ArrayAdapter getSoundAdapter() {
        ArrayAdapter aa = new ArrayAdapter(this, R.layout.simple_spinner_item, scarySound);

        aa.setDropDownViewResource(R.layout.simple_spiner_dropdown_item);

        return aa;
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (view.getId()) {
            case R.id.spImage:


                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Loads the layout's banner with ToastAdListener as its listener, building a request that
     * registers a test device.
     */
    public void loadAdd() {
        AdView mAdView = findViewById(R.id.adView);
        mAdView.setAdListener(new ToastAdListener(this, mAdView));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("6828A5FAB3C386E548131EE06F9DB48E").build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen waits for the ad to close; MainActivity.super is needed because the
        // call is made inside an anonymous class.
        boolean adShow = showInterstitialAd(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                MainActivity.super.onBackPressed();
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
            }
        });
        if (!adShow) {
            super.onBackPressed();
            // The same reverse transition runs whether or not an ad was shown.
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        }
    }

    /**
     * Both service intents carry the image, sound and type so the service can start the scare
     * later; they differ only in the target class.
     */
    private Intent getScareOnAppsServiceIntent() {
        Intent scareServiceIntent = new Intent(MainActivity.this, ScareOnAppService.class);
        scareServiceIntent.putExtra(ScareActivity.KEY_IMAGE, imagesId[spImage.getSelectedItemPosition()]);
        scareServiceIntent.putExtra(ScareActivity.KEY_SOUND, soundsId[spSound.getSelectedItemPosition()]);
        scareServiceIntent.putExtra(MainActivity.EXTRA_TYPE, mType);
        scareServiceIntent.setAction("com.examplestart");
        return scareServiceIntent;
    }

    private Intent getScareServiceIntent() {
        Intent scareServiceIntent = new Intent(MainActivity.this, SensorService.class);
        scareServiceIntent.putExtra(ScareActivity.KEY_IMAGE, imagesId[spImage.getSelectedItemPosition()]);
        scareServiceIntent.putExtra(ScareActivity.KEY_SOUND, soundsId[spSound.getSelectedItemPosition()]);
        scareServiceIntent.putExtra(MainActivity.EXTRA_TYPE, mType);
        scareServiceIntent.setAction("com.examplestart");
        return scareServiceIntent;
    }
}
