/*
 * Keeps the set of ignored package names in SQLite. The primary key lets each name appear at most
 * once, add skips a name that is already stored, and remove deletes by exact name. loadIgnoredApps
 * returns a new list that belongs to the caller.
 */
package com.bralarix.fastcharging.ignore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The ignore list, one row per package in an SQLite table. Each call opens the database and
 * closes it again, so callers hold no open database.
 */
public class IgnoredAppStore extends SQLiteOpenHelper {
    private static final String TABLE = "ignored_apps";
    private static final String COLUMN_PACKAGE = "package_name";

    public IgnoredAppStore(Context context) {
        // Database file and schema version 1; onCreate runs only when the file does not yet exist.
        super(context, "ignored_apps.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_PACKAGE + " TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<IgnoredApp> loadIgnoredApps() {
        ArrayList<IgnoredApp> apps = new ArrayList<>();
        // There is no ORDER BY, so the rows come back in no set order.
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{COLUMN_PACKAGE}, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                apps.add(new IgnoredApp(cursor.getString(0)));
            }
        } finally {
            cursor.close();
            // The cursor is closed before the helper, and both sit in finally so a failed read
            // still releases the database.
            close();
        }
        return apps;
    }

    public void addIgnoredApp(String packageName) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PACKAGE, packageName);
        // An already stored name hits the primary key, and the row is skipped without an error.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        close();
    }

    public void removeIgnoredApp(String packageName) {
        // A name that is not stored deletes no rows.
        getWritableDatabase().delete(TABLE, COLUMN_PACKAGE + " = ?", new String[]{packageName});
        close();
    }
}
