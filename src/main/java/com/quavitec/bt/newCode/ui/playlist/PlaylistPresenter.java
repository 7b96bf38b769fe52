/*
 * Loads a playlist's songs on an I/O thread and hands each emitted list to the view on the main
 * thread. Failures are logged and turned into a something_went_wrong message through the view's
 * handleRequest. Subscriptions are kept in a CompositeDisposable, which the owner clears through
 * dispose when the view goes away.
 */
package com.quavitec.bt.newCode.ui.playlist;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Playlist;

import java.util.List;

public final class PlaylistPresenter {
    /**
     * dispose calls clear, which disposes the held subscriptions but keeps this container usable,
     * so loadSongs may run again afterwards.
     */
    private CompositeDisposable disposables;
    private final AppDataProvider dataManager;
    private final PlaylistContract.PlaylistView view;
    private final String TAG = "PlaylistPresenter";

    public void loadSongs(Playlist playlist) {
        Intrinsics.checkParameterIsNotNull(playlist, "playlist");
        // The repository is observed by the playlist's row id. Every emission replaces the whole
        // list on screen, and completion is ignored.
        disposables.add(dataManager.getPlaylistSongRepository().observePlaylistSongs(playlist.getRowId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CompleteSong>>() {
                    @Override
                    public void accept(List<CompleteSong> songs) {
                        view.showSongs(songs);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable it) {
                        Intrinsics.checkExpressionValueIsNotNull(it, "it");
                        reportError(PlaylistPresenter.this, "Couldn't fetch songs of playlist",
                                it, R.string.something_went_wrong);
                    }
                }, NoOpAction.INSTANCE));
    }
    public PlaylistPresenter(AppDataProvider dataManager, PlaylistContract.PlaylistView view) {
        Intrinsics.checkParameterIsNotNull(dataManager, "dataManager");
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.dataManager = dataManager;
        this.view = view;
        disposables = new CompositeDisposable();
    }

    public static final PlaylistContract.PlaylistView getView(PlaylistPresenter presenter) {
        return presenter.view;
    }

    public static final void reportError(PlaylistPresenter presenter, String message,
                                         Throwable t, int code) {
        presenter.logError(message, t, code);
    }


    /**
     * String.valueOf turns a missing throwable message into the text "null" before it is logged;
     * the view then gets the message resource id.
     */
    private void logError(String errorMsg, Throwable t, int messageCode) {
        Log.i(TAG, errorMsg);
        Log.e(TAG, String.valueOf(t.getMessage()));
        view.handleRequest(messageCode);
    }

    public void dispose() {
        disposables.clear();
    }
}
