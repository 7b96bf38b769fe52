/*
 * Checks that SongStore.saveSong ends up as exactly one row in songs_table of songs.db, read back
 * through SongDbHelper.
 */
package com.quavitec.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SongStoreTest {

    @Test
    public void savedSongIsReadBackFromSongsDb() {
        Context context = RuntimeEnvironment.getApplication();
        new SongStore(context).saveSong("Intro.mp3", "7", "Show");
        try (Cursor c = new SongDbHelper(context, "songs.db", null, 1).getReadableDatabase()
                .rawQuery("SELECT name, vol, playlist FROM songs_table", null)) {
            assertTrue(c.moveToNext());
            assertEquals("Intro.mp3", c.getString(0));
            assertEquals("7", c.getString(1));
            assertEquals("Show", c.getString(2));
            // Robolectric gives each test a fresh application, so one save must give exactly one
            // row.
            assertEquals(1, c.getCount());
        }
    }
}
