/*
 * Loads the songs of a playlist from the data provider's playlist-song repository on the IO
 * scheduler and hands each emitted list to the view on the main thread. Failures are logged and
 * turned into a generic error message on the view, and completion does nothing. Every subscription
 * is kept in one CompositeDisposable, which unsubscribe clears.
 */
package com.quavitec.bt.newCode.ui.playlistsong;

import android.util.Log;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Playlist;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class PlaylistSongPresenter {
   private final String tag;
   private final CompositeDisposable disposables;
   private final AppDataProvider dataManager;
   private final PlaylistSongContract.View view;

   /**
    * Logs the context message and the exception text under the tag, then tells the view which
    * error string to show.
    */
   private final void logError(String message, Throwable e, int errorRes) {
      Log.i(this.tag, message);
      Log.e(this.tag, e.getMessage());
      this.view.handleRequest(errorRes);
   }

   public void unsubscribe() {
      // clear disposes the current subscriptions but, unlike dispose, leaves the container usable
      // for later loadSongs calls.
      this.disposables.clear();
   }

   public void loadSongs(Playlist playlist) {
      // Each call adds a new subscription for the playlist's row id; earlier ones keep running
      // until unsubscribe.
      this.disposables.add(this.dataManager.getPlaylistSongRepository().observePlaylistSongs(playlist.getRowId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<CompleteSong>>() {
           @Override
           public void accept(List<CompleteSong> songs) {
               PlaylistSongPresenter.this.view.showSongs(songs);
           }
       }, (new Consumer<Throwable>() {
         @Override
         public final void accept(Throwable it) {
            PlaylistSongPresenter.this.logError("Couldn't fetch songs from PlaylistSong Table", it, R.string.something_went_wrong);
         }
      }), NoOpAction.INSTANCE));
   }

   public PlaylistSongPresenter(AppDataProvider dataManager, PlaylistSongContract.View view) {
      this.dataManager = dataManager;
      this.view = view;
      this.tag = "MainPlaylistSong";
      this.disposables = new CompositeDisposable();
   }

   /**
    * Shared completion callback that ignores completion.
    */
   static final class NoOpAction implements Action {
      public static final NoOpAction INSTANCE;

      @Override
      public final void run() {
      }

      static {
         INSTANCE = new NoOpAction();
      }
   }
}
