package com.quavitec.bt.newCode.data.cache;

import a.b.f_2;
import a.b.n;

import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.PlaylistSong;

import java.util.List;

public interface PlaylistEntryDao {


    void insert(PlaylistSong song);

    void insertAll(List<PlaylistSong> entries);

    void deleteAll(List<PlaylistSong> playlistSongs);


    n<List<PlaylistSong>> getEntries(long playlistId);

    n<List<Long>> getEntryIdsAsync(long playlistId);

    f_2<List<CompleteSong>> getSongsLiveData(long id);

    n<List<CompleteSong>> getSongsAsync(long id);

    /**
     * The All-named queries take no playlist id, so their results cannot be narrowed to one
     * playlist.
     */
    n<List<Long>> getAllEntryIds();

    n<List<CompleteSong>> getAllSongsAsync();

    n<List<CompleteSong>> getAllSongsObservable();



}
