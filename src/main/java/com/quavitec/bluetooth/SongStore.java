/*
 * Saves one song row, holding name, volume and playlist text, into songs.db at schema version 1,
 * opening and closing the database on each call.
 */
package com.quavitec.bluetooth;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class SongStore {
    private SongDbHelper mDBHelper;

    public SongStore(Context context) {
        this.mDBHelper = new SongDbHelper(context, "songs.db", null, 1);
    }

    public void saveSong(String audioName, String audioVolume, String audioPlaylist) {
        SQLiteDatabase dB = mDBHelper.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("name", audioName);
            values.put("vol", audioVolume);
            values.put("playlist", audioPlaylist);
            // An SQLiteException from this insert is caught and nothing is returned, so the caller
            // cannot tell whether the row was stored.
            dB.insertOrThrow("songs_table", null, values);
        } catch (SQLiteException sqle) {
        } finally {
            // Runs whether or not the insert succeeded.
            if (dB.isOpen()) {
                dB.close();
            }
        }
    }
}
