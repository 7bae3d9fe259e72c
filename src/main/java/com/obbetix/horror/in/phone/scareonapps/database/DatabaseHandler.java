/*
 * Stores package names in one SQLite table, table_apps, each with an optional unlock time. It
 * provides add, time update, existence check, time lookup, list and delete. One instance is shared
 * through getInstance. Each operation brackets its work between openDatabase and closeDb, which
 * count open uses so the single SQLiteDatabase is opened on first use and closed when the count
 * returns to zero. ScareOnAppService reads the package list through getAllApps.
 */
package com.obbetix.horror.in.phone.scareonapps.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.obbetix.horror.in.phone.scareonapps.AppGetterSetters;

import java.util.ArrayList;
import java.util.List;

/**
 * Manage Data Base Handling
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Shared instance created on the first getInstance call and kept for the life of the process.
     */
    private static DatabaseHandler db;

    //DB Version
    private static final int DATABASE_VERSION = 1;

    //DB name
    private static final String DATBASE_NAME = "db_AppLock";

    /**
     * Shared handle, valid only while mOpenCounter is above zero.
     */
    private SQLiteDatabase mDatabase;

    //Tables
    private static final String TABLE_APPS = "table_apps";

    //Table Attribute

    private static final String KEY_ID = "id";
    private static final String KEY_UNLOCK_TIME = "unlock_time";
    private static final String KEY_APP_PACKAGE = "app_package";

    Context mContext;


    public synchronized static DatabaseHandler getInstance(Context context) {
        if (db == null)
            db = new DatabaseHandler(context);
        return db;
    }


    private DatabaseHandler(Context context) {
        // Raising DATABASE_VERSION makes onUpgrade drop and recreate the table, discarding all
        // stored rows.
        super(context, DATBASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is an INTEGER PRIMARY KEY, so SQLite assigns it on insert. app_package has no unique
        // constraint, so adding the same package twice stores two rows, and getAllApps then
        // returns it twice.
        String CREATE_APP_TABLE = "CREATE TABLE " + TABLE_APPS + " (" +
                KEY_ID + " INTEGER PRIMARY KEY, " + KEY_UNLOCK_TIME + " INTEGER , "
                + KEY_APP_PACKAGE + " TEXT "
                + " )";
        db.execSQL(CREATE_APP_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPS);
        onCreate(db);
    }

    public void addApp(AppGetterSetters appGetterSetters) {

        SQLiteDatabase sqLiteDatabase = openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_APP_PACKAGE, appGetterSetters.getPackageName());
        // insert returns the new row id, or -1 on failure. The value is only logged. unlock_time
        // stays NULL until updateTime sets it.
        float l = sqLiteDatabase.insert(TABLE_APPS, null, contentValues);
        Log.e("data value is", "" + l);
        closeDb(sqLiteDatabase);
    }

    public void updateTime(String APP_PACKAGE, long setApp_UnlockTime) {

        SQLiteDatabase sqLiteDatabase = openDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_UNLOCK_TIME, setApp_UnlockTime);
        // Sets the time on every row with this package and returns how many rows changed, which is
        // 0 when none match.
        int l = sqLiteDatabase.update(TABLE_APPS, contentValues, "app_package=?", new String[]{APP_PACKAGE});
        Log.e("updated value is", "" + l);
        closeDb(sqLiteDatabase);
    }

    public boolean isAppExist(String appPackage) {

        SQLiteDatabase sqLiteDatabase = openDatabase();
        Cursor appCursor = sqLiteDatabase.query(TABLE_APPS, null, "app_package=?", new String[]{appPackage}, null, null, null);
        // Stays true when at least one row matches. Both branches release the cursor and the
        // database before returning.
        boolean result = true;
        if (appCursor != null && appCursor.getCount() > 0) {
            closeCurser(appCursor);
            closeDb(sqLiteDatabase);
        } else {
            closeCurser(appCursor);
            closeDb(sqLiteDatabase);
            result = false;
        }
        return result;
    }

    public void closeCurser(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Number of openDatabase calls not yet matched by a close.
     */
    private int mOpenCounter;

    /**
     * Releases one access to the shared SQLiteDatabase and closes it when none remain
     */
    public synchronized void closeDb(SQLiteDatabase sqLiteDatabase) {
        // Must be paired with exactly one earlier openDatabase. Example: two overlapping uses
        // raise the count 0→1→2. The first close drops it to 1 and leaves the database open, and
        // the second drops it to 0 and closes it.
        mOpenCounter--;
        if (mOpenCounter == 0) {
            mDatabase.close();
        }
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        // getWritableDatabase is called only on the 0→1 step, so overlapping users share one
        // handle.
        if (mOpenCounter == 1) {
            // Opening new database
            mDatabase = this.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * Counts down in the same way as closeDb, without taking the database argument.
     */
    public synchronized void closeDatabase() {
        mOpenCounter--;
        if (mOpenCounter == 0) {
            mDatabase.close();
        }
    }


    public long getAppTime(String selectedPackage) {
        String selectQuery = "Select * From " + TABLE_APPS + " where app_package=?";
        SQLiteDatabase sqLiteDatabase = this
                .openDatabase();
        // Stays 0 when no row matches the package.
        long mTime = 0;
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, new String[]{String.valueOf(selectedPackage)});
        if (cursor.moveToFirst()) {
            mTime = cursor.getLong(cursor.getColumnIndex(KEY_UNLOCK_TIME));
        }
        closeCurser(cursor);
        closeDb(sqLiteDatabase);
        return mTime;
    }

    public List<String> getAllApps() {
        List<String> appPackages = new ArrayList<>();
        String selectQuery = "Select * From " + TABLE_APPS;
        SQLiteDatabase sqLiteDatabase = this
                .openDatabase();

        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                String app_package = cursor.getString(cursor.getColumnIndex(KEY_APP_PACKAGE));
                appPackages.add(app_package);
            } while (cursor.moveToNext());
        }
        closeCurser(cursor);
        closeDb(sqLiteDatabase);
        return appPackages;
    }

    /**
     * Removes every row for the package and returns how many were deleted, which is 0 when none
     * existed.
     */
    public int deleteSelectedApp(String selectedPackage) {
        SQLiteDatabase sqLiteDatabase = openDatabase();
        int delted = sqLiteDatabase.delete(TABLE_APPS, "app_package=?", new String[]{selectedPackage});
        Log.e("Package deleted ", String.valueOf(delted));
        closeDb(sqLiteDatabase);
        return delted;
    }

}
