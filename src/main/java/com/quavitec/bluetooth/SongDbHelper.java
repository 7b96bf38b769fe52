/*
 * Creates the songs_table schema in an SQLite database whose name, factory and version the caller
 * supplies.
 */
package com.quavitec.bluetooth;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class SongDbHelper extends SQLiteOpenHelper {

    private static String TABLE_NAME = "songs_table";

    public SongDbHelper(Context context, String name,
                        SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is INTEGER PRIMARY KEY, so SQLite assigns it when an insert leaves it out; name, vol
        // and playlist are plain text.
        String SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME + " (" +
                "_id INTEGER PRIMARY KEY , " +
                "name TEXT , " +
                "vol TEXT," +
                "playlist TEXT);";
        try {
            db.execSQL(SQL_CREATE_ENTRIES);
        } catch (SQLiteException ignored) {
            ignored.getCause();
        }

    }

    /**
     * The upgrade hook is empty, so raising the version leaves the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
