/*
 * Wraps one private SharedPreferences file named after the class behind a lazily created single
 * instance, with typed save and get pairs. Every save goes through one shared Editor and commits
 * at once. Every get returns the caller's default when the key is absent. The KEY_ constants and
 * Defaults give callers key names and fallback values.
 */
package com.obbetix.horror.in.phone.scareonapps.applock;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    public static final String KEY_FIRST_INSTALL = "first_install";
    public static final String KEY_LOCK_TIME_OUT = "lock_time_out";
    public static final String KEY_PREVENT_UNINSTALL = "prevent_uninstall";

    public static final class Defaults {
        public static final boolean DEFAULT_PREVENT_UNINSTALL = true;

        public static final int DEFAULT_LOCK_TIME_OUT = 30;
        public static final boolean DEFAULT_FIRST_INSTALL = true;
    }

    String prefsName;
    SharedPreferences.Editor editor;
    SharedPreferences sharePrefs;

    /**
     * Set by the first getInstance call; later calls ignore their context and return this same
     * object.
     */
    public static AppPrefs mPrefs;

    private AppPrefs(Context context) {
        prefsName = AppPrefs.class.getSimpleName();
        // The file name comes from the class name, so renaming the class would point at a
        // different file and lose the stored values.
        sharePrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = sharePrefs.edit();
    }

    public static AppPrefs getInstance(Context context) {
        if (mPrefs == null)
            mPrefs = new AppPrefs(context);
        return mPrefs;
    }

    public void saveStringPrefs(String hashKey, String strDataValue) {
        editor.putString(hashKey, strDataValue);
        // commit writes synchronously and blocks the caller until the write finishes. Each save
        // method follows this same pattern.
        editor.commit();
    }

    public String getStringPrefs(String hashKey, String strDefaultValue) {
        return sharePrefs.getString(hashKey, strDefaultValue);
    }

    public void saveIntegerPrefs(String hashKey, int strDataValue) {
        editor.putInt(hashKey, strDataValue);
        editor.commit();
    }

    public int getIntegerPrefs(String hashKey, int strDefaultValue) {
        return sharePrefs.getInt(hashKey, strDefaultValue);
    }

    public void saveLongPrefs(String hashKey, long longvalue) {
        editor.putLong(hashKey, longvalue);
        editor.commit();
    }

    public long getLongPrefs(String hashKey, long longDefaultvalue) {
        return sharePrefs.getLong(hashKey, longDefaultvalue);
    }


    public void saveBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharePrefs.getBoolean(key, defaultValue);
    }
}
