/*
 * Stores and reads playlist entries, meaning rows of PlaylistSong that tie a songId to a
 * playlistId together with per-entry fields such as displayName, autoPlay, delay, volume, start,
 * end and sequence. The constructor builds three statement adapters (insert, delete by _ID,
 * full-row update by _ID), and each write method runs its adapter inside one database transaction.
 * Most read methods share one join of PlaylistSong with Song and Playlist, ordered by sequence,
 * and turn each cursor row into a CompleteSong. The other reads return plain PlaylistSong rows or
 * lists of ids. observeSongs yields a Flowable that runs its query again after changes to the
 * joined tables, while every Single method runs its query once per subscription.
 */
package com.quavitec.bt.newCode.data.cache;

import io.reactivex.Flowable;
import io.reactivex.Single;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.database.Cursor;

import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.PlaylistSong;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements PlaylistSongDao over a single RoomDatabase passed in by the caller. The adapter
 * fields are built once in the constructor and are reused by every write call.
 */
public class PlaylistSongDaoImpl implements PlaylistSongDao {
  /**
   * Used to open transactions, to run every read query, and as the change source that observeSongs
   * watches.
   */
  private final RoomDatabase __db;

  /**
   * Each insert uses INSERT OR ABORT, so a constraint conflict throws. Because insertAll then
   * never marks its transaction successful, rows inserted earlier in the same batch are rolled
   * back too.
   */
  private final EntityInsertionAdapter<PlaylistSong> __insertionAdapterOfPlaylistSong;

  private final EntityDeletionOrUpdateAdapter<PlaylistSong> __deletionAdapterOfPlaylistSong;

  private final EntityDeletionOrUpdateAdapter<PlaylistSong> __updateAdapterOfPlaylistSong;

  /**
   * All three adapters are bound to the same database, so their statements take part in the
   * transactions that delete, updateAll and insertAll open on __db.
   */
  public PlaylistSongDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlaylistSong = new EntityInsertionAdapter<PlaylistSong>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a rowId of 0 into NULL for _ID, so an unsaved entry with rowId 0 lets
        // SQLite choose the key if _ID is an integer primary key. A nonzero rowId is written as
        // given.
        return "INSERT OR ABORT INTO `PlaylistSong`(`_ID`,`songId`,`playlistId`,`displayName`,`autoPlay`,`delay`,`volume`,`start`,`end`,`sequence`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaylistSong value) {
        // Bind positions 1 to 10 follow the column list in createQuery one for one. For example,
        // displayName is the fourth column and is bound at 4. Reordering either side without the
        // other would store values in the wrong columns.
        stmt.bindLong(1, value.getRowId());
        stmt.bindLong(2, value.getSongId());
        stmt.bindLong(3, value.getPlaylistId());
        // A null displayName must be bound with bindNull, because Android's bindString rejects a
        // null value with an exception.
        if (value.getDisplayName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDisplayName());
        }
        // The boolean is stored as integer 1 or 0. The readers below turn any nonzero value back
        // into true.
        stmt.bindLong(5, value.getAutoPlay() ? 1 : 0);
        stmt.bindLong(6, value.getDelay());
        stmt.bindLong(7, value.getVolume());
        stmt.bindLong(8, value.getStart());
        stmt.bindLong(9, value.getEnd());
        stmt.bindLong(10, value.getSequence());
      }
    };
    // Deletes match on _ID alone, so every field of the passed entity other than rowId is ignored.
    this.__deletionAdapterOfPlaylistSong = new EntityDeletionOrUpdateAdapter<PlaylistSong>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PlaylistSong` WHERE `_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaylistSong value) {
        // If no row has this rowId, the DELETE affects zero rows and raises no error.
        stmt.bindLong(1, value.getRowId());
      }
    };
    // Updates overwrite the whole row from the object, and the row is located by its current
    // rowId.
    this.__updateAdapterOfPlaylistSong = new EntityDeletionOrUpdateAdapter<PlaylistSong>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, so a field left at its default in the object overwrites the
        // stored value. _ID is set to the same value it is matched on, so it stays unchanged.
        return "UPDATE OR ABORT `PlaylistSong` SET `_ID` = ?,`songId` = ?,`playlistId` = ?,`displayName` = ?,`autoPlay` = ?,`delay` = ?,`volume` = ?,`start` = ?,`end` = ?,`sequence` = ? WHERE `_ID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaylistSong value) {
        // Positions 1 to 10 mirror the insert binding exactly, so the two bind methods have to
        // change together.
        stmt.bindLong(1, value.getRowId());
        stmt.bindLong(2, value.getSongId());
        stmt.bindLong(3, value.getPlaylistId());
        if (value.getDisplayName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDisplayName());
        }
        stmt.bindLong(5, value.getAutoPlay() ? 1 : 0);
        stmt.bindLong(6, value.getDelay());
        stmt.bindLong(7, value.getVolume());
        stmt.bindLong(8, value.getStart());
        stmt.bindLong(9, value.getEnd());
        stmt.bindLong(10, value.getSequence());
        // The eleventh parameter is the WHERE key. An entity whose rowId matches no row updates
        // nothing, and no new row is inserted.
        stmt.bindLong(11, value.getRowId());
      }
    };
  }

  // Deletes the given entry by its row id.
  @Override
  public void delete(PlaylistSong playlistSong) {
    // If handle throws, setTransactionSuccessful is skipped and endTransaction in the finally
    // block rolls the transaction back.
    __db.beginTransaction();
    try {
      __deletionAdapterOfPlaylistSong.handle(playlistSong);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates the given entries by their row ids.
  @Override
  public void updateAll(List<PlaylistSong> pSongs) {
    __db.beginTransaction();
    try {
      // handleMultiple runs one UPDATE for each element. Since all of them share this transaction,
      // a failure partway through leaves none of the list updated. An empty list runs no
      // statement.
      __updateAdapterOfPlaylistSong.handleMultiple(pSongs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Emits the entries of one playlist ordered by sequence, and emits again after any write to
   * PlaylistSong, Song or Playlist. Because of the inner joins, an entry whose song or playlist
   * row is missing is left out.
   */
  @Override
  public Flowable<List<CompleteSong>> observeSongs(long playlistId) {
    final String _sql = "Select ps._ID, ps.songId, ps.playlistId, ps.displayName, ps.autoPlay, ps.delay, ps.volume, ps.start, ps.end,  ps.sequence,  s.name as originalName, s.duration, s.path, p.name as playlistName  FROM PlaylistSong as ps  INNER JOIN Song as s ON ps.songId = s._ID INNER JOIN Playlist as p ON ps.playlistId = p._ID Where ps.playlistId = ? ORDER BY ps.sequence";
    // One argument slot is reserved and bound a single time here. Every later run of the query
    // therefore uses the same playlistId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    // These table names decide which writes trigger a new emission. A table added to the join
    // would need to be listed here as well, or changes to it would not refresh subscribers.
    return RxRoom.createFlowable(__db, new String[] {
      "PlaylistSong","Song","Playlist"
    }, new Callable<List<CompleteSong>>() {
      public List<CompleteSong> query() {
        // Runs the query again on each emission, so every emitted list is a fresh snapshot rather
        // than an update of the previous list.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Columns are looked up by name. The aliases originalName and playlistName in the SQL
          // must match these strings exactly, or getColumnIndexOrThrow throws on the first run.
          final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("_ID");
          final int _cursorIndexOfSongId = _cursor.getColumnIndexOrThrow("songId");
          final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
          final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
          final int _cursorIndexOfAutoPlay = _cursor.getColumnIndexOrThrow("autoPlay");
          final int _cursorIndexOfDelay = _cursor.getColumnIndexOrThrow("delay");
          final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
          final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
          final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
          final int _cursorIndexOfSequence = _cursor.getColumnIndexOrThrow("sequence");
          final int _cursorIndexOfOriginalName = _cursor.getColumnIndexOrThrow("originalName");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfPlaylistName = _cursor.getColumnIndexOrThrow("playlistName");
          // The list is sized to the row count. A playlist with no matching rows produces an empty
          // list rather than an error.
          final List<CompleteSong> _result = new ArrayList<CompleteSong>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CompleteSong _item;
            final long _tmpRowId;
            _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            final long _tmpSongId;
            _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
            final long _tmpPlaylistId;
            _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
            final String _tmpDisplayName;
            // Unlike the numeric fields, displayName is nullable and is read with getString, so a
            // stored NULL arrives as null.
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final boolean _tmpAutoPlay;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAutoPlay);
            // For example, a stored 1 gives true and a stored 0 gives false. Any other nonzero
            // integer also gives true.
            _tmpAutoPlay = _tmp != 0;
            final long _tmpDelay;
            _tmpDelay = _cursor.getLong(_cursorIndexOfDelay);
            final int _tmpVolume;
            _tmpVolume = _cursor.getInt(_cursorIndexOfVolume);
            final long _tmpStart;
            _tmpStart = _cursor.getLong(_cursorIndexOfStart);
            final long _tmpEnd;
            _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
            final int _tmpSequence;
            _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
            final String _tmpOriginalName;
            _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpPlaylistName;
            _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
            // The arguments follow CompleteSong's constructor order. The first ten match
            // PlaylistSong's order, and the four joined values come after them.
            _item = new CompleteSong(_tmpRowId,_tmpSongId,_tmpPlaylistId,_tmpDisplayName,_tmpAutoPlay,_tmpDelay,_tmpVolume,_tmpStart,_tmpEnd,_tmpSequence,_tmpOriginalName,_tmpDuration,_tmpPath,_tmpPlaylistName);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in finally so it is released even when a column lookup or a
          // constructor call throws.
          _cursor.close();
        }
      }

      // The Flowable calls this for each run; the actual work happens in query.
      @Override
      public List<CompleteSong> call() {
        return query();
      }

      // Because the Flowable may run the query many times, the statement is kept for the
      // callable's lifetime and is released only when the callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns entries from every playlist, sorted only by sequence, so entries from different
   * playlists are interleaved. For example, sequences 1 and 2 in playlist A and 1 in playlist B
   * come out with both sequence-1 entries first, in an order the SQL leaves undefined, and A's
   * sequence 2 last.
   */
  @Override
  public Single<List<CompleteSong>> getAllSongsAsync() {
    final String _sql = "Select ps._ID, ps.songId, ps.playlistId, ps.displayName, ps.autoPlay, ps.delay, ps.volume, ps.start, ps.end,  ps.sequence,  s.name as originalName, s.duration, s.path, p.name as playlistName  FROM PlaylistSong as ps  INNER JOIN Song as s ON ps.songId = s._ID INNER JOIN Playlist as p ON ps.playlistId = p._ID  ORDER BY ps.sequence";
    // This query has no parameters, so zero argument slots are reserved.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // fromCallable defers the query until subscription and emits one list, or an error if the
    // query throws.
    return Single.fromCallable(new Callable<List<CompleteSong>>() {
      public List<CompleteSong> query() {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("_ID");
          final int _cursorIndexOfSongId = _cursor.getColumnIndexOrThrow("songId");
          final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
          final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
          final int _cursorIndexOfAutoPlay = _cursor.getColumnIndexOrThrow("autoPlay");
          final int _cursorIndexOfDelay = _cursor.getColumnIndexOrThrow("delay");
          final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
          final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
          final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
          final int _cursorIndexOfSequence = _cursor.getColumnIndexOrThrow("sequence");
          final int _cursorIndexOfOriginalName = _cursor.getColumnIndexOrThrow("originalName");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfPlaylistName = _cursor.getColumnIndexOrThrow("playlistName");
          final List<CompleteSong> _result = new ArrayList<CompleteSong>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CompleteSong _item;
            final long _tmpRowId;
            _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            final long _tmpSongId;
            _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
            final long _tmpPlaylistId;
            _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final boolean _tmpAutoPlay;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAutoPlay);
            _tmpAutoPlay = _tmp != 0;
            final long _tmpDelay;
            _tmpDelay = _cursor.getLong(_cursorIndexOfDelay);
            final int _tmpVolume;
            _tmpVolume = _cursor.getInt(_cursorIndexOfVolume);
            final long _tmpStart;
            _tmpStart = _cursor.getLong(_cursorIndexOfStart);
            final long _tmpEnd;
            _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
            final int _tmpSequence;
            _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
            final String _tmpOriginalName;
            _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpPlaylistName;
            _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
            _item = new CompleteSong(_tmpRowId,_tmpSongId,_tmpPlaylistId,_tmpDisplayName,_tmpAutoPlay,_tmpDelay,_tmpVolume,_tmpStart,_tmpEnd,_tmpSequence,_tmpOriginalName,_tmpDuration,_tmpPath,_tmpPlaylistName);
            _result.add(_item);
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // After one run the cursor is closed and the statement goes back to Room's pool. Unlike
          // observeSongs, this Single keeps nothing afterwards.
          _cursor.close();
          _statement.release();
        }
      }

      @Override
      public List<CompleteSong> call() {
        return query();
      }
    });
  }

  // Songs of the playlist with the lowest id.
  @Override
  public Single<List<CompleteSong>> getFirstPlaylistSongs() {
    // The subquery takes the smallest playlistId found in PlaylistSong itself, so playlists with
    // no entries are skipped. For example, if playlist 1 is empty and playlist 2 has entries,
    // playlist 2's entries are returned. When PlaylistSong is empty, min gives NULL, no row
    // matches, and the result is an empty list.
    final String _sql = "Select ps._ID, ps.songId, ps.playlistId, ps.displayName, ps.autoPlay, ps.delay, ps.volume, ps.start, ps.end,  ps.sequence,  s.name as originalName, s.duration, s.path, p.name as playlistName FROM PlaylistSong as ps  INNER JOIN Song as s ON ps.songId = s._ID INNER JOIN Playlist as p ON ps.playlistId = p._ID Where ps.playlistId = (select min(playlistId) from PlaylistSong ) ORDER BY ps.sequence";
    // The playlist is picked inside the SQL, so no argument is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return Single.fromCallable(new Callable<List<CompleteSong>>() {
      public List<CompleteSong> query() {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("_ID");
          final int _cursorIndexOfSongId = _cursor.getColumnIndexOrThrow("songId");
          final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
          final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
          final int _cursorIndexOfAutoPlay = _cursor.getColumnIndexOrThrow("autoPlay");
          final int _cursorIndexOfDelay = _cursor.getColumnIndexOrThrow("delay");
          final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
          final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
          final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
          final int _cursorIndexOfSequence = _cursor.getColumnIndexOrThrow("sequence");
          final int _cursorIndexOfOriginalName = _cursor.getColumnIndexOrThrow("originalName");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfPlaylistName = _cursor.getColumnIndexOrThrow("playlistName");
          // This is the same row mapping as in the other joined reads. Any column added to the
          // shared SELECT has to be added in every copy.
          final List<CompleteSong> _result = new ArrayList<CompleteSong>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CompleteSong _item;
            final long _tmpRowId;
            _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            final long _tmpSongId;
            _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
            final long _tmpPlaylistId;
            _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final boolean _tmpAutoPlay;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAutoPlay);
            _tmpAutoPlay = _tmp != 0;
            final long _tmpDelay;
            _tmpDelay = _cursor.getLong(_cursorIndexOfDelay);
            final int _tmpVolume;
            _tmpVolume = _cursor.getInt(_cursorIndexOfVolume);
            final long _tmpStart;
            _tmpStart = _cursor.getLong(_cursorIndexOfStart);
            final long _tmpEnd;
            _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
            final int _tmpSequence;
            _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
            final String _tmpOriginalName;
            _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpPlaylistName;
            _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
            _item = new CompleteSong(_tmpRowId,_tmpSongId,_tmpPlaylistId,_tmpDisplayName,_tmpAutoPlay,_tmpDelay,_tmpVolume,_tmpStart,_tmpEnd,_tmpSequence,_tmpOriginalName,_tmpDuration,_tmpPath,_tmpPlaylistName);
            _result.add(_item);
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Cursor and statement are both released on success and on failure alike.
          _cursor.close();
          _statement.release();
        }
      }

      @Override
      public List<CompleteSong> call() {
        return query();
      }
    });
  }

  @Override
  public void insertAll(List<PlaylistSong> pSongs) {
    // All inserts share one transaction, so either the whole list is stored or, if any insert
    // aborts, none of it is.
    __db.beginTransaction();
    try {
      // insert writes each element in iteration order and returns nothing, so the keys SQLite
      // assigns for rowId 0 entries are not reported back to the caller.
      __insertionAdapterOfPlaylistSong.insert(pSongs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<CompleteSong>> getSongsAsync(long playlistId) {
    // This is the same query as observeSongs, but it runs once per subscription and does not
    // follow later table changes.
    final String _sql = "Select ps._ID, ps.songId, ps.playlistId, ps.displayName, ps.autoPlay, ps.delay, ps.volume, ps.start, ps.end,  ps.sequence,  s.name as originalName, s.duration, s.path, p.name as playlistName  FROM PlaylistSong as ps  INNER JOIN Song as s ON ps.songId = s._ID INNER JOIN Playlist as p ON ps.playlistId = p._ID Where ps.playlistId = ? ORDER BY ps.sequence";
    // playlistId is bound here once, before the Single exists, and a later subscription runs with
    // that same value.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    // Emits one snapshot per subscription. Writes made after the query runs are not seen.
    return Single.fromCallable(new Callable<List<CompleteSong>>() {
      public List<CompleteSong> query() {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("_ID");
          final int _cursorIndexOfSongId = _cursor.getColumnIndexOrThrow("songId");
          final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
          final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
          final int _cursorIndexOfAutoPlay = _cursor.getColumnIndexOrThrow("autoPlay");
          final int _cursorIndexOfDelay = _cursor.getColumnIndexOrThrow("delay");
          final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
          final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
          final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
          final int _cursorIndexOfSequence = _cursor.getColumnIndexOrThrow("sequence");
          final int _cursorIndexOfOriginalName = _cursor.getColumnIndexOrThrow("originalName");
          final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("duration");
          final int _cursorIndexOfPath = _cursor.getColumnIndexOrThrow("path");
          final int _cursorIndexOfPlaylistName = _cursor.getColumnIndexOrThrow("playlistName");
          // The list keeps the sequence order from ORDER BY, so callers can rely on its position
          // matching playback order as stored.
          final List<CompleteSong> _result = new ArrayList<CompleteSong>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CompleteSong _item;
            final long _tmpRowId;
            _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            final long _tmpSongId;
            _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
            final long _tmpPlaylistId;
            _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final boolean _tmpAutoPlay;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAutoPlay);
            _tmpAutoPlay = _tmp != 0;
            final long _tmpDelay;
            _tmpDelay = _cursor.getLong(_cursorIndexOfDelay);
            final int _tmpVolume;
            _tmpVolume = _cursor.getInt(_cursorIndexOfVolume);
            final long _tmpStart;
            _tmpStart = _cursor.getLong(_cursorIndexOfStart);
            final long _tmpEnd;
            _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
            final int _tmpSequence;
            _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
            final String _tmpOriginalName;
            _tmpOriginalName = _cursor.getString(_cursorIndexOfOriginalName);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            final String _tmpPath;
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
            final String _tmpPlaylistName;
            _tmpPlaylistName = _cursor.getString(_cursorIndexOfPlaylistName);
            _item = new CompleteSong(_tmpRowId,_tmpSongId,_tmpPlaylistId,_tmpDisplayName,_tmpAutoPlay,_tmpDelay,_tmpVolume,_tmpStart,_tmpEnd,_tmpSequence,_tmpOriginalName,_tmpDuration,_tmpPath,_tmpPlaylistName);
            _result.add(_item);
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // Releasing here ends the statement's use once this subscription has finished reading.
          _cursor.close();
          _statement.release();
        }
      }

      @Override
      public List<CompleteSong> call() {
        return query();
      }
    });
  }

  /**
   * Lists the _ID of every entry that references the song, across all playlists. A song used twice
   * in one playlist yields two ids. An unused song gives an empty list.
   */
  @Override
  public Single<List<Long>> getEntryIdsOfSong(long songId) {
    // No join is used, so entries are found even if the song or playlist row is missing.
    final String _sql = "Select _ID from PlaylistSong where songId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, songId);
    return Single.fromCallable(new Callable<List<Long>>() {
      public List<Long> query() {
        // The single selected column is read by position 0 rather than by name.
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Long _item;
            // A NULL in the column becomes a null element in the list rather than 0.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
            _result.add(_item);
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }

      @Override
      public List<Long> call() {
        return query();
      }
    });
  }

  /**
   * Returns the stored entries of one playlist without joining Song or Playlist. Entries are
   * included even when their song row no longer exists, and no ORDER BY is applied, so the order
   * is whatever SQLite returns.
   */
  @Override
  public Single<List<PlaylistSong>> getEntries(long playlistId) {
    // Select * is read by column name below, so the table's physical column order does not matter,
    // but each of the ten named columns must exist.
    final String _sql = "Select * from PlaylistSong where playlistId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    return Single.fromCallable(new Callable<List<PlaylistSong>>() {
      public List<PlaylistSong> query() {
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfRowId = _cursor.getColumnIndexOrThrow("_ID");
          final int _cursorIndexOfSongId = _cursor.getColumnIndexOrThrow("songId");
          final int _cursorIndexOfPlaylistId = _cursor.getColumnIndexOrThrow("playlistId");
          final int _cursorIndexOfDisplayName = _cursor.getColumnIndexOrThrow("displayName");
          final int _cursorIndexOfAutoPlay = _cursor.getColumnIndexOrThrow("autoPlay");
          final int _cursorIndexOfDelay = _cursor.getColumnIndexOrThrow("delay");
          final int _cursorIndexOfVolume = _cursor.getColumnIndexOrThrow("volume");
          final int _cursorIndexOfStart = _cursor.getColumnIndexOrThrow("start");
          final int _cursorIndexOfEnd = _cursor.getColumnIndexOrThrow("end");
          final int _cursorIndexOfSequence = _cursor.getColumnIndexOrThrow("sequence");
          // The ten reads mirror the insert and update bindings, so a round trip through insertAll
          // and getEntries returns the same field values.
          final List<PlaylistSong> _result = new ArrayList<PlaylistSong>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PlaylistSong _item;
            final long _tmpRowId;
            _tmpRowId = _cursor.getLong(_cursorIndexOfRowId);
            final long _tmpSongId;
            _tmpSongId = _cursor.getLong(_cursorIndexOfSongId);
            final long _tmpPlaylistId;
            _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
            final String _tmpDisplayName;
            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            final boolean _tmpAutoPlay;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAutoPlay);
            _tmpAutoPlay = _tmp != 0;
            final long _tmpDelay;
            _tmpDelay = _cursor.getLong(_cursorIndexOfDelay);
            final int _tmpVolume;
            _tmpVolume = _cursor.getInt(_cursorIndexOfVolume);
            final long _tmpStart;
            _tmpStart = _cursor.getLong(_cursorIndexOfStart);
            final long _tmpEnd;
            _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
            final int _tmpSequence;
            _tmpSequence = _cursor.getInt(_cursorIndexOfSequence);
            // The argument order matches the PlaylistSong constructor and the bind order used by
            // the insert adapter.
            _item = new PlaylistSong(_tmpRowId,_tmpSongId,_tmpPlaylistId,_tmpDisplayName,_tmpAutoPlay,_tmpDelay,_tmpVolume,_tmpStart,_tmpEnd,_tmpSequence);
            _result.add(_item);
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }

      @Override
      public List<PlaylistSong> call() {
        return query();
      }
    });
  }

  // Distinct song ids referenced by any playlist.
  @Override
  public Single<List<Long>> getUsedSongIds() {
    // DISTINCT collapses repeats, so a song used in three entries appears once. NULL songIds, if
    // any, collapse into one row as well.
    final String _sql = "Select distinct songId from PlaylistSong";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Emits the set of ids as a list. The SQL fixes no order, so callers should not rely on one.
    return Single.fromCallable(new Callable<List<Long>>() {
      public List<Long> query() {
        final Cursor _cursor = __db.query(_statement);
        try {
          final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Long _item;
            // A NULL songId becomes a null element rather than 0, so callers that unbox these
            // values must allow for null.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getLong(0);
            }
            _result.add(_item);
          }
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }

      @Override
      public List<Long> call() {
        return query();
      }
    });
  }
}
