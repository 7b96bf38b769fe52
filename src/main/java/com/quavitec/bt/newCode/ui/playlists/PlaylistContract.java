/*
 * Declares the view side of the playlist screen: showing a list of playlists, plus the request
 * handling inherited from RequestHandler.
 */
package com.quavitec.bt.newCode.ui.playlists;

import com.quavitec.bt.newCode.callbacks.RequestHandler;
import com.quavitec.bt.newCode.data.model.Playlist;

import java.util.List;

public interface PlaylistContract {

    interface PlaylistView extends RequestHandler<Object> {
        void showPlaylists(List<Playlist> list);
    }
}
