package com.quavitec.bt.newCode.data.cache;

import a.b.f_2;
import a.b.n;

import android.arch.b.b.g;
import android.arch.b.b.j;
import android.arch.b.b.k;
import android.database.Cursor;

import com.quavitec.bt.newCode.data.model.Playlist;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every write runs between database.f() and database.g(), and h() is reached only when the adapter
 * call returns normally; readers find columns by name, so SELECT * column order does not matter.
 */
@SuppressWarnings("unchecked")
public class PlaylistDaoImpl implements PlaylistDao {
    private final g database;

    private final android.arch.b.b.d_2 insertionAdapter;

    private final android.arch.b.b.c_2 deletionAdapter;

    private final android.arch.b.b.c_2 updateAdapter;

    public PlaylistDaoImpl(g database$RoomDatabase) {
        this.database = database$RoomDatabase;
        this.insertionAdapter = new android.arch.b.b.d_2<Playlist>(database$RoomDatabase) {
            @Override
            public String a() {
                // nullif writes an id of 0 as NULL rather than 0; any other id is inserted as
                // given, and a constraint clash aborts the statement and throws.
                return "INSERT OR ABORT INTO `Playlist`(`_ID`,`name`,`isSynced`,`modifiedOn`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void a(android.arch.b.a.f supportSQLiteStatement, Playlist playlist) {
                // Slot order must match the column list above: 1 _ID, 2 name, 3 isSynced, 4
                // modifiedOn.
                supportSQLiteStatement.a(1, playlist.getId());
                // A null name goes through the single-argument call instead of being passed as a
                // string.
                if (playlist.getName() == null) {
                    supportSQLiteStatement.a(2);
                } else {
                    supportSQLiteStatement.a(2, playlist.getName());
                }
                // Stored as 1 or 0; the readers treat any nonzero value as true.
                supportSQLiteStatement.a(3, playlist.isSynced() ? 1 : 0);
                supportSQLiteStatement.a(4, playlist.getModifiedOn());
            }
        };
        this.deletionAdapter = new android.arch.b.b.c_2<Playlist>(database$RoomDatabase) {
            @Override
            public String a() {
                return "DELETE FROM `Playlist` WHERE `_ID` = ?";
            }

            @Override
            public void a(android.arch.b.a.f supportSQLiteStatement, Playlist playlist) {
                // Only the id is bound, so the other fields are ignored, and an id with no row
                // deletes nothing.
                supportSQLiteStatement.a(1, playlist.getId());
            }
        };
        this.updateAdapter = new android.arch.b.b.c_2<Playlist>(database$RoomDatabase) {
            @Override
            public String a() {
                // The same id is bound as the new _ID and in the WHERE clause, so update never
                // changes a playlist's key and changes nothing when no row has that id.
                return "UPDATE OR ABORT `Playlist` SET `_ID` = ?,`name` = ?,`isSynced` = ?,`modifiedOn` = ? WHERE `_ID` = ?";
            }

            @Override
            public void a(android.arch.b.a.f supportSQLiteStatement, Playlist playlist) {
                supportSQLiteStatement.a(1, playlist.getId());
                if (playlist.getName() == null) {
                    supportSQLiteStatement.a(2);
                } else {
                    supportSQLiteStatement.a(2, playlist.getName());
                }
                supportSQLiteStatement.a(3, playlist.isSynced() ? 1 : 0);
                supportSQLiteStatement.a(4, playlist.getModifiedOn());
                // Slot 5 feeds the WHERE clause and must stay the same id as slot 1.
                supportSQLiteStatement.a(5, playlist.getId());
            }
        };
    }

    @Override
    public long insert(Playlist playlist) {
        this.database.f();
        try {
            long returnValue = this.insertionAdapter.a((Object) playlist);
            // h() follows the adapter call, so a failed insert skips it, while g() in finally runs
            // either way.
            this.database.h();
            return returnValue;
        } finally {
            this.database.g();
        }
    }


    @Override
    public f_2<List<Playlist>> getAll() {
        // Built once per getAll call and shared by every run of the callable below.
        final j _statement = j.a("SELECT * FROM Playlist", 0);
        return k.a(this.database, new String[]{"Playlist"}, new Callable<List<Playlist>>() {
            @Override
            public List<Playlist> call() throws Exception {
                return readAll();
            }

            public List<Playlist> readAll() {
                Cursor _cursor = PlaylistDaoImpl.this.database.a(_statement);
                try {
                    // A missing column throws IllegalArgumentException here instead of letting a
                    // wrong column be read.
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_ID");
                    int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
                    int _cursorIndexOfModifiedOn = _cursor.getColumnIndexOrThrow("modifiedOn");
                    // Pre-sized from the row count; an empty table yields an empty list, not null.
                    List<Playlist> _result = new ArrayList<>(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        Playlist _item;
                        _item = new Playlist();
                        _item.setId(_cursor.getLong(_cursorIndexOfId));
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
                _statement.b();
            }
        });
    }

    @Override
    public n<Playlist> getById(long id) {
        // Each getById call builds its own statement with the id already bound.
        final j _statement = j.a("SELECT * FROM Playlist WHERE _ID = ?", 1);
        int _argIndex = 1;
        _statement.a(_argIndex, id);

        return n.a(new Callable<Playlist>() {

            @Override
            public Playlist call() throws Exception {
                return readOne();
            }

            public Playlist readOne() {
                Cursor _cursor = PlaylistDaoImpl.this.database.a(_statement);
                try {
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_ID");
                    int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
                    int _cursorIndexOfModifiedOn = _cursor.getColumnIndexOrThrow("modifiedOn");
                    Playlist _result;
                    // Only the first matching row is read; any further rows are ignored.
                    if (_cursor.moveToFirst()) {
                        _result = new Playlist();
                        _result.setId(_cursor.getLong(_cursorIndexOfId));
                        _result.setName(_cursor.getString(_cursorIndexOfName));
                        _result.setSynced(_cursor.getInt(_cursorIndexOfIsSynced) != 0);
                        _result.setModifiedOn(_cursor.getLong(_cursorIndexOfModifiedOn));
                    } else {
                        _result = null;
                    }
                    // An unknown id surfaces as an exception carrying the SQL text.
                    if (_result == null) {
                        throw new android.arch.b.b.b_2("Query returned empty result set: " + _statement.a());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // Released after this single read, unlike getAll, whose statement outlives
                    // each run.
                    _statement.b();
                }

            }
        });
    }

    @Override
    public n<List<Playlist>> getAllAsync() {
        // Built per call and released in the finally below after one read.
        final j _statement = j.a("SELECT * FROM Playlist", 0);
        return n.a(new Callable<List<Playlist>>() {
            @Override
            public List<Playlist> call() throws Exception {
                return readAll();
            }
            public List<Playlist> readAll() {
                Cursor _cursor = PlaylistDaoImpl.this.database.a(_statement);
                try {
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("_ID");
                    int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
                    int _cursorIndexOfIsSynced = _cursor.getColumnIndexOrThrow("isSynced");
                    int _cursorIndexOfModifiedOn = _cursor.getColumnIndexOrThrow("modifiedOn");
                    final List<Playlist> _result = new ArrayList<>(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        final Playlist _item;
                        _item = new Playlist();
                        _item.setId(_cursor.getLong(_cursorIndexOfId));
                        _item.setName(_cursor.getString(_cursorIndexOfName));
                        _item.setSynced(_cursor.getInt(_cursorIndexOfIsSynced) != 0);
                        _item.setModifiedOn(_cursor.getLong(_cursorIndexOfModifiedOn));
                        _result.add(_item);
                    }
                    if (_result == null) {
                        throw new android.arch.b.b.b_2("Query returned empty result set: " + _statement.a());
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.b();
                }
            }
        });
    }

    @Override
    public void update(Playlist playlist) {
        this.database.f();
        try {
            this.updateAdapter.a((Object) playlist);
            this.database.h();

        } finally {
            this.database.g();
        }
    }

    @Override
    public void delete(Playlist playlist) {
        this.database.f();
        try {
            // As in insert, g() runs even when the delete throws, while h() runs only when it does
            // not.
            this.deletionAdapter.a((Object) playlist);
            this.database.h();
        } finally {
            this.database.g();
        }
    }
}
