package com.quavitec.bt.newCode.data.cache;

import io.reactivex.Flowable;
import io.reactivex.Single;

import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.PlaylistSong;

import java.util.List;

public interface PlaylistEntryDao {


    void insert(PlaylistSong song);

    void insertAll(List<PlaylistSong> entries);

    void deleteAll(List<PlaylistSong> playlistSongs);


    Single<List<PlaylistSong>> getEntries(long playlistId);

    Single<List<Long>> getEntryIdsAsync(long playlistId);

    Flowable<List<CompleteSong>> getSongsLiveData(long id);

    Single<List<CompleteSong>> getSongsAsync(long id);

    /**
     * The All-named queries take no playlist id, so their results cannot be narrowed to one
     * playlist.
     */
    Single<List<Long>> getAllEntryIds();

    Single<List<CompleteSong>> getAllSongsAsync();

    Single<List<CompleteSong>> getAllSongsObservable();



}
