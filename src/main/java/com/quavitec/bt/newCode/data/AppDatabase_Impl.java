package com.quavitec.bt.newCode.data;

import android.arch.b.b.g;
import android.arch.b.b.i;

import com.quavitec.bt.newCode.data.cache.PlaylistDao;
import com.quavitec.bt.newCode.data.cache.PlaylistDao2;
import com.quavitec.bt.newCode.data.cache.PlaylistDaoImpl;
import com.quavitec.bt.newCode.data.cache.PlaylistEntryDao;
import com.quavitec.bt.newCode.data.cache.PlaylistSongDaoImpl;
import com.quavitec.bt.newCode.data.cache.SongDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Each DAO is created on first request and then reused for the life of this database instance.
 */
public class AppDatabase_Impl extends AppDatabase {
    private volatile PlaylistDao2 songDao;

    private volatile PlaylistDao playlistDao;

    private volatile PlaylistEntryDao playlistSongDao;

    @Override
    protected android.arch.b.a.c_2 b(android.arch.b.b.a_2 configuration) {
        final i _openCallback = new i(configuration, new i.a_2(1) {
            @Override
            public void a(android.arch.b.a.b_2 _db) {
                // Drops all three tables, so every stored song, playlist and entry is lost.
                _db.c("DROP TABLE IF EXISTS `Song`");
                _db.c("DROP TABLE IF EXISTS `Playlist`");
                _db.c("DROP TABLE IF EXISTS `PlaylistSong`");
            }

            @Override
            public void b(android.arch.b.a.b_2 _db) {
                // Song._ID has no AUTOINCREMENT, unlike the other two tables; toEntity fills it
                // from an entry's songId.
                _db.c("CREATE TABLE IF NOT EXISTS `Song` (`_ID` INTEGER NOT NULL, `name` TEXT NOT NULL, `duration` INTEGER NOT NULL, `path` TEXT NOT NULL, PRIMARY KEY(`_ID`))");
                _db.c("CREATE TABLE IF NOT EXISTS `Playlist` (`_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `isSynced` INTEGER NOT NULL, `modifiedOn` INTEGER NOT NULL)");
                // Unique index, so inserting a second playlist with an existing name violates the
                // constraint.
                _db.c("CREATE UNIQUE INDEX `index_Playlist_name` ON `Playlist` (`name`)");
                // Deleting a Song or a Playlist removes its PlaylistSong rows, but only on
                // connections where foreign keys are switched on.
                _db.c("CREATE TABLE IF NOT EXISTS `PlaylistSong` (`_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `songId` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `displayName` TEXT NOT NULL, `autoPlay` INTEGER NOT NULL, `delay` INTEGER NOT NULL, `volume` INTEGER NOT NULL, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, FOREIGN KEY(`songId`) REFERENCES `Song`(`_ID`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`playlistId`) REFERENCES `Playlist`(`_ID`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.c("CREATE  INDEX `index_PlaylistSong_songId` ON `PlaylistSong` (`songId`)");
                _db.c("CREATE  INDEX `index_PlaylistSong_playlistId` ON `PlaylistSong` (`playlistId`)");
                _db.c("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This literal is the same string passed with the callback further down; change
                // both together.
                _db.c("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"ba1a02b275efdf7a6e98fa51c7d62d40\")");
            }

            @Override
            public void c(android.arch.b.a.b_2 _db) {
                AppDatabase_Impl.this.a = _db;
                _db.c("PRAGMA foreign_keys = ON");
                AppDatabase_Impl.this.a(_db);
                // A null list is allowed, and the loop is then skipped.
                if (AppDatabase_Impl.this.b != null) {
                    int _size = AppDatabase_Impl.this.b.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((g.b_2) AppDatabase_Impl.this.b.get(_i)).b(_db);
                    }
                }
            }

            @Override
            protected void d(android.arch.b.a.b_2 _db) {
                if (AppDatabase_Impl.this.b != null) {
                    int _size = AppDatabase_Impl.this.b.size();
                    for (int _i = 0; _i < _size; _i++) {
                        ((g.b_2) AppDatabase_Impl.this.b.get(_i)).a(_db);
                    }
                }
            }

            // Checks that the tables found on disk match the expected schema
            @Override
            protected void e(android.arch.b.a.b_2 _db) {
                // Every column, foreign key and index below must mirror the CREATE statements
                // above; any difference makes the equals check fail and opening throws
                // IllegalStateException.
                HashMap<String, android.arch.b.b.b.b_2.a_2> _columnsSong = new HashMap(4);
                _columnsSong.put("_ID", new android.arch.b.b.b.b_2.a_2("_ID", "INTEGER", true, 1));
                _columnsSong.put("name", new android.arch.b.b.b.b_2.a_2("name", "TEXT", true, 0));
                _columnsSong.put("duration", new android.arch.b.b.b.b_2.a_2("duration", "INTEGER", true, 0));
                _columnsSong.put("path", new android.arch.b.b.b.b_2.a_2("path", "TEXT", true, 0));
                HashSet<android.arch.b.b.b.b_2.b_3> _foreignKeysSong = new HashSet(0);
                HashSet<android.arch.b.b.b.b_2.d_2> _indicesSong = new HashSet(0);
                android.arch.b.b.b.b_2 _infoSong = new android.arch.b.b.b.b_2("Song", _columnsSong, _foreignKeysSong, _indicesSong);
                android.arch.b.b.b.b_2 _existingSong = android.arch.b.b.b.b_2.a(_db, "Song");
                // The message carries both the expected and the found description, to show which
                // part differs.
                if (!_infoSong.equals(_existingSong)) {
                    throw new IllegalStateException("Migration didn't properly handle Song(com.quavitec.bt.newCode.data.source.entities.Song).\n Expected:\n" + _infoSong + "\n" + " Found:\n" + _existingSong);
                }
                HashMap<String, android.arch.b.b.b.b_2.a_2> _columnsPlaylist = new HashMap(4);
                _columnsPlaylist.put("_ID", new android.arch.b.b.b.b_2.a_2("_ID", "INTEGER", true, 1));
                _columnsPlaylist.put("name", new android.arch.b.b.b.b_2.a_2("name", "TEXT", true, 0));
                _columnsPlaylist.put("isSynced", new android.arch.b.b.b.b_2.a_2("isSynced", "INTEGER", true, 0));
                _columnsPlaylist.put("modifiedOn", new android.arch.b.b.b.b_2.a_2("modifiedOn", "INTEGER", true, 0));
                HashSet<android.arch.b.b.b.b_2.b_3> _foreignKeysPlaylist = new HashSet(0);
                HashSet<android.arch.b.b.b.b_2.d_2> _indicesPlaylist = new HashSet(1);
                _indicesPlaylist.add(new android.arch.b.b.b.b_2.d_2("index_Playlist_name", true, Arrays.asList(new String[]{"name"})));
                android.arch.b.b.b.b_2 _infoPlaylist = new android.arch.b.b.b.b_2("Playlist", _columnsPlaylist, _foreignKeysPlaylist, _indicesPlaylist);
                android.arch.b.b.b.b_2 _existingPlaylist = android.arch.b.b.b.b_2.a(_db, "Playlist");
                if (!_infoPlaylist.equals(_existingPlaylist)) {
                    throw new IllegalStateException("Migration didn't properly handle Playlist(com.quavitec.bt.newCode.data.source.entities.Playlist).\n Expected:\n" + _infoPlaylist + "\n" + " Found:\n" + _existingPlaylist);
                }
                HashMap<String, android.arch.b.b.b.b_2.a_2> _columnsPlaylistSong = new HashMap(10);
                _columnsPlaylistSong.put("_ID", new android.arch.b.b.b.b_2.a_2("_ID", "INTEGER", true, 1));
                _columnsPlaylistSong.put("songId", new android.arch.b.b.b.b_2.a_2("songId", "INTEGER", true, 0));
                _columnsPlaylistSong.put("playlistId", new android.arch.b.b.b.b_2.a_2("playlistId", "INTEGER", true, 0));
                _columnsPlaylistSong.put("displayName", new android.arch.b.b.b.b_2.a_2("displayName", "TEXT", true, 0));
                _columnsPlaylistSong.put("autoPlay", new android.arch.b.b.b.b_2.a_2("autoPlay", "INTEGER", true, 0));
                _columnsPlaylistSong.put("delay", new android.arch.b.b.b.b_2.a_2("delay", "INTEGER", true, 0));
                _columnsPlaylistSong.put("volume", new android.arch.b.b.b.b_2.a_2("volume", "INTEGER", true, 0));
                _columnsPlaylistSong.put("start", new android.arch.b.b.b.b_2.a_2("start", "INTEGER", true, 0));
                _columnsPlaylistSong.put("end", new android.arch.b.b.b.b_2.a_2("end", "INTEGER", true, 0));
                _columnsPlaylistSong.put("sequence", new android.arch.b.b.b.b_2.a_2("sequence", "INTEGER", true, 0));
                HashSet<android.arch.b.b.b.b_2.b_3> _foreignKeysPlaylistSong = new HashSet(2);
                // "CASCADE" and "NO ACTION" mirror ON DELETE CASCADE and ON UPDATE NO ACTION in
                // the PlaylistSong DDL.
                _foreignKeysPlaylistSong.add(new android.arch.b.b.b.b_2.b_3("Song", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"songId"}), Arrays.asList(new String[]{"_ID"})));
                _foreignKeysPlaylistSong.add(new android.arch.b.b.b.b_2.b_3("Playlist", "CASCADE", "NO ACTION", Arrays.asList(new String[]{"playlistId"}), Arrays.asList(new String[]{"_ID"})));
                HashSet<android.arch.b.b.b.b_2.d_2> _indicesPlaylistSong = new HashSet(2);
                _indicesPlaylistSong.add(new android.arch.b.b.b.b_2.d_2("index_PlaylistSong_songId", false, Arrays.asList(new String[]{"songId"})));
                _indicesPlaylistSong.add(new android.arch.b.b.b.b_2.d_2("index_PlaylistSong_playlistId", false, Arrays.asList(new String[]{"playlistId"})));
                android.arch.b.b.b.b_2 _infoPlaylistSong = new android.arch.b.b.b.b_2("PlaylistSong", _columnsPlaylistSong, _foreignKeysPlaylistSong, _indicesPlaylistSong);
                android.arch.b.b.b.b_2 _existingPlaylistSong = android.arch.b.b.b.b_2.a(_db, "PlaylistSong");
                if (!_infoPlaylistSong.equals(_existingPlaylistSong)) {
                    throw new IllegalStateException("Migration didn't properly handle PlaylistSong(com.quavitec.bt.newCode.data.source.entities.PlaylistSong).\n Expected:\n" + _infoPlaylistSong + "\n" + " Found:\n" + _existingPlaylistSong);
                }
            }
        }, "ba1a02b275efdf7a6e98fa51c7d62d40");
        // Name, callback and the other configuration values are taken from the configuration
        // passed in; this method adds only the open callback.
        android.arch.b.a.c_2.b_2 _sqliteConfig = android.arch.b.a.c_2.b_2.a(configuration.b).a(configuration.c).a(_openCallback).a();
        android.arch.b.a.c_2 _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected android.arch.b.b.e c() {
        // These names must match the tables created above.
        return new android.arch.b.b.e(this, "Song", "Playlist", "PlaylistSong");
    }

    @Override
    public PlaylistDao2 getSongDao() {
        // Double-checked locking: the volatile field lets the unlocked first read see only a fully
        // built DAO, and the second check under the lock keeps two threads from each building one.
        if (this.songDao != null) {
            return this.songDao;
        } else {
            synchronized (this) {
                if (this.songDao == null) {
                    this.songDao = new SongDao(this);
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
    public PlaylistEntryDao getPlaylistSongDao() {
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
