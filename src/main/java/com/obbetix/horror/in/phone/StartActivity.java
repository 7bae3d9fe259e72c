/*
 * Launcher screen: it goes full screen, starts the Mobile Ads SDK, loads a banner and then routes
 * taps. Six cards each open another app by package name through SocailUtils.openApp. Five buttons
 * start a scare setup screen, MainActivity for the time, touch, call and movement types or
 * AppActivity for the apps type, with the chosen ScareType in the MainActivity.EXTRA_TYPE extra.
 * An OK result from that screen closes this one too, and back is intercepted by a rate-or-exit
 * dialog.
 */
package com.obbetix.horror.in.phone;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.obbetix.horror.in.phone.scareonapps.AppActivity;

public class StartActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One request code is shared by all five setup screens, so onActivityResult does not tell them
     * apart.
     */
    public static final int REQ_APP_ACTIVITY = 1;

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window changes must come before setContentView below, since requesting a window
        // feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The SDK is initialised with the app id from resources before the banner request further
        // down is built and loaded.
        MobileAds.initialize(StartActivity.this, getString(R.string.admob_app_id));
        setContentView(R.layout.activity_start);
        TextView tvNinja = findViewById(R.id.tvNinja);
        TextView tvIndianArmy = findViewById(R.id.tvIndianArmy);
        TextView tvWriteName = findViewById(R.id.tvWriteName);
        TextView tvTalkingImran = findViewById(R.id.tvTalkingImran);
        TextView tvAbhinandan = findViewById(R.id.tvAbhinandan);
        TextView tvLizardOnGames = findViewById(R.id.tvLizardOnGames);
        findViewById(R.id.cvNinja).setOnClickListener(this);
        findViewById(R.id.cvIndianArmy).setOnClickListener(this);
        findViewById(R.id.cvWriteName).setOnClickListener(this);
        findViewById(R.id.cvTalkingImran).setOnClickListener(this);
        findViewById(R.id.cvAbhinandan).setOnClickListener(this);
        findViewById(R.id.cvLizardOnGames).setOnClickListener(this);
        // A TextView set to marquee ellipsizing scrolls only while it is selected, so marking each
        // label selected is what lets such a scroll run.
        tvNinja.setSelected(true);
        tvIndianArmy.setSelected(true);
        tvWriteName.setSelected(true);
        tvTalkingImran.setSelected(true);
        tvAbhinandan.setSelected(true);
        tvLizardOnGames.setSelected(true);
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        findViewById(R.id.btnOnTime).setOnClickListener(this);
        findViewById(R.id.btnOnScreenTouch).setOnClickListener(this);
        findViewById(R.id.btnOnCall).setOnClickListener(this);
        findViewById(R.id.btnOnPhoneMove).setOnClickListener(this);
        findViewById(R.id.btnOnApps).setOnClickListener(this);
    }

    /**
     * Walks the running services the ActivityManager reports (Integer.MAX_VALUE asks for no cap)
     * and compares each class name with the fully qualified name of cls. It returns true at the
     * first match, and false when none matches or the list is empty.
     */
    private boolean isFloatServiceRunning(Class<?> cls) {
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Card ids open another app and button ids start a setup screen for a result; any other id
        // does nothing.
        switch (view.getId()) {
            case R.id.cvNinja:
                SocailUtils.openApp(this, "costumeninjaconstructiontoys.selfie.photo.apps");
                break;
            case R.id.cvIndianArmy:
                SocailUtils.openApp(this, "com.obbetix.indian.army.suits");
                break;
            case R.id.cvWriteName:
                SocailUtils.openApp(this, "com.obbetix.writeyourname");
                break;
            case R.id.cvTalkingImran:
                SocailUtils.openApp(this, "com.obbetix.talking.imran");
                break;
            case R.id.cvAbhinandan:
                SocailUtils.openApp(this, "abhinandan.mustache.photo.apps");
                break;
            case R.id.cvLizardOnGames:
                SocailUtils.openApp(this, "com.obbetix.lizardonapps");
                break;
            case R.id.btnOnTime:
                startActivityForResult(getScareIntent(ScareType.TIME), REQ_APP_ACTIVITY);
                break;
            case R.id.btnOnScreenTouch:
                startActivityForResult(getScareIntent(ScareType.TOUCH_SCREEN), REQ_APP_ACTIVITY);
                break;
            case R.id.btnOnCall:
                startActivityForResult(getScareIntent(ScareType.CALL), REQ_APP_ACTIVITY);
                break;
            case R.id.btnOnPhoneMove:
                startActivityForResult(getScareIntent(ScareType.PHONE_MOVE), REQ_APP_ACTIVITY);
                break;
            case R.id.btnOnApps:
                // Only the apps type goes to AppActivity first, which forwards these same extras
                // to MainActivity once apps are picked.
                startActivityForResult(getScareOnAppsIntent(ScareType.APPS), REQ_APP_ACTIVITY);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When AppActivity's own MainActivity returns RESULT_OK, AppActivity passes that result
        // on, so this screen closes too. Any other result, such as a cancel from the back key,
        // keeps it open.
        if (requestCode == REQ_APP_ACTIVITY && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. Exit runs the default handling, Not Now only
        // dismisses, and Rate opens this app's own package through SocailUtils.openApp.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle("Rate Us With 5 Stars");
        builder.setMessage("If you enjoy our app you can support our work by rating on the market.\nIt won't take more than a minute\nThanks");
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Calls the superclass handler rather than this override, so the dialog is not
                // shown again and the default back behaviour runs.
                StartActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SocailUtils.openApp(StartActivity.this, getPackageName());
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Both builders store the type under MainActivity.EXTRA_TYPE, even the one for AppActivity, so
     * the value survives when AppActivity copies its extras into its MainActivity intent.
     */
    public Intent getScareIntent(int screenType) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_TYPE, screenType);
        return intent;
    }

    public Intent getScareOnAppsIntent(int screenType) {
        Intent intent = new Intent(this, AppActivity.class);
        intent.putExtra(MainActivity.EXTRA_TYPE, screenType);
        return intent;
    }
}
