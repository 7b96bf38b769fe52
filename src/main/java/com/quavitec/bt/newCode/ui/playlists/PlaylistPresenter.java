/*
 * Loads playlists from the data provider's playlist store and delivers them to a PlaylistView. The
 * subscription runs on the io scheduler and delivers on the main thread. Each emission calls
 * showPlaylists, and an error is logged and reported through handleRequest with a message id.
 * Subscriptions are kept in one CompositeDisposable, which detach clears.
 */
package com.quavitec.bt.newCode.ui.playlists;

import android.util.Log;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.model.Playlist;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public final class PlaylistPresenter {

    private final AppDataProvider dataManager;
    private final PlaylistContract.PlaylistView view;
    private final CompositeDisposable disposables;
    private final String TAG;

    public PlaylistPresenter(AppDataProvider provider, PlaylistContract.PlaylistView viewer) {
        dataManager = provider;
        view = viewer;
        disposables = new CompositeDisposable();
        TAG = "PlaylistPresenter";
    }

    private void logError(String message, Throwable throwable, int errorMsg) {
        Log.i(TAG, message);
        Log.e(TAG, throwable.getMessage());
        view.handleRequest(errorMsg);
    }

    public void detach() {
        // clear disposes the current subscriptions but leaves the container usable, so
        // loadPlaylists can be called again afterwards.
        disposables.clear();
    }

    public void loadPlaylists() {
        disposables.add(dataManager.getPlaylistStore().observeAllPlaylists().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<Playlist>>() {
            @Override
            public void accept(List<Playlist> list) {
                view.showPlaylists(list);
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable e) {
                logError("Couldn't get all playlist", e, R.string.something_went_wrong);
            }
        }, EmptyAction.INSTANCE));
    }
}
