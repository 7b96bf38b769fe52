/*
 * Implements the abstract database for a schema of three tables, Song, Playlist and PlaylistSong,
 * on version 1. The open helper's delegate creates, drops and validates those tables. Its onOpen
 * runs on every open to switch on foreign-key enforcement and start change tracking before any
 * registered callbacks. The invalidation tracker watches the same three tables. The DAO getters
 * lazily build one DAO per database. clearAllTables empties every table inside a single
 * transaction, off the main thread.
 */
package com.quavitec.bt.newCode.data;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import com.quavitec.bt.newCode.data.cache.PlaylistDao;
import com.quavitec.bt.newCode.data.cache.PlaylistDaoImpl;
import com.quavitec.bt.newCode.data.cache.PlaylistSongDao;
import com.quavitec.bt.newCode.data.cache.PlaylistSongDaoImpl;
import com.quavitec.bt.newCode.data.cache.SongDao;
import com.quavitec.bt.newCode.data.cache.SongDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
    /**
     * These fields are volatile so the unsynchronized first read in each getter sees a fully built
     * DAO that another thread published.
     */
    private volatile SongDao songDao;

    private volatile PlaylistDao playlistDao;

    private volatile PlaylistSongDao playlistSongDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate's version 1 and the identity string passed after it must match what
        // createAllTables writes into room_master_table. RoomOpenHelper compares them on open to
        // tell whether the file on disk has the expected schema.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // All three tables are dropped unconditionally with IF EXISTS, so this also works
                // on a partially created database.
                _db.execSQL("DROP TABLE IF EXISTS `Song`");
                _db.execSQL("DROP TABLE IF EXISTS `Playlist`");
                _db.execSQL("DROP TABLE IF EXISTS `PlaylistSong`");
            }

            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Song` (`_ID` INTEGER NOT NULL, `name` TEXT NOT NULL, `duration` INTEGER NOT NULL, `path` TEXT NOT NULL, PRIMARY KEY(`_ID`))");
                // AUTOINCREMENT means Playlist ids are never reused after deletion.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Playlist` (`_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `isSynced` INTEGER NOT NULL, `modifiedOn` INTEGER NOT NULL)");
                // The unique index rejects a second playlist with the same name at insert time.
                _db.execSQL("CREATE UNIQUE INDEX `index_Playlist_name` ON `Playlist` (`name`)");
                // Both foreign keys cascade on delete. Removing a Song or a Playlist also removes
                // every PlaylistSong row pointing at it, but only once onOpen has enabled foreign
                // keys.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `PlaylistSong` (`_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `songId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `displayName` TEXT NOT NULL, `autoPlay` INTEGER NOT NULL, `delay` INTEGER NOT NULL, `volume` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, FOREIGN KEY(`songId`) REFERENCES `Song`(`_ID`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`playlistId`) REFERENCES `Playlist`(`_ID`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.execSQL("CREATE  INDEX `index_PlaylistSong_songId` ON `PlaylistSong` (`songId`)");
                _db.execSQL("CREATE  INDEX `index_PlaylistSong_playlistId` ON `PlaylistSong` (`playlistId`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The fixed row id 42 with INSERT OR REPLACE keeps exactly one identity row,
                // however often this runs.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ba1a02b275efdf7a6e98fa51c7d62d40\")");
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is stored first so code reached from the tracker or callbacks can use
                // the open database.
                AppDatabase_Impl.this.mDatabase = _db;
                _db.execSQL("PRAGMA foreign_keys = ON");
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Runs only when the file is first created, after the tables exist. Callbacks fire
                // in registration order.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Checks that the tables found on disk match the expected schema
            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsSong = new HashMap(4);
                // The last argument is the column's position in the primary key: 1 for _ID, 0 for
                // columns outside it.
                _columnsSong.put("_ID", new TableInfo.Column("_ID", "INTEGER", true, 1));
                _columnsSong.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                _columnsSong.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
                _columnsSong.put("path", new TableInfo.Column("path", "TEXT", true, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysSong = new HashSet(0);
                HashSet<TableInfo.Index> _indicesSong = new HashSet(0);
                TableInfo _infoSong = new TableInfo("Song", _columnsSong, _foreignKeysSong, _indicesSong);
                TableInfo _existingSong = TableInfo.read(_db, "Song");
                // Any difference in columns, types, nullability, foreign keys or indices fails the
                // open. Both the expected and the found layouts go into the message.
                if (!_infoSong.equals(_existingSong)) {
                    throw new IllegalStateException("Migration didn't properly handle Song(com.quavitec.bt.newCode.data.source.entities.Song).\n Expected:\n" + _infoSong + "\n" + " Found:\n" + _existingSong);
                }
                HashMap<String, TableInfo.Column> _columnsPlaylist = new HashMap(4);
                _columnsPlaylist.put("_ID", new TableInfo.Column("_ID", "INTEGER", true, 1));
                _columnsPlaylist.put("name", new TableInfo.Column("name", "TEXT", true, 0));
                _columnsPlaylist.put("isSynced", new TableInfo.Column("isSynced", "INTEGER", true, 0));
                _columnsPlaylist.put("modifiedOn", new TableInfo.Column("modifiedOn", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysPlaylist = new HashSet(0);
                HashSet<TableInfo.Index> _indicesPlaylist = new HashSet(1);
                _indicesPlaylist.add(new TableInfo.Index("index_Playlist_name", true, Arrays.asList(new String[]{"name"})));
                TableInfo _infoPlaylist = new TableInfo("Playlist", _columnsPlaylist, _foreignKeysPlaylist, _indicesPlaylist);
                TableInfo _existingPlaylist = TableInfo.read(_db, "Playlist");
                if (!_infoPlaylist.equals(_existingPlaylist)) {
                    throw new IllegalStateException("Migration didn't properly handle Playlist(com.quavitec.bt.newCode.data.source.entities.Playlist).\n Expected:\n" + _infoPlaylist + "\n" + " Found:\n" + _existingPlaylist);
                }
                HashMap<String, TableInfo.Column> _columnsPlaylistSong = new HashMap(10);
                _columnsPlaylistSong.put("_ID", new TableInfo.Column("_ID", "INTEGER", true, 1));
                _columnsPlaylistSong.put("songId", new TableInfo.Column("songId", "INTEGER", true, 0));
                _columnsPlaylistSong.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 0));
                _columnsPlaylistSong.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0));
                _columnsPlaylistSong.put("autoPlay", new TableInfo.Column("autoPlay", "INTEGER", true, 0));
                _columnsPlaylistSong.put("delay", new TableInfo.Column("delay", "INTEGER", true, 0));
                _columnsPlaylistSong.put("volume", new TableInfo.Column("volume", "INTEGER", true, 0));
                _columnsPlaylistSong.put("start", new TableInfo.Column("start", "INTEGER", true, 0));
                _columnsPlaylistSong.put("end", new TableInfo.Column("end", "INTEGER", true, 0));
                _columnsPlaylistSong.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistSong = new HashSet(2);
                // The argument order is target table, on-delete action, then on-update action.
                // This must mirror the CASCADE and NO ACTION clauses in the CREATE statement, or
                // validation fails.
                _foreignKeysPlaylistSong.add(new TableInfo.ForeignKey("Song", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"songId"}), Arrays.asList(new String[]{"_ID"})));
                _foreignKeysPlaylistSong.add(new TableInfo.ForeignKey("Playlist", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"playlistId"}), Arrays.asList(new String[]{"_ID"})));
                HashSet<TableInfo.Index> _indicesPlaylistSong = new HashSet(2);
                _indicesPlaylistSong.add(new TableInfo.Index("index_PlaylistSong_songId", false, Arrays.asList(new String[]{"songId"})));
                _indicesPlaylistSong.add(new TableInfo.Index("index_PlaylistSong_playlistId", false, Arrays.asList(new String[]{"playlistId"})));
                TableInfo _infoPlaylistSong = new TableInfo("PlaylistSong", _columnsPlaylistSong, _foreignKeysPlaylistSong, _indicesPlaylistSong);
                TableInfo _existingPlaylistSong = TableInfo.read(_db, "PlaylistSong");
                if (!_infoPlaylistSong.equals(_existingPlaylistSong)) {
                    throw new IllegalStateException("Migration didn't properly handle PlaylistSong(com.quavitec.bt.newCode.data.source.entities.PlaylistSong).\n Expected:\n" + _infoPlaylistSong + "\n" + " Found:\n" + _existingPlaylistSong);
                }
            }
        }, "ba1a02b275efdf7a6e98fa51c7d62d40");
        // The database file name and the open-helper factory both come from the configuration
        // passed in by the builder.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Queries observing any of these table names are notified when writes touch them.
        return new InvalidationTracker(this, "Song", "Playlist", "PlaylistSong");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, because the deletes block on disk I/O.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Child rows go first, so the parent deletes have nothing left to cascade into. All
            // three deletes commit together or not at all.
            _db.execSQL("DELETE FROM `PlaylistSong`");
            _db.execSQL("DELETE FROM `Song`");
            _db.execSQL("DELETE FROM `Playlist`");
            super.setTransactionSuccessful();
        } finally {
            // If setTransactionSuccessful was not reached because a delete threw, ending here
            // rolls back every delete.
            super.endTransaction();
        }
    }

    @Override
    public SongDao getSongDao() {
        if (this.songDao != null) {
            return this.songDao;
        } else {
            // Double-checked locking on this object: the second null check inside the lock stops
            // two racing threads from each building a DAO.
            synchronized (this) {
                if (this.songDao == null) {
                    this.songDao = new SongDaoImpl(this);
                }
                return this.songDao;
            }
        }
    }

    @Override
    public PlaylistDao getPlaylistDao() {
        if (this.playlistDao != null) {
            return this.playlistDao;
        } else {
            synchronized (this) {
                if (this.playlistDao == null) {
                    this.playlistDao = new PlaylistDaoImpl(this);
                }
                return this.playlistDao;
            }
        }
    }

    @Override
    public PlaylistSongDao getPlaylistSongDao() {
        if (this.playlistSongDao != null) {
            return this.playlistSongDao;
        } else {
            synchronized (this) {
                if (this.playlistSongDao == null) {
                    this.playlistSongDao = new PlaylistSongDaoImpl(this);
                }
                return this.playlistSongDao;
            }
        }
    }
}
