/*
 * Binds a list of CompleteSong objects to rows of the item_all_playlist layout, showing each
 * song's display name, its 1-based position and its formatted duration. The list is held by
 * reference, so the owner changes it and then notifies the adapter. A tap on any row is reported
 * to the ItemActionListener by adapter position.
 */
package com.quavitec.bt.newCode.ui.playlistsong;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.ui.common.ItemActionListener;
import com.quavitec.bt.newCode.util.TimeFormatter;

import java.util.ArrayList;

public final class PlaylistSongAdapter extends RecyclerView.Adapter {
   private final Context context;
   /**
    * Owned by the caller; this adapter only reads it.
    */
   private final ArrayList<CompleteSong> songs;
   private final ItemActionListener listener;

   @Override
   public int getItemCount() {
      return this.songs.size();
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // viewType is ignored because every row uses the same layout.
      return this.createSongHolder(parent, viewType);
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      this.bind((PlaylistSongAdapter.SongViewHolder) holder, position);
   }

   public void bind(PlaylistSongAdapter.SongViewHolder holder, int position) {
      TextView textView = holder.getSerialView();
      // Both views are made visible on every bind, so a recycled row always shows them.
      textView.setVisibility(View.VISIBLE);
      textView = holder.getDurationView();
      textView.setVisibility(View.VISIBLE);
      textView = holder.getNameView();
      CompleteSong song = this.songs.get(position);
      textView.setText(song.getDisplayName());
      textView = holder.getSerialView();
      // The serial is the position plus one, so the first row reads 1.
      String serial = String.valueOf(position + 1);
      textView.setText(serial);
      textView = holder.getDurationView();
      textView.setText(TimeFormatter.instance.formatDuration(this.songs.get(position).getDuration()));
   }

   public PlaylistSongAdapter.SongViewHolder createSongHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(this.context).inflate(R.layout.item_all_playlist, parent, false);
      return new PlaylistSongAdapter.SongViewHolder(view);
   }

   public final ItemActionListener getListener() {
      return this.listener;
   }

   public final class SongViewHolder extends RecyclerView.ViewHolder {
      private final TextView nameView;
      private final TextView serialView;
      private final TextView durationView;

      public SongViewHolder(View itemView) {
         super(itemView);
         // A plain tap is passed on as onItemLongClick, with the adapter position read at tap time
         // so it follows any moves made since binding.
         itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               PlaylistSongAdapter.this.getListener().onItemLongClick(SongViewHolder.this.getAdapterPosition());
            }
         });
         this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
         this.serialView = (TextView) itemView.findViewById(R.id.tv_serial);
         this.durationView = (TextView) itemView.findViewById(R.id.tv_duration);
      }

      public final TextView getNameView() {
         return this.nameView;
      }

      public final TextView getSerialView() {
         return this.serialView;
      }

      public final TextView getDurationView() {
         return this.durationView;
      }
   }

   public PlaylistSongAdapter(Context context, ArrayList<CompleteSong> list, ItemActionListener listener) {
      super();
      this.context = context;
      this.songs = list;
      this.listener = listener;
   }
}
