/*
 * Screen for editing one playlist passed in the launching intent: it shows the playlist's songs in
 * a drag-sortable list and sends every edit to an EditPlaylistPresenter, which calls back into the
 * view methods here with new data. The songs list is the same object the adapter and the drag
 * listener use, so it is only changed in place, and each change is followed by an adapter
 * notification. Reordering rewrites sequence numbers while the drag runs and saves them when the
 * drag ends or the screen is left. A long press opens a menu of per-song edits, and the action
 * button starts picking more songs to add.
 */
package com.quavitec.bt.newCode.ui.editplaylist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.mode.ModeChecker;
import com.quavitec.bt.newCode.BaseActivity;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.SongMapper;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.model.Song;
import com.quavitec.bt.newCode.dialog.TimeDialogFragment;
import com.quavitec.bt.newCode.ui.common.DragSwipeCallback;
import com.quavitec.bt.newCode.ui.common.EditTextDialog;
import com.quavitec.bt.newCode.ui.common.ItemActionListener;
import com.quavitec.bt.newCode.ui.common.MultiChoiceDialog;
import com.quavitec.bt.newCode.ui.common.SeekBarDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class EditPlaylistActivity extends BaseActivity implements View.OnClickListener, ItemActionListener, EditPlaylistContract.EditPlaylistView {
   /**
    * True once any move happened in the current drag, so the drag-end handler can skip saving when
    * nothing was reordered.
    */
   private boolean changed;
   private EditPlaylistPresenter presenter;
   private PlaylistSongAdapter adapter;
   private Playlist playlist;
   /**
    * Created on first use in findCachedView; maps a view id to the result of findViewById.
    */
   private HashMap<Integer, View> viewCache;
   private ModeChecker progressHelper;
   /**
    * Used as the fragment tag for every dialog this screen shows.
    */
   private final String tag = "EditPlaylistActivity";
   /**
    * Playlist songs in display order; the adapter is given this same list object, so it must be
    * refilled in place and never replaced.
    */
   private final ArrayList<CompleteSong> songs = new ArrayList();
   /**
    * All songs sorted by name; index i here matches item i of the multi-choice dialog, so
    * selections are mapped back through this list.
    */
   private final ArrayList<Song> entries = new ArrayList();

   /**
    * Calls findViewById only on the first lookup of an id. A null result is stored too, but
    * because get then returns null, the lookup is simply repeated on the next call.
    */
   public View findCachedView(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }

      View view = this.viewCache.get(id);
      if(view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Releases the presenter's work when the screen is destroyed.
      this.presenter.dispose();
   }

   private final void initRecycler()
   {
       this.adapter=new PlaylistSongAdapter(this,this.songs,this,this.presenter);
       RecyclerView recycler = (RecyclerView)this.findCachedView(R.id.recycler);
       recycler.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
       recycler.setAdapter(this.adapter);
       DragSwipeCallback.ActionListener dragListener=new DragSwipeCallback.ActionListener() {
          @Override
          public void onDragEnd() {
             // Saving only when a move happened avoids a write for a long press that ended without
             // reordering; resetting the flag makes the next drag start clean.
             if(EditPlaylistActivity.this.changed) {
                EditPlaylistActivity.this.presenter.saveOrder(EditPlaylistActivity.this.songs);
             }
             EditPlaylistActivity.this.changed = false;
          }

          @Override
          public void onItemMoved(int from, int to) {
             EditPlaylistActivity.this.changed = true;
             CompleteSong fromSong = EditPlaylistActivity.this.songs.get(from);
             CompleteSong toSong = EditPlaylistActivity.this.songs.get(to);
             // Swaps the two sequence values and then the list entries, so sequence numbers keep
             // following list position. Example: moving from index 2 (sequence 5) to index 3
             // (sequence 7) leaves the former index-3 song at index 2 with 5 and the dragged song
             // at index 3 with 7.
             int order = fromSong.getSequence();
             fromSong.setSequence(toSong.getSequence());
             toSong.setSequence(order);
             Collections.swap(EditPlaylistActivity.this.songs, from, to);
             // Notifying a move instead of a full data change lets the RecyclerView animate the
             // dragged row.
             EditPlaylistActivity.this.adapter.notifyItemMoved(from, to);
          }
       };
       // Drags are allowed only up and down, matching the vertical layout manager.
       ItemTouchHelper.Callback callback = new DragSwipeCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN,dragListener);
       ItemTouchHelper helper = new ItemTouchHelper(callback);
       helper.attachToRecyclerView(recycler);
   }

   @Override
   public void showAllSongs(List<Song> songs) {
      // Keeps its own sorted copy so the dialog's indices stay valid while the dialog is open.
      this.entries.clear();
      this.entries.addAll(songs);

      CollectionsKt.sortWith(this.entries, new SongNameComparator());
      ArrayList<String> names=new ArrayList<>();
      // Labels are built in sorted order, so the i-th label belongs to entries.get(i).
      Iterator<Song> iterator=this.entries.iterator();
      while (iterator.hasNext()){
         names.add(SongMapper.INSTANCE.extractBaseName(iterator.next().getName()));
      }

      MultiChoiceDialog dialog = new MultiChoiceDialog();
      dialog.setup(R.string.select_songs,names,new MultiChoiceDialog.OnSelectionListener() {
         @Override
         public void onSelected(ArrayList<Integer> selectedItems) {
            ArrayList<Song> selectedSongs = new ArrayList<>();
            Iterator<Integer> it = selectedItems.iterator();
            while(it.hasNext()) {
               // Each selected index points into the sorted entries list, not into the order the
               // songs arrived in.
               int index = it.next().intValue();
               selectedSongs.add(EditPlaylistActivity.this.entries.get(index));
            }

            EditPlaylistActivity.this.presenter.addSongsToPlaylist(selectedSongs, EditPlaylistActivity.this.songs);
         }
      });
      dialog.show(this.getSupportFragmentManager(),this.tag);
   }

   @Override
   public void onItemClick(int position) {
   }

   @Override
   public void showPlaylistSongs(List<CompleteSong> songs) {
      // Refills the shared list in place so the adapter, which holds the same object, sees the new
      // contents.
      this.songs.clear();
      this.songs.addAll(songs);
      this.adapter.notifyDataSetChanged();
      RecyclerView recycler = (RecyclerView)this.findCachedView(R.id.recycler);
      // An empty playlist hides the list and shows the error text with the empty-playlist message
      // instead.
      recycler.setVisibility(this.songs.size() == 0?View.GONE:View.VISIBLE);
      TextView errorView = (TextView)this.findCachedView(R.id.tv_error);
      errorView.setVisibility(this.songs.size() == 0?View.VISIBLE:View.GONE);
      if(this.songs.size() == 0) {
         errorView.setText(this.getString(R.string.msg_empty_playlist_details));
      }

   }

   @Override
   public void onItemLongClick(final int position) {
      // The song is read once here and captured by every menu handler, so they act on that song
      // even if the list changes while a dialog is open.
      final CompleteSong song = this.songs.get(position);
      (new android.support.v7.app.AlertDialog.Builder(this)).setTitle(this.getString(R.string.choose_action)).setItems(R.array.song_actions, (new  DialogInterface.OnClickListener() {
         @Override
         public final void onClick(final DialogInterface dialog, int which) {
            dialog.dismiss();
            // which is the index of the chosen entry in the song_actions array, so the order of
            // the cases must match that array.
            switch(which) {
               case 0:
                  // Opens at the song's current volume and sends the chosen value to the
                  // presenter.
                  SeekBarDialog volumeDialog = new SeekBarDialog();
                  volumeDialog.setup(R.string.set_custom_volume, (new SeekBarDialog.OnValueSelectedListener() {
                     @Override
                     public void onValueSelected(int value) {
                        EditPlaylistActivity.this.presenter.updateVolume(song, value);
                     }
                  }), song.getVolume(), false, "", true);
                  volumeDialog.show(EditPlaylistActivity.this.getSupportFragmentManager(), EditPlaylistActivity.this.tag);
                  break;
               case 1:
                  EditTextDialog renameDialog = new EditTextDialog();
                  renameDialog.setup(R.string.rename_song, (new EditTextDialog.OnTextConfirmedListener() {
                     @Override
                     public void onTextConfirmed(String name) {
                        EditPlaylistActivity.this.presenter.renameSong(song, name);
                     }
                  }), song.getDisplayName());
                  renameDialog.show(EditPlaylistActivity.this.getSupportFragmentManager(), EditPlaylistActivity.this.tag);
                  break;
               case 2:
                 new android.support.v7.app.AlertDialog.Builder(EditPlaylistActivity.this)
                        .setTitle(EditPlaylistActivity.this.getString(R.string.warning)).setMessage(EditPlaylistActivity.this.getString(R.string.msg_delete_playlist))
                         .setPositiveButton(R.string.yes, (new  DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface yesDialog, int yesWhich) {
                           yesDialog.dismiss();
                           EditPlaylistActivity.this.presenter.deleteSong(song);
                        }
                   })).setNegativeButton(R.string.no, (new  DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface noDialog, int noWhich) {
                           dialog.dismiss();
                        }
                  })).create().show();
                  break;
               case 3:
                  // The current list size is passed along with the song to duplicate.
                  EditPlaylistActivity.this.presenter.duplicateSong(song, EditPlaylistActivity.this.songs.size());
                  break;
               case 4:
                  SeekBarDialog delayDialog = new SeekBarDialog();
                  SeekBarDialog.OnValueSelectedListener delayListener = new SeekBarDialog.OnValueSelectedListener() {
                     @Override
                     public void onValueSelected(int value) {
                        EditPlaylistActivity.this.presenter.updateDelay(song, value);
                     }
                  };
                  // The delay is kept in milliseconds and shown in whole seconds; the cast applies
                  // to the delay before the division, so 2500 ms opens the dialog at 2.
                  int delaySeconds = (int) song.getDelay() / 1000;
                  String unit = EditPlaylistActivity.this.getString(R.string.seconds);
                  delayDialog.setup(R.string.set_delay, delayListener, delaySeconds, true, unit, false);
                  delayDialog.show(EditPlaylistActivity.this.getSupportFragmentManager(), EditPlaylistActivity.this.tag);
                  break;
               case 5:
                  TimeDialogFragment timeDialog = new TimeDialogFragment();
                  // The dialog gets the song's duration with its current start and end, and
                  // returns the new start and end pair.
                  timeDialog.setupTimes(song.getDuration(), song.getStart(), song.getEnd(), (new TimeDialogFragment.TimeSelectedListener() {
                     @Override
                     public final void onTimeSelected(long start, long end) {
                        EditPlaylistActivity.this.presenter.updateTime(song, start, end);
                     }
                  }));
                  timeDialog.show(EditPlaylistActivity.this.getSupportFragmentManager(), EditPlaylistActivity.this.tag);
                  break;
            }
         }
      })).create().show();
   }

   @Override
   public void handleRequest(int errorRes) {
      this.showMessage(errorRes);
   }

   @Override
   public void onClick(View v) {
      // Only the action button is handled; any other view using this listener is ignored.
      if(Intrinsics.areEqual(v, this.findCachedView(R.id.btn_action))) {
         this.presenter.loadSongs();
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The layout must be set before any findCachedView call.
      this.setContentView(R.layout.activity_all_playlist);
      Context context = (Context)this;
      this.progressHelper = new ModeChecker(context);
      Intent intent = this.getIntent();
      Bundle extras = intent.getExtras();
      // The intent must carry extras with a Playlist under "key_playlist".
      Parcelable parcelable = extras.getParcelable("key_playlist");
      this.playlist = (Playlist)parcelable;
      // For an empty playlist a toast is shown and back is pressed, but the setup below still
      // runs.
      if(this.playlist.isEmpty()) {
         this.showToast(this.getString(R.string.msg_cannot_open_playlist));
         this.onBackPressed();
      }

      super.setupToolbar(this.playlist.getName()).setNavigationOnClickListener((new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            EditPlaylistActivity.this.onBackPressed();
         }
      }));
      this.showFab();
      this.findCachedView(R.id.btn_action).setOnClickListener(this);
      AppDataProvider dataProvider = new AppDataProvider(this.getApplication());
      // The presenter must exist before initRecycler, which hands it to the adapter, and
      // initRecycler must run before loadPlaylistSongs, since showPlaylistSongs uses the adapter.
      this.presenter = new EditPlaylistPresenter(dataProvider, this.playlist, this);
      this.initRecycler();
      this.presenter.loadPlaylistSongs();
   }

   @Override
   public void onBackPressed() {
      // The presenter is not created yet when leaving from onCreate early.
      if(this.presenter != null) {
         // The order is saved on every exit from the screen, whether or not a drag changed it.
         this.presenter.saveOrder(this.songs);
      }
      super.onBackPressed();
   }

   /**
    * Orders songs by name with String.compareTo, so the sort is case-sensitive by character code:
    * "Beta" (B is 66) comes before "alpha" (a is 97).
    */
   static final class SongNameComparator implements Comparator<Song> {
      public final int compareSongs(Song p1, Song p2) {
         if(p1.getName().compareTo(p2.getName()) > 0) {
            return 1;
         } else if(Intrinsics.areEqual(p1.getName(), p2.getName())) {
            return 0;
         } else {
            return -1;
         }

      }

      @Override
      public int compare(Song first, Song second) {
         return this.compareSongs(first, second);
      }
   }
}
