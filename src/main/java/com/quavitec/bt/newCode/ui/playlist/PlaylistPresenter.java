package com.quavitec.bt.newCode.ui.playlist;

import a.b.d.d_2;

import android.util.Log;

import b.d.b.f;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Playlist;

import java.util.List;

/**
 * Loads a playlist's songs from AppDataProvider and delivers them, or an error message id, to the
 * view.
 */
public final class PlaylistPresenter {
    private a.b.b.b_2 disposables;
    private final AppDataProvider dataManager;
    private final PlaylistContract.PlaylistView view;
    private final String TAG = "PlaylistPresenter";

    /**
     * Looks up songs by the playlist's row id. The subscription is added to disposables so that
     * dispose() can act on it. Results go to showSongs. Failures log, then report
     * R.string.something_went_wrong. Completion does nothing.
     */
    public void loadSongs(Playlist playlist) {
        f.b(playlist, "playlist");
        disposables.a(dataManager.getConverter().getSongsOfPlaylist(playlist.getRowId())
                .b(a.b.g.a_2.a())
                .a(a.b.a.b.a_2.a())
                .a((d_2) new d_2() {
                    @Override
                    public void a(Object o) {
                        deliverSongs((List<CompleteSong>) o);
                    }
                    private void deliverSongs(List<CompleteSong> it) {
                        PlaylistPresenter.this.view.showSongs(it);
                    }
                }, (d_2) new d_2<Throwable>() {
                    @Override
                    public final void a(Throwable it) {
                        PlaylistPresenter presenter = PlaylistPresenter.this;
                        f.a(it, "it");
                        reportError(presenter, "Couldn't fetch songs of playlist",
                                it, R.string.something_went_wrong);
                    }
                }, (a.b.d.a_2) NoOpAction.INSTANCE));
    }
    public PlaylistPresenter(AppDataProvider dataManager, PlaylistContract.PlaylistView view) {
        f.b(dataManager, "dataManager");
        f.b(view, "view");
        this.dataManager = dataManager;
        this.view = view;
        disposables = new a.b.b.b_2();
    }

    /**
     * Static accessors used by the anonymous callbacks to reach the presenter's view and logging.
     */
    public static final PlaylistContract.PlaylistView getView(PlaylistPresenter presenter) {
        return presenter.view;
    }

    public static final void reportError(PlaylistPresenter presenter, String string,
                                         Throwable t, int code) {
        presenter.logError(string, t, code);
    }


    private void logError(String errorMsg, Throwable t, int messageCode) {
        Log.i(TAG, errorMsg);
        // String.valueOf turns a null exception message into "null", so logging never receives a
        // null text.
        Log.e(TAG, String.valueOf(t.getMessage()));
        view.handleRequest(messageCode);
    }

    public void dispose() {
        disposables.c();
    }
}
