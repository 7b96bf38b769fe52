/*
 * Lists playlists in a RecyclerView and lets the user create, rename, edit, delete, duplicate,
 * open and add songs to them. User actions go to PlaylistPresenter, built in onCreate on an
 * AppDataProvider, and the presenter calls back into showPlaylists, showSongs, showPlaylist and
 * handleRequest. The playlists list is shared with PlaylistAdapter, so it is refilled in place and
 * the adapter is notified. tracks holds the sorted songs shown in the song picker, so that picked
 * indices map back to songs. An OK result with extras from an opened playlist is passed on as this
 * activity's own result.
 */
package com.quavitec.bt.newCode.ui.allplaylist;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.quavitec.bluetooth.R;
import com.quavitec.bluetooth.Resources;
import com.quavitec.bt.newCode.BaseActivity;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.SongMapper;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.model.Song;
import com.quavitec.bt.newCode.ui.common.EditTextDialog;
import com.quavitec.bt.newCode.ui.common.ItemActionListener;
import com.quavitec.bt.newCode.ui.common.MultiChoiceDialog;
import com.quavitec.bt.newCode.ui.editplaylist.EditPlaylistActivity;
import com.quavitec.bt.newCode.ui.playlist.PlaylistActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AllPlaylistActivity extends BaseActivity implements View.OnClickListener, PlaylistContract.PlaylistView, ItemActionListener {

    private final String tag = "AllPlaylistActivity";
    /**
     * Request code that lets onActivityResult tell the playlist screen's result apart from others.
     */
    private final int openPlaylistRequest = 5555;

    private PlaylistPresenter presenter;
    /**
     * Final and handed to the adapter by reference, so it must be cleared and refilled, never
     * replaced.
     */
    private final ArrayList<Playlist> playlists = new ArrayList<>();
    private final ArrayList<Song> tracks = new ArrayList<>();

    private PlaylistAdapter adapter;

    /**
     * Created lazily on the first findCachedView call.
     */
    private HashMap<Integer, View> viewCache;

    private void setupRecycler() {
        // Must run before showPlaylists, which throws if the adapter is still null.
        adapter = new PlaylistAdapter(this, playlists, this);

        RecyclerView recycler = (RecyclerView) findCachedView(Resources.Id.recycler);
        Intrinsics.checkExpressionValueIsNotNull(recycler, "recycler");
        // Vertical list, not reversed.
        recycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        PlaylistAdapter adapter = this.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        recycler.setAdapter(adapter);
    }

    @Override
    public void showPlaylist(Playlist playlist) {
        Intrinsics.checkParameterIsNotNull(playlist, "playlist");
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_playlist", playlist);
        launchActivityForResultWithExtras(PlaylistActivity.class, bundle, openPlaylistRequest);
    }

    @Override
    public void showSongs(List<Song> songs) {
        Intrinsics.checkParameterIsNotNull(songs, "songs");
        tracks.clear();
        tracks.addAll(songs);
        // Sorting happens before the names are built, so each name's position in the dialog equals
        // its index in tracks; the selection listener relies on this.
        CollectionsKt.sortWith(tracks, new SongNameComparator());
        ArrayList<String> names = new ArrayList<>();
        for(Song track: tracks){
            // Only the base name produced by SongMapper is shown, not the raw song name.
            names.add(SongMapper.INSTANCE.extractBaseName(track.getName()));
        }
        MultiChoiceDialog multiChoiceDialog = new MultiChoiceDialog();
        multiChoiceDialog.setup(R.string.select_songs, names, new MultiChoiceDialog.OnSelectionListener() {

            public void onSelected(ArrayList<Integer> selectedItems) {
                Intrinsics.checkParameterIsNotNull(selectedItems, "selectedItems");
                ArrayList<Song> selectedSongs = new ArrayList<>();
                // Each selected index is looked up in tracks as filled by this showSongs call; a
                // later call would refill tracks and change which song an index means.
                for (int index : selectedItems) {
                    selectedSongs.add(tracks.get(index));
                }
                presenter.addSongsToPlaylist(selectedSongs);
            }
        });

        multiChoiceDialog.show(getSupportFragmentManager(), tag);
    }

    @Override
    public void onItemClick(final int index) {
        final Playlist playlist = playlists.get(index);
        android.support.v7.app.AlertDialog built = new android.support.v7.app.AlertDialog.Builder(AllPlaylistActivity.this).setTitle(getString(R.string.choose_action)).setItems(R.array.playlist_actions, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // which follows the order of R.array.playlist_actions: 0 rename, 1 edit, 2 delete
                // after confirmation, 3 duplicate.
                switch (which) {
                    case 0: {
                        EditTextDialog editTextDialog = new EditTextDialog();
                        // The playlist's current name is given as the dialog's starting text.
                        editTextDialog.setup(R.string.remane_playlist, new EditTextDialog.OnTextConfirmedListener() {

                            public void onTextConfirmed(String string) {
                                Intrinsics.checkParameterIsNotNull(string, "string");
                                presenter.renamePlaylist(playlist, string);
                            }
                        }, playlist.getName());
                        editTextDialog.show(getSupportFragmentManager(), tag);
                        break;
                    }

                    case 1: {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("key_playlist", playlist);
                        launchActivityWithExtras(EditPlaylistActivity.class, bundle);
                        break;
                    }
                    case 2: {
                        android.support.v7.app.AlertDialog confirmDialog = new android.support.v7.app.AlertDialog.Builder(AllPlaylistActivity.this).setTitle(getString(R.string.warning)).setMessage(getString(R.string.msg_delete_playlist)).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int p1) {
                                dialog.dismiss();
                                presenter.deletePlaylist(playlist);
                            }
                        }).setNegativeButton(R.string.no, new DismissDialogListener(dialog)).create();
                        confirmDialog.show();
                        break;
                    }
                    case 3: {
                        presenter.duplicatePlaylist(playlist);
                    }
                    default:
                }
            }

        }).create();
        built.show();
    }

    public void showPlaylists(List<Playlist> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        playlists.clear();
        playlists.addAll(list);
        PlaylistAdapter adapter = this.adapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        adapter.notifyDataSetChanged();
        RecyclerView recycler = (RecyclerView) findCachedView(Resources.Id.recycler);
        Intrinsics.checkExpressionValueIsNotNull(recycler, "recycler");
        // With no playlists the list is hidden and msg_no_playlist is shown; otherwise it is the
        // other way round.
        recycler.setVisibility(playlists.size() == 0 ? View.GONE : View.VISIBLE);
        TextView errorView = (TextView) findCachedView(Resources.Id.tv_error);
        Intrinsics.checkExpressionValueIsNotNull(errorView, "tv_error");
        errorView.setVisibility(playlists.size() == 0 ? View.VISIBLE : View.GONE);
        // The text is set only for the empty case, since the view is hidden otherwise.
        if (playlists.size() == 0) {
            errorView.setText(getString(R.string.msg_no_playlist));
        }
    }

    @Override
    public void onItemLongClick(int index) {
        Playlist playlist = playlists.get(index);
        Intrinsics.checkExpressionValueIsNotNull(playlist, "list[index]");
        // A long click opens the playlist directly instead of showing the action menu.
        showPlaylist(playlist);
    }

    /**
     * Looks each id up with findViewById once and reuses the result; a null result is stored,
     * reads back as null, and is looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the playlist screen that carries extras is forwarded; a cancel,
        // another request code or an empty result leaves this screen open.
        if (resultCode == RESULT_OK && requestCode == openPlaylistRequest && data != null && data.getExtras() != null) {
            finishWithResult(data.getExtras());
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK with no data.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_all_playlist);

        setupToolbarFromRes(R.string.all_playlist).setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                onBackPressed();
            }
        });
        showFab();
        // btn_action is the button shown by showFab; its clicks go to onClick below.
        findCachedView(Resources.Id.btn_action).setOnClickListener(this);
        // The adapter is set up before the presenter exists, so it is ready when loadAllPlaylists
        // delivers a list to showPlaylists.
        setupRecycler();
        Application application = getApplication();
        Intrinsics.checkExpressionValueIsNotNull(application, "application");
        AppDataProvider dataProvider = new AppDataProvider(application);
        presenter = new PlaylistPresenter(dataProvider, this);
        PlaylistPresenter presenter = this.presenter;
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }
        presenter.loadAllPlaylists();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlaylistPresenter presenter = this.presenter;
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }
        presenter.dispose();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onClick(View v) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        // The clicked view is compared with the cached btn_action, so only that button opens the
        // new-playlist dialog.
        if (Intrinsics.areEqual(v, findCachedView(Resources.Id.btn_action))) {
            EditTextDialog editTextDialog = new EditTextDialog();
            editTextDialog.setup(R.string.txt_playlist_name, new EditTextDialog.OnTextConfirmedListener() {

                public void onTextConfirmed(String string) {
                    Intrinsics.checkParameterIsNotNull(string, "string");
                    presenter.createPlaylist(string);
                }
            }, "");
            editTextDialog.show(getSupportFragmentManager(), tag);
        }
    }

    @Override
    public void handleRequest(int code) {
        // code is passed straight to showMessage, for example the R.string.something_went_wrong id
        // that PlaylistPresenter sends on a load error.
        showMessage(code);
    }
}
