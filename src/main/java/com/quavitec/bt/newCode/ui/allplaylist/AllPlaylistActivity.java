package com.quavitec.bt.newCode.ui.allplaylist;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * Lists all playlists and lets the user create, rename, edit, delete or duplicate one. A result
 * from an opened playlist is passed on to this screen's caller.
 */
public final class AllPlaylistActivity extends BaseActivity implements View.OnClickListener, PlaylistContract.PlaylistView, ItemActionListener {

    private final String tag = "AllPlaylistActivity";
    /**
     * Used when opening PlaylistActivity; only results with this code are forwarded in
     * onActivityResult.
     */
    private final int requestCode = 5555;

    private PlaylistPresenter presenter;
    /**
     * The adapter holds this same instance, so it is refilled in place and never replaced.
     */
    private final ArrayList<Playlist> playlists = new ArrayList<>();
    /**
     * Sorted copy of the songs shown in the selection dialog; selected indices refer to this
     * order.
     */
    private final ArrayList<Song> tracks = new ArrayList<>();

    private PlaylistAdapter adapter;

    private HashMap viewCache;

    private void setupRecycler() {
        adapter = new PlaylistAdapter(this, (ArrayList) playlists, (ItemActionListener) this);

        RecyclerView recycler_ = (RecyclerView) findCachedView(Resources.Id.recycler);
        Intrinsics.checkExpressionValueIsNotNull(recycler_, "recycler");
        // Vertical list (1 is LinearLayoutManager.VERTICAL), not reversed.
        recycler_.setLayoutManager((RecyclerView.LayoutManager) new LinearLayoutManager(this, 1, false));

        RecyclerView recycler_1 = (RecyclerView) findCachedView(Resources.Id.recycler);
        Intrinsics.checkExpressionValueIsNotNull(recycler_1, "recycler");
        PlaylistAdapter adapter_ = this.adapter;
        if (adapter_ == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        recycler_1.setAdapter((RecyclerView.Adapter) adapter_);
    }

    @Override
    public void showPlaylist(Playlist playlist) {
        Intrinsics.checkParameterIsNotNull(playlist, "playlist");
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_playlist", (Parcelable) playlist);
        // Opened for a result so that what PlaylistActivity returns can be forwarded to this
        // screen's caller.
        launchActivityForResultWithExtras(PlaylistActivity.class, bundle, requestCode);
    }

    @Override
    public void showSongs(List<Song> songs) {
        Intrinsics.checkParameterIsNotNull(songs, "songs");
        tracks.clear();
        tracks.addAll((Collection) songs);
        // Sorted before the names are built, so dialog position i always matches tracks[i] and not
        // songs[i].
        CollectionsKt.sortWith(tracks, new SongNameComparator());
        ArrayList<String> names = new ArrayList<>();
        for(Song track: tracks){
            names.add(SongMapper.INSTANCE.extractBaseName(track.getName()));
        }
        for(Song song : songs) {
        }
        MultiChoiceDialog multiChoiceDialog = new MultiChoiceDialog();
        multiChoiceDialog.setup(R.string.select_songs, (ArrayList<String>) names, (MultiChoiceDialog.OnSelectionListener) new MultiChoiceDialog.OnSelectionListener() {

            public void onSelected(ArrayList<Integer> selectedItems) {
                Intrinsics.checkParameterIsNotNull(selectedItems, "selectedItems");
                ArrayList list = new ArrayList<>();
                for (Number n: selectedItems) {
                    int i = n.intValue();
                    // Indices come from the sorted tracks list, not the songs argument.
                    list.add((Song) tracks.get(i));
                }
                presenter.addSongsToPlaylist(list);
            }
        });

        multiChoiceDialog.show(getSupportFragmentManager(), tag);
    }

    @Override
    public void onItemClick(final int index) {
        final Playlist playlist = (Playlist) playlists.get(index);
        android.support.v7.app.AlertDialog built = new android.support.v7.app.AlertDialog.Builder((Context) AllPlaylistActivity.this).setTitle((CharSequence) getString(R.string.choose_action)).setItems(R.array.playlist_actions, (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Positions must match the order of R.array.playlist_actions: 0 rename, 1 edit, 2
                // delete after confirmation, 3 duplicate.
                switch (which) {
                    case 0: {
                        EditTextDialog editTextDialog = new EditTextDialog();
                        editTextDialog.setup(R.string.remane_playlist, (EditTextDialog.OnTextConfirmedListener) new EditTextDialog.OnTextConfirmedListener() {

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
                        bundle.putParcelable("key_playlist", (Parcelable) playlist);
                        launchActivityWithExtras(EditPlaylistActivity.class, bundle);
                        break;
                    }
                    case 2: {
                        // The playlist is deleted only on yes; no just dismisses.
                        android.support.v7.app.AlertDialog dialog1 = new android.support.v7.app.AlertDialog.Builder((Context) AllPlaylistActivity.this).setTitle((CharSequence) getString(R.string.warning)).setMessage((CharSequence) getString(R.string.msg_delete_playlist)).setPositiveButton(R.string.yes, (DialogInterface.OnClickListener) new DialogInterface.OnClickListener() {

                            @Override
                            public final void onClick(DialogInterface dialog, int p1) {
                                dialog.dismiss();
                                presenter.deletePlaylist(playlist);
                            }
                        }).setNegativeButton(R.string.no, (DialogInterface.OnClickListener) new DismissDialogListener(dialog)).create();
                        dialog1.show();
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
        // Refilled in place because the adapter holds this same list instance.
        playlists.clear();
        playlists.addAll((Collection) list);
        PlaylistAdapter adapter_ = this.adapter;
        if (adapter_ == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
        }
        adapter_.notifyDataSetChanged();
        RecyclerView recycler_ = (RecyclerView) findCachedView(Resources.Id.recycler);
        Intrinsics.checkExpressionValueIsNotNull(recycler_, "recycler");
        // 8 is View.GONE and 0 is View.VISIBLE. With no playlists the list is hidden and
        // msg_no_playlist is shown; otherwise it is the other way round.
        recycler_.setVisibility(playlists.size() == 0 ? 8 : 0);
        TextView tv_error_ = (TextView) findCachedView(Resources.Id.tv_error);
        Intrinsics.checkExpressionValueIsNotNull(tv_error_, "tv_error");
        tv_error_.setVisibility(playlists.size() == 0 ? 0 : 8);
        if (playlists.size() == 0) {
            TextView tv_error_2 = (TextView) findCachedView(Resources.Id.tv_error);
            Intrinsics.checkExpressionValueIsNotNull(tv_error_2, "tv_error");
            tv_error_2.setText((CharSequence) getString(R.string.msg_no_playlist));
        }
    }

    @Override
    public void onItemLongClick(int index) {
        // Reached from a tap on a row in PlaylistAdapter; opens that playlist.
        Object e = playlists.get(index);
        Intrinsics.checkExpressionValueIsNotNull(e, "list[index]");
        showPlaylist((Playlist) e);
    }

    /**
     * Caches findViewById results by id. A view that is not found is stored as null, so the next
     * call looks it up again.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view_ = (View) viewCache.get(id);
        if (view_ == null) {
            view_ = findViewById(id);
            viewCache.put(id, view_);
        }
        return view_;
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Only a successful result from PlaylistActivity that has extras is forwarded; this screen
        // then finishes with those extras.
        if (resultCode == RESULT_OK && reqCode == requestCode && data != null && data.getExtras() != null) {
            finishWithResult(data.getExtras());
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK, with no extras.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_all_playlist);

        setupToolbarFromRes(R.string.all_playlist).setNavigationOnClickListener((View.OnClickListener) new View.OnClickListener() {

            @Override
            public final void onClick(View view_) {
                onBackPressed();
            }
        });
        showFab();
        ((FloatingActionButton) findCachedView(Resources.Id.btn_action)).setOnClickListener((View.OnClickListener) this);
        // Must come before the first load, because showPlaylists uses the adapter set up here.
        setupRecycler();
        Application application_ = getApplication();
        Intrinsics.checkExpressionValueIsNotNull(application_, "application");
        AppDataProvider dataProvider_ = new AppDataProvider(application_);
        PlaylistContract.PlaylistView view_ = (PlaylistContract.PlaylistView) this;
        presenter = new PlaylistPresenter(dataProvider_, view_);
        PlaylistPresenter presenter_ = this.presenter;
        if (presenter_ == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }
        presenter_.loadAllPlaylists();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlaylistPresenter presenter_ = this.presenter;
        if (presenter_ == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }
        presenter_.dispose();
    }

    @Override
    public Activity getActivity() {
        return (Activity) this;
    }

    @Override
    public void onClick(View v) {
        Intrinsics.checkParameterIsNotNull(v, "v");
        // Only the action button creates a playlist, and the name dialog opens with no preset
        // name.
        if (Intrinsics.areEqual(v, (FloatingActionButton) findCachedView(Resources.Id.btn_action))) {
            EditTextDialog editTextDialog = new EditTextDialog();
            editTextDialog.setup(R.string.txt_playlist_name, (EditTextDialog.OnTextConfirmedListener) new EditTextDialog.OnTextConfirmedListener() {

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
        // Failures from the presenter arrive as string resource ids and are shown as messages.
        showMessage(code);
    }
}
