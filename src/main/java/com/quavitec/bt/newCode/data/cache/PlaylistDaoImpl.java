/*
 * Maps Playlist objects to rows of the Playlist table through a Room database. The constructor
 * builds three statement adapters, and each one pairs SQL from createQuery with a bind method that
 * fills the placeholders from a Playlist. Insert, update and delete run these adapters inside a
 * transaction on the shared database. Each reader acquires a RoomSQLiteQuery and wraps the
 * cursor-to-Playlist loop in a Callable, so nothing is queried until the returned Flowable or
 * Single is subscribed. getAll queries again after each change to the Playlist table, while
 * getAllAsync and getById query once per subscription.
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

import com.quavitec.bt.newCode.data.model.Playlist;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every write runs between beginTransaction() and endTransaction(), and setTransactionSuccessful() is
 * reached only when the adapter call returns normally; readers find columns by name, so SELECT *
 * column order does not matter.
 */
@SuppressWarnings("unchecked")
public class PlaylistDaoImpl implements PlaylistDao {
    /**
     * Shared by the three adapters, the transactional writes and all three readers.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public PlaylistDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Playlist>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a row id of 0 into NULL, so an unsaved Playlist inserts with
                // a NULL _ID and the database supplies the key; OR ABORT makes a constraint
                // conflict throw instead of replacing the existing row.
                return "INSERT OR ABORT INTO `Playlist`(`_ID`,`name`,`isSynced`,`modifiedOn`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, Playlist playlist) {
                supportSQLiteStatement.bindLong(1, playlist.getRowId());
                // bindString does not accept null, so a null name is written as SQL NULL, and the
                // readers get it back as null from getString.
                if (playlist.getName() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, playlist.getName());
                }
                // isSynced is stored as 1 or 0; the readers turn any nonzero value back into true.
                supportSQLiteStatement.bindLong(3, playlist.isSynced() ? 1 : 0);
                supportSQLiteStatement.bindLong(4, playlist.getModifiedOn());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Playlist>(database) {
            @Override
            public String createQuery() {
                // Only _ID is matched, so the other fields of the Playlist passed to delete make
                // no difference.
                return "DELETE FROM `Playlist` WHERE `_ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, Playlist playlist) {
                supportSQLiteStatement.bindLong(1, playlist.getRowId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<Playlist>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Playlist` SET `_ID` = ?,`name` = ?,`isSynced` = ?,`modifiedOn` = ? WHERE `_ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, Playlist playlist) {
                // Placeholders 1 and 5 both take the row id: for rowId 7 this runs SET `_ID` = 7,
                // ... WHERE `_ID` = 7, so the key stays the same and only name, isSynced and
                // modifiedOn change.
                supportSQLiteStatement.bindLong(1, playlist.getRowId());
                if (playlist.getName() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, playlist.getName());
                }
                supportSQLiteStatement.bindLong(3, playlist.isSynced() ? 1 : 0);
                supportSQLiteStatement.bindLong(4, playlist.getModifiedOn());
                supportSQLiteStatement.bindLong(5, playlist.getRowId());
            }
        };
    }

    @Override
    public long insert(Playlist playlist) {
        this.database.beginTransaction();
        try {
            // Returns the row id SQLite gives the new row, which is the generated key when rowId
            // was 0 and was bound as NULL.
            long returnValue = this.insertionAdapter.insertAndReturnId(playlist);
            // setTransactionSuccessful() follows the adapter call, so a failed insert skips it,
            // while endTransaction() in finally runs either way.
            this.database.setTransactionSuccessful();
            return returnValue;
        } finally {
            this.database.endTransaction();
        }
    }


    @Override
    public Flowable<List<Playlist>> getAll() {
        // Acquired once per getAll call and shared by every re-run of the callable below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Playlist", 0);
        // RxRoom watches the Playlist table named here and runs the callable again after each
        // change to it, emitting a fresh list each time.
        return RxRoom.createFlowable(this.database, new String[]{"Playlist"}, new Callable<List<Playlist>>() {
            @Override
            public List<Playlist> call() throws Exception {
                return readAll();
            }

            public List<Playlist> readAll() {
                Cursor _cursor = PlaylistDaoImpl.this.database.query(_statement);
                try {
                    // Indices are looked up by name on every run, and getColumnIndexOrThrow throws
                    // if a column is absent from the result.
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_ID");
                    int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
                    int _cursorIndexOfModifiedOn = _cursor.getColumnIndexOrThrow("modifiedOn");
                    // getCount presizes the list; an empty table yields an empty list rather than
                    // an error.
                    List<Playlist> _result = new ArrayList<>(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        Playlist _item;
                        _item = new Playlist();
                        _item.setRowId(_cursor.getLong(_cursorIndexOfId));
                        _item.setName(_cursor.getString(_cursorIndexOfName));
                        _item.setSynced(_cursor.getInt(_cursorIndexOfIsSynced) != 0);
                        _item.setModifiedOn(_cursor.getLong(_cursorIndexOfModifiedOn));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The statement is reused on every emission, so it is only released when the callable is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public Single<Playlist> getById(long id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Playlist WHERE _ID = ?", 1);
        int _argIndex = 1;
        // The id is bound when getById is called, not when the Single is subscribed.
        _statement.bindLong(_argIndex, id);

        // fromCallable delays the query until subscription and delivers any exception thrown by
        // call through onError.
        return Single.fromCallable(new Callable<Playlist>() {

            @Override
            public Playlist call() throws Exception {
                return readOne();
            }

            public Playlist readOne() {
                Cursor _cursor = PlaylistDaoImpl.this.database.query(_statement);
                try {
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_ID");
                    int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
                    int _cursorIndexOfModifiedOn = _cursor.getColumnIndexOrThrow("modifiedOn");
                    Playlist _result;
                    // Only the first row is read; any further rows are ignored.
                    if (_cursor.moveToFirst()) {
                        _result = new Playlist();
                        _result.setRowId(_cursor.getLong(_cursorIndexOfId));
                        _result.setName(_cursor.getString(_cursorIndexOfName));
                        _result.setSynced(_cursor.getInt(_cursorIndexOfIsSynced) != 0);
                        _result.setModifiedOn(_cursor.getLong(_cursorIndexOfModifiedOn));
                    } else {
                        _result = null;
                    }
                    // A missing id becomes an EmptyResultSetException, so subscribers get onError
                    // instead of a null value, which an RxJava Single cannot emit.
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // Released after this single run, unlike in getAll, which keeps its statement
                    // for repeated emissions.
                    _statement.release();
                }

            }
        });
    }

    @Override
    public Single<List<Playlist>> getAllAsync() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Playlist", 0);
        // Runs the same query as getAll, but only once per subscription and without watching the
        // table.
        return Single.fromCallable(new Callable<List<Playlist>>() {
            @Override
            public List<Playlist> call() throws Exception {
                return readAll();
            }
            public List<Playlist> readAll() {
                Cursor _cursor = PlaylistDaoImpl.this.database.query(_statement);
                try {
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_ID");
                    int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
                    int _cursorIndexOfModifiedOn = _cursor.getColumnIndexOrThrow("modifiedOn");
                    final List<Playlist> _result = new ArrayList<>(_cursor.getCount());

                    // With no rows the loop body never runs, and the Single emits an empty list.
                    while (_cursor.moveToNext()) {
                        final Playlist _item;
                        _item = new Playlist();
                        _item.setRowId(_cursor.getLong(_cursorIndexOfId));
                        _item.setName(_cursor.getString(_cursorIndexOfName));
                        _item.setSynced(_cursor.getInt(_cursorIndexOfIsSynced) != 0);
                        _item.setModifiedOn(_cursor.getLong(_cursorIndexOfModifiedOn));
                        _result.add(_item);
                    }
                    if (_result == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        });
    }

    @Override
    public void update(Playlist playlist) {
        // The transaction rolls back in endTransaction unless handle returns and
        // setTransactionSuccessful is reached.
        this.database.beginTransaction();
        try {
            // handle binds the Playlist into the update statement and executes it; a row id that
            // matches no row changes nothing and throws nothing.
            this.updateAdapter.handle(playlist);
            this.database.setTransactionSuccessful();

        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(Playlist playlist) {
        // A Playlist whose row id matches no row deletes nothing and still commits.
        this.database.beginTransaction();
        try {
            // As in insert, endTransaction() runs even when the delete throws, while
            // setTransactionSuccessful() runs only when it does not.
            this.deletionAdapter.handle(playlist);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
