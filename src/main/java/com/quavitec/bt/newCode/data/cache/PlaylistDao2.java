package com.quavitec.bt.newCode.data.cache;

import io.reactivex.Single;

import com.quavitec.bt.newCode.data.model.Song;

import java.util.List;

/**
 * Playlist operations declared here are all typed on Song.
 */
public interface PlaylistDao2 {

  void insertPlaylist(Song pPlaylist);

  void insertPlaylists(List<Song> pPlaylists);

  /**
   * Returns an int, unlike the two insert methods.
   */
  int deletePlaylistsByIds(List<Long> pIds);

  Single<List<Song>> getAllPlaylists();
}
