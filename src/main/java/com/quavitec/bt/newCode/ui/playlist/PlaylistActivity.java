/*
 * Shows the songs of the playlist passed in the launching intent under "key_playlist" and hands a
 * selection back through finishWithResult. onCreate reads the playlist, builds the toolbar, edit
 * button and list, then asks a PlaylistPresenter to load songs. The songs come back through
 * showSongs into a list shared with the adapter. Tapping a row finishes with the position,
 * playlist and songs; the edit button opens EditPlaylistActivity, and an OK result from it also
 * finishes this screen. The adapter must exist before songs arrive, and the presenter is disposed
 * in onDestroy.
 */
package com.quavitec.bt.newCode.ui.playlist;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.quavitec.bluetooth.R;
import com.quavitec.bluetooth.Resources;
import com.quavitec.bt.newCode.BaseActivity;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.ui.common.ItemActionListener;
import com.quavitec.bt.newCode.ui.editplaylist.EditPlaylistActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PlaylistActivity extends BaseActivity implements View.OnClickListener,
        ItemActionListener, PlaylistContract.PlaylistView {

    private PlaylistPresenter presenter;
    private PlaylistAdapter adapter;
    /**
     * Read from the intent in onCreate; every later use throws if it was never set.
     */
    public Playlist playlist;
    /**
     * Request code for the edit screen; onActivityResult matches it to tell that result apart from
     * others.
     */
    private final int editPlaylistRequest = 5556;
    /**
     * The same list object the adapter reads, so showSongs refills it in place rather than
     * replacing it, and the adapter sees the new contents.
     */
    private final ArrayList<CompleteSong> songs = new ArrayList<>();

    /**
     * Must run before any showSongs call, because that call throws while adapter is unset.
     */
    private final void setupRecycler() {
        adapter = new PlaylistAdapter(this, songs, this);
        RecyclerView recycler = (RecyclerView) findCachedView(Resources.Id.recycler);
        Intrinsics.checkExpressionValueIsNotNull(recycler, "recycler");
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        PlaylistAdapter playlistAdapter = adapter;
        if (playlistAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        recycler.setAdapter(playlistAdapter);
    }

    /**
     * Replaces the shared list's contents and switches between list and message. An empty result
     * hides the recycler and shows tv_error with the empty-playlist text; three songs show the
     * recycler and hide tv_error.
     */
    @Override
    public void showSongs(List<CompleteSong> songs) {
        Intrinsics.checkParameterIsNotNull(songs, "songs");
        this.songs.clear();
        this.songs.addAll(songs);
        PlaylistAdapter playlistAdapter = adapter;
        if (playlistAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        playlistAdapter.notifyDataSetChanged();
        RecyclerView recycler = (RecyclerView) findCachedView(Resources.Id.recycler);
        Intrinsics.checkExpressionValueIsNotNull(recycler, "recycler");
        recycler.setVisibility(this.songs.size() == 0 ? View.GONE : View.VISIBLE);
        TextView tvError = (TextView) findCachedView(Resources.Id.tv_error);
        Intrinsics.checkExpressionValueIsNotNull(tvError, "tv_error");
        tvError.setVisibility(this.songs.size() != 0 ? View.GONE : View.VISIBLE);
        if (this.songs.size() == 0) {
            // The text is set only when the view is shown; with songs present tv_error is hidden,
            // so whatever text it holds does not matter.
            tvError.setText(getString(R.string.msg_empty_playlist_details));
        }
    }

    @Override
    public void onItemClick(int position) {

    }

    /**
     * Reached when a row is tapped, because the adapter's click listener calls this method; the
     * bundle carries the tapped index together with the playlist and the current song list.
     */
    @Override
    public void onItemLongClick(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("selectedSongIndex", position);
        Playlist playlist = this.playlist;
        if (playlist == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playlist");
        }
        bundle.putParcelable("selectedPlaylist", playlist);
        bundle.putParcelableArrayList("selectedPlaylistSongs", songs);
        finishWithResult(bundle);
    }

    /**
     * Created lazily by findCachedView and keyed by view id.
     */
    private HashMap<Integer, View> viewCache;

    /**
     * Looks a view up once and reuses it: the first call for an id runs findViewById and stores
     * the result, and later calls read the map. A null lookup is stored but reads back as null, so
     * such an id is looked up again on every call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {viewCache = new HashMap<>();}
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * The presenter calls this with a string resource id when loading songs fails.
     */
    @Override
    public void handleRequest(int strId) {
        showMessage(strId);
    }

    /**
     * Only a successful return from EditPlaylistActivity finishes this screen, with
     * "inAppPurchaseKey" set to true. Cancelled results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == editPlaylistRequest) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("inAppPurchaseKey", true);
                finishWithResult(bundle);
                return;
            }
            // OK results for any other request code only write an empty log entry.
            Log.i("Tag", "");
        }
    }

    /**
     * Only the floating action button reacts. The playlist goes out under the same "key_playlist"
     * key that onCreate reads, and the result comes back with editPlaylistRequest.
     */
    @Override
    public void onClick(View v) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        if (Intrinsics.areEqual(v, findCachedView(Resources.Id.btn_action))) {
            Bundle params = new Bundle();
            Playlist playlist = this.playlist;
            if (playlist == null) {
                Intrinsics.throwUninitializedPropertyAccessException("playlist");
            }
            params.putParcelable("key_playlist", playlist);
            launchActivityForResultWithExtras(EditPlaylistActivity.class, params, editPlaylistRequest);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findCachedView is used, or findViewById finds nothing.
        setContentView(R.layout.activity_all_playlist);

        Intent intent = getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        Bundle extras = intent.getExtras();
        Parcelable parcelable = extras.getParcelable("key_playlist");
        // A missing playlist extra makes this check throw, so the caller has to supply one.
        Intrinsics.checkExpressionValueIsNotNull(parcelable, "intent.extras.getParcela…>(Constants.KEY_PLAYLIST)");
        playlist = (Playlist) parcelable;
        Playlist playlist = this.playlist;
        if (playlist == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playlist");
        }
        if (playlist.isEmpty()) {
            showToast(getString(R.string.msg_cannot_open_playlist));
            onBackPressed();
        }
        Playlist playlist2 = this.playlist;
        if (playlist2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playlist");
        }
        // The toolbar's navigation icon behaves like the back button.
        setupToolbar(playlist2.getName()).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                onBackPressed();
            }
        });
        showFabWithImage(R.drawable.ic_edit);
        FloatingActionButton btnAction = (FloatingActionButton) findCachedView(Resources.Id.btn_action);
        btnAction.setOnClickListener(this);

        // Recycler setup comes before loadSongs so the adapter exists when showSongs is called.
        setupRecycler();

        Application application = getApplication();
        Intrinsics.checkExpressionValueIsNotNull(application, "application");
        AppDataProvider manager = new AppDataProvider(application);
        presenter = new PlaylistPresenter(manager, this);
        PlaylistPresenter playlistPresenter = this.presenter;
        if (playlistPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }
        Playlist playlist3 = this.playlist;
        if (playlist3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playlist");
        }
        // Starts the subscription; songs arrive later, on the main thread, through showSongs.
        playlistPresenter.loadSongs(playlist3);
    }

    /**
     * Clears the presenter's subscriptions so that no result reaches this activity after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlaylistPresenter playlistPresenter = this.presenter;
        if (playlistPresenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }
        playlistPresenter.dispose();
    }
}
