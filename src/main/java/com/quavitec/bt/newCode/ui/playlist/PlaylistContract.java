/*
 * Declares the view that PlaylistPresenter drives: showSongs for loaded songs, plus the
 * RequestHandler callbacks it uses for error messages.
 */
package com.quavitec.bt.newCode.ui.playlist;

import com.quavitec.bt.newCode.callbacks.RequestHandler;
import com.quavitec.bt.newCode.data.model.CompleteSong;

import java.util.List;

public interface PlaylistContract {

    interface PlaylistView extends RequestHandler<Object> {

        void showSongs(List<CompleteSong> songs);

    }
}
