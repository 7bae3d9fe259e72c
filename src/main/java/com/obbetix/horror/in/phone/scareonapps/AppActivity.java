/*
 * Lets the user pick which launcher apps should trigger the scare, then moves on to scare setup.
 * AppTask scans launcher activities off the main thread into the shared items list, checking each
 * row whose package DatabaseHandler already stores, and both the ListView adapter and onItemClick
 * index that same list. Each tick or untick writes the database and sends a refresh broadcast.
 * Next requires usage access on Lollipop and later, may show an interstitial, and then opens
 * MainActivity with this screen's extras, passing an OK result back to the caller.
 */
package com.obbetix.horror.in.phone.scareonapps;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obbetix.horror.in.phone.InterstitialAdActivity;
import com.obbetix.horror.in.phone.MainActivity;
import com.obbetix.horror.in.phone.R;
import com.obbetix.horror.in.phone.scareonapps.applock.AppAdapter;
import com.obbetix.horror.in.phone.scareonapps.applock.AppPrefs;
import com.obbetix.horror.in.phone.scareonapps.database.DatabaseHandler;
import com.obbetix.horror.in.phone.scareonapps.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppActivity extends InterstitialAdActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final int ACTION_REQUEST_SET_PASSWORD = 1;
    public static final int ACTION_REQUEST_LOGIN = 2;
    /**
     * Request code for the MainActivity launch from Next, the only code onActivityResult checks.
     */
    public static final int REQ_SETTINGS = 3;
    AppAdapter adapter;
    AppTask appTask;
    DatabaseHandler dbHandler;
    List<AppGetterSetters> items = new ArrayList<>();
    List<String> recommendedPackages = new ArrayList<>();
    List<String> addedPackages = new ArrayList<>();
    /**
     * Packages stored in the database when this screen was created; used only to set the initial
     * check marks.
     */
    List<String> lockedPackages = new ArrayList<>();
    ListView lvApps;
    AppPrefs mPrefs;
    /**
     * True until getAllApps has finished one scan, after which the stored preference reads false
     * on every later start.
     */
    private boolean mFirstInstalled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);
        final AdView mAdView = findViewById(R.id.adView);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mAdView.setVisibility(View.VISIBLE);
            }
        });
        mAdView.loadAd(new AdRequest.Builder().build());
        mPrefs = AppPrefs.getInstance(this);
        mFirstInstalled = mPrefs.getBoolean(AppPrefs.KEY_FIRST_INSTALL, AppPrefs.Defaults.DEFAULT_FIRST_INSTALL);
        findViewById(R.id.btNext).setOnClickListener(this);
        dbHandler = DatabaseHandler.getInstance(this);
        // Filled before AppTask is started below, so the scan sees the stored selection.
        lockedPackages.addAll(dbHandler.getAllApps());
        if (mFirstInstalled) {
            findViewById(R.id.rlInstructions).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    findViewById(R.id.rlInstructions).setVisibility(View.GONE);
                }
            });
        }
        // labels and packages listed first; addedPackages are selected on first run
        recommendedPackages.add("Gallery");
        recommendedPackages.add("Internet");
        recommendedPackages.add("Photos");
        recommendedPackages.add("Play Store");
        recommendedPackages.add("YouTube");
        recommendedPackages.add("YouTube for Google TV");
        recommendedPackages.add("Facebook");
        recommendedPackages.add("Camera");
        recommendedPackages.add("com.sec.android.gallery3d");
        recommendedPackages.add("com.sec.android.sbrowser");
        recommendedPackages.add("com.facebook.katana");
        recommendedPackages.add("com.instagram.android");
        recommendedPackages.add("com.whatsapp");
        recommendedPackages.add("com.google.android.youtube");
        addedPackages.add("com.facebook.katana");
        addedPackages.add("com.instagram.android");
        addedPackages.add("com.whatsapp");
        addedPackages.add("com.google.android.youtube");
        recommendedPackages.add("com.android.vending");
        recommendedPackages.add("com.android.gallery");
        recommendedPackages.add("com.google.android.youtube.googletv");
        appTask = new AppTask();
        // lvApps is looked up before execute, because onPostExecute sets the adapter on it.
        lvApps = findViewById(R.id.lvApps);
        appTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing RESULT_OK upward lets StartActivity close as well once setup is done.
        if (requestCode == REQ_SETTINGS && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    public List<AppGetterSetters> getAllApps() {
        AppGetterSetters gsCache;
        PackageManager packageManager = getPackageManager();
        // ACTION_MAIN with CATEGORY_LAUNCHER yields one entry per launcher activity, not per
        // package, and sorting by display label gives the base order.
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> appList = packageManager.queryIntentActivities(i, 0);
        Collections.sort(appList, new ResolveInfo.DisplayNameComparator(packageManager));
        int count = 0;
        for (int index = 0; index < appList.size(); index++) {
            ResolveInfo info = appList.get(index);
            ActivityInfo activityInfo = info.activityInfo;
            gsCache = new AppGetterSetters();
            // FLAG_SYSTEM is bit value 1, so the masked result equals 1 exactly when the app is a
            // system one.
            if ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                gsCache.setAppType("System App");
            } else {
                gsCache.setAppType("Installed App");
            }
            String title = activityInfo.loadLabel(getPackageManager()).toString();
            String packageName = activityInfo.packageName;
            gsCache.setAppName(title);
            gsCache.setChecked(lockedPackages.contains(packageName));
            gsCache.setActivityInfo(activityInfo);
            gsCache.setPackageName(packageName);
            // The database write happens during the scan, so the row of a package stored here is
            // checked too; other rows take the earlier lockedPackages snapshot.
            if (mFirstInstalled && addedPackages.contains(packageName)) {
                dbHandler.addApp(gsCache);
                gsCache.setChecked(true);
            }
            // A row is recommended when its package or label is in the list, or the package is
            // flagged as a game. Recommended rows are pushed to index 0, so they end in reverse
            // label order (sorted A, B becomes B, A), and count tracks them; other rows keep
            // sorted order after them.
            if (recommendedPackages.contains(packageName) || recommendedPackages.contains(title) || isGame(packageName)) {
                items.add(0, gsCache);
                count = count + 1;
            } else {
                items.add(gsCache);
            }
        }
        // Cleared after the loop, so the default selection is written to the database in one scan
        // only.
        if (mFirstInstalled) {
            mPrefs.saveBoolean(AppPrefs.KEY_FIRST_INSTALL, false);
        }
        gsCache = new AppGetterSetters();
        gsCache.setAppName("Recommended");
        gsCache.setHeader(true);
        AppGetterSetters appsHeader = new AppGetterSetters();
        appsHeader.setAppName("Apps");
        appsHeader.setHeader(true);
        // With count 3 the recommended rows sit at 0 to 2; inserting Recommended at 0 shifts them
        // to 1 to 3, and Apps goes in at count + 1 = 4, just before the first ordinary app.
        items.add(0, gsCache);
        items.add(count + 1, appsHeader);
        // Returns the field itself; onPostExecute builds the adapter from items, not from this
        // return value.
        return items;
    }


    private boolean isGame(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            // Reads FLAG_IS_GAME from the package's ApplicationInfo; a package that cannot be
            // found logs the exception and counts as not a game.
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            return (applicationInfo.flags & ApplicationInfo.FLAG_IS_GAME) == ApplicationInfo.FLAG_IS_GAME;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only a task that is still running, and dismisses its progress dialog, which
        // onPostExecute then never reaches. A task that has already finished is left as it is.
        if (appTask != null && appTask.getStatus() == AsyncTask.Status.RUNNING) {
            appTask.pd.dismiss();
            appTask.cancel(true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.btNext) {
            return;
        }
        // Usage access is checked before any ad, so without it Next only shows the explanation
        // dialog.
        if (needsUsageStatsPermission()) {
            showUsageAccessDialog();
        } else if (!showInterstitialAd(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Intent i = new Intent(AppActivity.this, MainActivity.class);
                i.putExtras(getIntent().getExtras());
                startActivityForResult(i, REQ_SETTINGS);
            }
        })) {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtras(getIntent().getExtras());
            startActivityForResult(i, REQ_SETTINGS);
        }
    }

    private boolean needsUsageStatsPermission() {
        // Below Lollipop there is nothing to check, so this is false and Next goes straight on.
        return postLollipop() && !hasUsageStatsPermission(this);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void requestUsageStatsPermission() {
        // Re-checks, then opens the system usage access settings; not started for a result, so the
        // user comes back and taps Next to check again.
        if (!hasUsageStatsPermission(this)) {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }
    }

    private boolean postLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED for this app's uid and package counts; default, ignored and errored
        // modes all read as not granted.
        int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    private void showUsageAccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You Need To Enable Usage Access To Access This Feature.\n\nHow?\n" +
                getString(R.string.app_name) +
                "->Allow usage access");
        ImageView imView = new ImageView(this);
        imView.setImageResource(R.drawable.tutorial_usuage_access);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                requestUsageStatsPermission();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // The tutorial image is set after create and before show, so it appears as the dialog's
        // custom view under the message.
        dialog.setView(imView);
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes items directly, which matches the rows because the adapter was
        // built on that same list, headers included.
        AppGetterSetters model = items.get(position);
        if (model.isChecked()) {
            dbHandler.deleteSelectedApp(model.getPackageName());
        } else {
            dbHandler.addApp(model);
        }
        // Flipped after the database write, so the check above picks delete or add from the old
        // state.
        model.setChecked(!model.isChecked());
        adapter.notifyDataSetChanged();
        // Sent after every change, with the ScareOnAppService refresh action.
        sendBroadcast(new Intent(ScareOnAppService.ACTION_REFRESH_PACKAGES));
    }

    public class AppTask extends AsyncTask<Void, Void, List<AppGetterSetters>> {

        /**
         * Built in the constructor on the main thread, shown in onPreExecute, and dismissed in
         * onPostExecute or by onDestroy when the task is cancelled.
         */
        Dialog pd;

        public AppTask() {
            pd = DialogUtils.getProgressDialog(AppActivity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected List<AppGetterSetters> doInBackground(Void... voids) {
            // Runs off the main thread, including the database and preference writes inside
            // getAllApps.
            return getAllApps();
        }

        @Override
        protected void onPostExecute(List<AppGetterSetters> apps) {
            super.onPostExecute(apps);
            pd.dismiss();
            adapter = new AppAdapter(AppActivity.this, R.layout.app_item_row, items);
            lvApps.setAdapter(adapter);
            lvApps.setOnItemClickListener(AppActivity.this);
        }
    }

}
