/*
 * Defines what the playlist screen must offer its presenter: showing songs, one playlist or all
 * playlists, plus request handling from RequestHandler.
 */
package com.quavitec.bt.newCode.ui.allplaylist;

import com.quavitec.bt.newCode.callbacks.RequestHandler;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.model.Song;

import java.util.List;

public interface PlaylistContract {

    interface PlaylistView extends RequestHandler<Object> {

        void showSongs(List<Song> songs);

        void showPlaylist(Playlist newPlaylist);

        void showPlaylists(List<Playlist> playlists);
    }
}
