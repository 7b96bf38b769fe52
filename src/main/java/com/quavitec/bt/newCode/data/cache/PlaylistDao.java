/*
 * Declares Playlist storage: getAll streams updates, getAllAsync and getById read once, and insert
 * returns a row id.
 */
package com.quavitec.bt.newCode.data.cache;

import io.reactivex.Flowable;
import io.reactivex.Single;

import com.quavitec.bt.newCode.data.model.Playlist;

import java.util.List;

public interface PlaylistDao {
    Flowable<List<Playlist>> getAll();

    long insert(Playlist playlist);

    Single<List<Playlist>> getAllAsync();


    Single<Playlist> getById(long id);

    void update(Playlist playlist);


    void delete(Playlist playlist);
}
