package com.quavitec.bt.newCode.data.cache;

import a.b.f_2;
import a.b.n;

import com.quavitec.bt.newCode.data.model.Playlist;

import java.util.List;

/**
 * Implemented by PlaylistDaoImpl; getById reports a missing row by throwing, never by emitting
 * null.
 */
public interface PlaylistDao {
    f_2<List<Playlist>> getAll();

    long insert(Playlist playlist);

    n<List<Playlist>> getAllAsync();


    n<Playlist> getById(long id);

    void update(Playlist playlist);


    void delete(Playlist playlist);
}
