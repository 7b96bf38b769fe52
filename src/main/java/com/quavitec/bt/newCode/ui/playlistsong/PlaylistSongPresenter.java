package com.quavitec.bt.newCode.ui.playlistsong;

import android.util.Log;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Playlist;

import java.util.List;

/**
 * Loads the songs of one playlist and hands them to the view. Each load is added to disposables,
 * which unsubscribe works on.
 */
public final class PlaylistSongPresenter {
   private final String tag;
   private final a.b.b.b_2 disposables;
   private final AppDataProvider dataManager;
   private final PlaylistSongContract.View view;

   /**
    * Logs the message and the cause's text, then reports errorRes to the view so the user sees it.
    */
   private final void logError(String message, Throwable e, int errorRes) {
      Log.i(this.tag, message);
      Log.e(this.tag, e.getMessage());
      this.view.handleRequest(errorRes);
   }

   public void unsubscribe() {
      this.disposables.c();
   }

   /**
    * Songs are looked up by the playlist's row id. A result goes to showSongs, an error is logged
    * and shown as something_went_wrong, and completion does nothing.
    */
   public void loadSongs(Playlist playlist) {
      this.disposables.a(this.dataManager.getConverter().getSongsByPlaylist(playlist.getRowId()).b(a.b.g.a_2.a()).a(a.b.a.b.a_2.a()).a((a.b.d.d_2) (new a.b.d.d_2()
      {
           @Override
           public void a(Object object) {
               List<CompleteSong> songs = (List<CompleteSong>) object;
               PlaylistSongPresenter.this.view.showSongs(songs);
           }
       }), (a.b.d.d_2) (new a.b.d.d_2<Throwable>() {
         @Override
         public final void a(Throwable it) {
            PlaylistSongPresenter.this.logError("Couldn't fetch songs from PlaylistSong Table", it, R.string.something_went_wrong);
         }
      }), (a.b.d.a_2) NoOpAction.INSTANCE));
   }

   public PlaylistSongPresenter(AppDataProvider dataManager, PlaylistSongContract.View view) {
      this.dataManager = dataManager;
      this.view = view;
      this.tag = "MainPlaylistSong";
      this.disposables = new a.b.b.b_2();
   }

   /**
    * Completion action with no body. It holds no state, so one shared instance serves every call.
    */
   static final class NoOpAction implements a.b.d.a_2 {
      public static final NoOpAction INSTANCE;

      @Override
      public final void a() {
      }

      static {
         NoOpAction action = new NoOpAction();
         INSTANCE = action;
      }
   }
}
