/*
 * Checks the stored state the scare feature reads: the package list in DatabaseHandler and the
 * key-value settings in AppPrefs. The list keeps duplicate rows and deletes all rows for a package
 * at once, and a stored time reads 0 until it is set. The shared connection is reference-counted,
 * and saved settings persist after the static mPrefs is cleared. Singletons are reset before each
 * test so no rows carry over between tests.
 */
package com.obbetix.horror.in.phone.scareonapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.obbetix.horror.in.phone.scareonapps.applock.AppPrefs;
import com.obbetix.horror.in.phone.scareonapps.database.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StoredStateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private DatabaseHandler db;

    @Before
    public void freshSingletons() throws Exception {
        Device.resetSingletons();
        db = DatabaseHandler.getInstance(app);
    }

    private void add(String packageName) {
        AppGetterSetters row = new AppGetterSetters();
        row.setPackageName(packageName);
        db.addApp(row);
    }

    @Test
    public void appsAreStoredTwiceWhenAddedTwiceAndDeletedTogether() {
        add("com.whatsapp");
        add("com.example.notes");
        add("com.whatsapp");
        // Rows come back in insertion order, duplicates included.
        assertEquals(Arrays.asList("com.whatsapp", "com.example.notes", "com.whatsapp"), db.getAllApps());
        assertTrue(db.isAppExist("com.whatsapp"));
        // The return value is the number of rows removed: 2 for both duplicates, then 0 once none
        // are left.
        assertEquals(2, db.deleteSelectedApp("com.whatsapp"));
        assertEquals(0, db.deleteSelectedApp("com.whatsapp"));
        assertFalse(db.isAppExist("com.whatsapp"));
        assertEquals(Collections.singletonList("com.example.notes"), db.getAllApps());
    }

    @Test
    public void appTimeIsZeroWhenAbsentOrUnsetAndReadsBackOnceUpdated() {
        // A package with no row reads as 0, and so does a row whose time was never set.
        assertEquals(0, db.getAppTime("com.whatsapp"));
        add("com.whatsapp");
        assertEquals(0, db.getAppTime("com.whatsapp"));
        db.updateTime("com.whatsapp", 1234567L);
        // Updating a package that has no row leaves its time reading 0.
        db.updateTime("com.absent", 99L);
        assertEquals(1234567L, db.getAppTime("com.whatsapp"));
        assertEquals(0, db.getAppTime("com.absent"));
    }

    @Test
    public void databaseClosesOnlyWhenTheLastOpenIsReleased() {
        // Opens are counted on one shared connection. After two opens, closeDb leaves 1 open, and
        // getAllApps opens and releases its own, so the count is still 1. Only closeDatabase then
        // closes the connection.
        SQLiteDatabase first = db.openDatabase();
        SQLiteDatabase second = db.openDatabase();
        assertTrue(first == second);
        db.closeDb(second);
        assertTrue(first.isOpen());
        db.getAllApps();
        assertTrue(first.isOpen());
        db.closeDatabase();
        assertFalse(first.isOpen());
    }

    @Test
    public void prefsReadBackSavedValuesAndDefaultsWhenUnset() {
        AppPrefs prefs = AppPrefs.getInstance(app);
        assertEquals("none", prefs.getStringPrefs("name", "none"));
        // Each getter returns the given default while its key is unset.
        assertEquals(AppPrefs.Defaults.DEFAULT_LOCK_TIME_OUT, prefs.getIntegerPrefs(AppPrefs.KEY_LOCK_TIME_OUT, AppPrefs.Defaults.DEFAULT_LOCK_TIME_OUT));
        assertEquals(-1L, prefs.getLongPrefs("when", -1L));
        assertTrue(prefs.getBoolean(AppPrefs.KEY_FIRST_INSTALL, AppPrefs.Defaults.DEFAULT_FIRST_INSTALL));
        prefs.saveStringPrefs("name", "whatsapp");
        prefs.saveIntegerPrefs(AppPrefs.KEY_LOCK_TIME_OUT, 45);
        prefs.saveLongPrefs("when", 1L << 40);
        prefs.saveBoolean(AppPrefs.KEY_FIRST_INSTALL, false);
        // Clearing the static mPrefs before calling getInstance again checks that the saved values
        // persist beyond that reference.
        AppPrefs.mPrefs = null;
        prefs = AppPrefs.getInstance(app);
        assertEquals("whatsapp", prefs.getStringPrefs("name", "none"));
        // The defaults passed now differ from the saved values, so a match shows the saved value
        // was read.
        assertEquals(45, prefs.getIntegerPrefs(AppPrefs.KEY_LOCK_TIME_OUT, 30));
        assertEquals(1L << 40, prefs.getLongPrefs("when", -1L));
        assertFalse(prefs.getBoolean(AppPrefs.KEY_FIRST_INSTALL, true));
    }
}
