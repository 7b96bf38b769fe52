package com.quavitec.bt.newCode.data;

import android.arch.persistence.room.RoomDatabase;

import com.quavitec.bt.newCode.data.cache.PlaylistDao;
import com.quavitec.bt.newCode.data.cache.PlaylistDao2;
import com.quavitec.bt.newCode.data.cache.PlaylistEntryDao;

/**
 * The implementation backs getSongDao with a SongDao even though the declared return type is
 * PlaylistDao2.
 */
public abstract class AppDatabase extends RoomDatabase {

    public abstract PlaylistDao2 getSongDao();

    public abstract PlaylistDao getPlaylistDao();

    public abstract PlaylistEntryDao getPlaylistSongDao();

}
