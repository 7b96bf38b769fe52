/*
 * Keeps the Song table in step with the songs found. Inserts add only rows whose `_ID` is new,
 * deletes match rows by `_ID` alone, and deleteSongsNotIn drops every row whose id is absent from
 * the given list. Reads are wrapped in an RxJava Single, so the query runs only when that Single
 * is subscribed.
 */
package com.quavitec.bt.newCode.data.cache;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import com.quavitec.bt.newCode.data.model.Song;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room-style DAO for the Song table. Each write method runs in its own database transaction.
 */
public class SongDaoImpl implements SongDao {
    private final RoomDatabase database;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final EntityInsertionAdapter insertionAdapter;

    public SongDaoImpl(RoomDatabase database) {
        this.database = database;
        // `OR IGNORE` leaves a row whose `_ID` already exists untouched instead of overwriting it.
        // Parameters 1 to 4 follow the column order of the query.
        this.insertionAdapter = new EntityInsertionAdapter<Song>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `Song`(`_ID`,`name`,`duration`,`path`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Song song) {
                statement.bindLong(1, song.getRowId());
                // A null name or path is written as SQL NULL rather than passed to bindString.
                if (song.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, song.getName());
                }
                statement.bindLong(3, song.getDuration());
                if (song.getPath() == null) {
                    statement.bindNull(4);
                    // Returning here skips binding a path that is null.
                    return;
                }
                statement.bindString(4, song.getPath());
            }
        };
        // Only the row id is bound, so the other fields of the Song passed in do not affect which
        // row is deleted.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Song>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Song` WHERE `_ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Song song) {
                statement.bindLong(1, song.getRowId());
            }
        };
    }

    @Override
    public Single<List<Song>> getAllSongs() {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("Select * from Song", 0);
        // Nothing reads the database until subscription, and the read then runs on whatever thread
        // subscribes.
        return Single.fromCallable(new Callable<List<Song>>() {
            @Override
            public List<Song> call() {
                Cursor cursor = SongDaoImpl.this.database.query(query);
                try {
                    // Column positions are looked up by name, so the table's column order does not
                    // matter. A missing column throws.
                    int cursorIndexOfId = cursor.getColumnIndexOrThrow("_ID");
                    int cursorIndexOfName = cursor.getColumnIndexOrThrow("name");
                    int cursorIndexOfDuration = cursor.getColumnIndexOrThrow("duration");
                    int cursorIndexOfPath = cursor.getColumnIndexOrThrow("path");
                    List<Song> songs = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        songs.add(new Song(cursor.getLong(cursorIndexOfId), cursor.getString(cursorIndexOfName), cursor.getLong(cursorIndexOfDuration), cursor.getString(cursorIndexOfPath)));
                    }
                    if (songs != null) {
                        return songs;
                    }
                    throw new EmptyResultSetException("Query returned empty result set: " + query.getSql());
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        });
    }

    @Override
    public void deleteSong(Song song) {
        // setTransactionSuccessful is reached only if the delete did not throw. endTransaction
        // then commits, or else rolls back.
        this.database.beginTransaction();
        try {
            this.deletionAdapter.handle(song);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void insertSongs(List<Song> list) {
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(list);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteSongsNotIn(List<Long> list) {
        StringBuilder builder = StringUtil.newStringBuilder();
        // One placeholder is added per id. For example, the ids 4 and 9 give "DELETE FROM Song
        // WHERE _ID NOT IN (?,?)", with 4 bound at index 1 and 9 at index 2. An empty list gives
        // "NOT IN ()", which SQLite treats as true for every row, so all songs are deleted.
        builder.append("DELETE FROM Song WHERE _ID NOT IN (");
        StringUtil.appendPlaceholders(builder, list.size());
        builder.append(")");
        String sql = builder.toString();
        SupportSQLiteStatement statement = this.database.compileStatement(sql);
        int index = 1;
        for (Long id : list) {
            // In SQLite, a NULL in a NOT IN list makes the test never true, so no rows are
            // deleted.
            if (id == null) {
                statement.bindNull(index);
            } else {
                statement.bindLong(index, id.longValue());
            }
            index++;
        }
        // The statement is compiled and bound before the transaction begins; only its execution
        // runs inside it.
        this.database.beginTransaction();
        try {
            // The number of rows deleted is what the caller receives.
            int result = statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return result;
        } finally {
            this.database.endTransaction();
        }
    }
}
