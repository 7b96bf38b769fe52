/*
 * Pairs the playlist editing view, which shows the library's songs and the playlist's complete
 * songs, with a presenter that receives each autoplay change for one playlist song.
 */
package com.quavitec.bt.newCode.ui.editplaylist;

import com.quavitec.bt.newCode.callbacks.RequestHandler;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Song;

import java.util.List;

public interface EditPlaylistContract {
    public interface AutoplayPresenter {
        void onAutoplayChanged(CompleteSong completeSong, boolean autoPlay);
    }
    public interface EditPlaylistView extends RequestHandler<AutoplayPresenter> {
        void showAllSongs(List<Song> songs);
        void showPlaylistSongs(List<CompleteSong> playlistSongs);
    }
}
