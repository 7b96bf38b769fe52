package com.quavitec.bt.newCode.data;

import android.arch.persistence.room.RoomDatabase;

import com.quavitec.bt.newCode.data.cache.PlaylistDao;
import com.quavitec.bt.newCode.data.cache.SongDao;
import com.quavitec.bt.newCode.data.cache.PlaylistSongDao;

/**
 * AppDatabase_Impl backs each getter with the DAO's Impl class, built on first request.
 */
public abstract class AppDatabase extends RoomDatabase {

    public abstract SongDao getSongDao();

    public abstract PlaylistDao getPlaylistDao();

    public abstract PlaylistSongDao getPlaylistSongDao();

}
