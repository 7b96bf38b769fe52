package com.quavitec.bluetooth;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public class SongStore {
    private SongDbHelper mDBHelper;

    public SongStore(Context c) {
        // The file name and version 1 must match what SongDbHelper expects.
        this.mDBHelper = new SongDbHelper(c, "songs.db", null, 1);
    }

    /**
     * Each call opens and closes the database. A failed insert is dropped without notice.
     */
    public void saveSong(String audioName, String audioVolume, String audioPlaylist) {
        SQLiteDatabase dB = mDBHelper.getWritableDatabase();
        try {
            ContentValues newSongs = new ContentValues();
            newSongs.put("name", audioName);
            newSongs.put("vol", audioVolume);
            newSongs.put("playlist", audioPlaylist);
            dB.insertOrThrow("songs_table", null, newSongs);
        } catch (SQLiteException sqle) {
        } finally {
            if (dB.isOpen()) {
                dB.close();
            }
        }
    }
}
