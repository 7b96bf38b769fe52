/*
 * Declares the view that PlaylistSongPresenter pushes loaded song lists to, with error reporting
 * taken from RequestHandler.
 */
package com.quavitec.bt.newCode.ui.playlistsong;

import com.quavitec.bt.newCode.callbacks.RequestHandler;
import com.quavitec.bt.newCode.data.model.CompleteSong;

import java.util.List;

public final class PlaylistSongContract {
   public interface View extends RequestHandler<Object> {
      void showSongs(List<CompleteSong> songs);
   }
}
