/*
 * Sets up device state for the scare-on-apps tests: it clears the database and preference
 * singletons and registers fake installed apps, each with one launcher activity.
 */
package com.obbetix.horror.in.phone.scareonapps;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.obbetix.horror.in.phone.scareonapps.applock.AppPrefs;
import com.obbetix.horror.in.phone.scareonapps.database.DatabaseHandler;

import org.robolectric.RuntimeEnvironment;

/** Device state for the scare-on-apps tests: installed launcher apps, and fresh singletons. */
final class Device {

    /**
     * Clears the static db field by reflection, and the prefs reference directly, so the next
     * getInstance builds fresh objects for this test's application. Without this, apps stored by
     * an earlier test would leak in.
     */
    static void resetSingletons() throws Exception {
        java.lang.reflect.Field db = DatabaseHandler.class.getDeclaredField("db");
        db.setAccessible(true);
        db.set(null, null);
        AppPrefs.mPrefs = null;
    }

    /**
     * Installs the package and adds a matching launcher resolve entry, so a query for
     * MAIN/LAUNCHER activities finds it. The label is set on both the application and the
     * activity, and the flags carry the system and game bits the screen sorts and labels by.
     */
    static void install(String packageName, String label, int flags) {
        ApplicationInfo application = new ApplicationInfo();
        application.packageName = packageName;
        application.flags = flags;
        application.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = application;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".Main";
        activity.applicationInfo = application;
        activity.nonLocalizedLabel = label;
        info.activities = new ActivityInfo[]{activity};
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = activity;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), resolve);
    }
}
