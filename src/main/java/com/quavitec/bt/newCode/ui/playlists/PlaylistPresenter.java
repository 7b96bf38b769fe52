package com.quavitec.bt.newCode.ui.playlists;

import android.util.Log;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.model.Playlist;

import java.util.List;

/**
 * Loads playlists for a PlaylistView and collects the subscriptions in one container.
 */
public final class PlaylistPresenter {

    private final AppDataProvider dataManager;
    private final PlaylistContract.PlaylistView view;
    private final a.b.b.b_2 disposables;
    private final String TAG;

    public PlaylistPresenter(AppDataProvider provider, PlaylistContract.PlaylistView viewer) {
        dataManager = provider;
        view = viewer;
        disposables = new a.b.b.b_2();
        TAG = "PlaylistPresenter";
    }

    /**
     * The view gets only the string resource to show; the details go to the log.
     */
    private void logError(String message, Throwable throwable, int errorMsg) {
        Log.i(TAG, message);
        Log.e(TAG, throwable.getMessage());
        view.handleRequest(errorMsg);
    }

    public void detach() {
        disposables.c();
    }

    public void loadPlaylists() {
        // On success the list goes to the view; on failure something_went_wrong is shown;
        // completion does nothing.
        disposables.a(dataManager.getPlaylistStore().a().b(a.b.g.a_2.a()).a(a.b.a.b.a_2.a()).a((a.b.d.d_2) new a.b.d.d_2() {
            @Override
            public void a(Object obj) {
                onPlaylistsLoaded((List) obj);
            }

            public final void onPlaylistsLoaded(List<Playlist> list) {
                view.showPlaylists(list);
            }
        }, (a.b.d.d_2) new a.b.d.d_2<Throwable>() {
            @Override
            public final void a(Throwable e) {
                logError("Couldn't get all playlist", e, R.string.something_went_wrong);
            }
        }, (a.b.d.a_2) EmptyAction.INSTANCE));
    }
}
