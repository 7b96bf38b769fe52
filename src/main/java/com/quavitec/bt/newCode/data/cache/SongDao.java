package com.quavitec.bt.newCode.data.cache;

import io.reactivex.Single;

import com.quavitec.bt.newCode.data.model.Song;

import java.util.List;

/**
 * Operations on the Song table.
 */
public interface SongDao {

  void deleteSong(Song pSong);

  void insertSongs(List<Song> pSongs);

  /**
   * Returns an int, unlike the insert and delete methods.
   */
  int deleteSongsNotIn(List<Long> pIds);

  Single<List<Song>> getAllSongs();
}
