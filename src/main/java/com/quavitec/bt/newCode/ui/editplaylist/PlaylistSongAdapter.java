/*
 * Binds each CompleteSong of a list to a row showing its display name, volume as a percentage,
 * delay in seconds and an autoplay button. The list reference passed to the constructor is read
 * directly, so the caller changes rows by changing that list. Row taps go to the
 * ItemActionListener and autoplay taps go to the presenter. Each tap is resolved by the holder's
 * adapter position at the moment it happens.
 */
package com.quavitec.bt.newCode.ui.editplaylist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.quavitec.bluetooth.R;
import com.quavitec.bluetooth.Resources;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.ui.common.ItemActionListener;
import com.quavitec.bt.newCode.util.ViewUtils;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public final class PlaylistSongAdapter extends RecyclerView.Adapter<PlaylistSongAdapter.SongViewHolder> {
    private final Context context;
    private final List<CompleteSong> songs;
    private final ItemActionListener listener;
    private final EditPlaylistContract.AutoplayPresenter presenter;

    /**
     * Holds the four views of one row; its click listeners are set once per holder, not on every
     * bind.
     */
    public final class SongViewHolder extends RecyclerView.ViewHolder {
        @NotNull
        private final TextView nameView;
        @NotNull
        private final TextView volumeView;
        @NotNull
        private final TextView delayView;
        @NotNull
        private final ImageButton autoplayButton;

        public SongViewHolder(@NotNull View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            // A plain tap is reported as onItemLongClick with the position read at tap time, so it
            // follows moves made since the row was bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    PlaylistSongAdapter.this.getListener().onItemLongClick(SongViewHolder.this.getAdapterPosition());
                }
            });
            ((ImageButton) itemView.findViewById(Resources.Id.btn_autoplay)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    EditPlaylistContract.AutoplayPresenter autoplayPresenter = PlaylistSongAdapter.this.getPresenter();
                    CompleteSong song = PlaylistSongAdapter.this.getSongs().get(SongViewHolder.this.getAdapterPosition());
                    Intrinsics.checkExpressionValueIsNotNull(it, "it");
                    // The presenter receives the opposite of the button's selected state, which
                    // bindSong sets from the song's autoPlay; selected true sends false. Nothing
                    // here flips the button itself, so its state changes only when the row is
                    // bound again.
                    autoplayPresenter.onAutoplayChanged(song, !it.isSelected());
                }
            });
            this.nameView = (TextView) itemView.findViewById(Resources.Id.tv_song);
            this.volumeView = (TextView) itemView.findViewById(Resources.Id.tv_volume);
            this.delayView = (TextView) itemView.findViewById(Resources.Id.tv_delay);
            this.autoplayButton = (ImageButton) itemView.findViewById(Resources.Id.btn_autoplay);
        }

        @NotNull
        public final TextView getNameView() {
            return this.nameView;
        }

        @NotNull
        public final TextView getVolumeView() {
            return this.volumeView;
        }

        @NotNull
        public final TextView getDelayView() {
            return this.delayView;
        }

        @NotNull
        public final ImageButton getAutoplayButton() {
            return this.autoplayButton;
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        bindSong(holder, position);
    }

    public PlaylistSongAdapter(@NotNull Context context,
                               @NotNull List<CompleteSong> songs,
                               @NotNull ItemActionListener listener,
                               @NotNull EditPlaylistContract.AutoplayPresenter presenter) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(songs, "list");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        Intrinsics.checkParameterIsNotNull(presenter, "presenter");
        this.songs = songs;
        this.listener = listener;
        this.presenter = presenter;
        this.context = context;
    }

    public SongViewHolder inflateViewHolder(@NotNull ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // attachToRoot is false so the RecyclerView attaches the row itself, while parent still
        // supplies the layout parameters.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_complete_song, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(itemView, "LayoutInflater.from(cont…lete_song, parent, false)");
        return new SongViewHolder(itemView);
    }

    /**
     * Fills every view on each bind, because a holder is reused across rows and would otherwise
     * show the previous song's values.
     */
    public void bindSong(@NotNull SongViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        CompleteSong completeSong = this.songs.get(position);
        TextView textView = holder.getNameView();
        Intrinsics.checkExpressionValueIsNotNull(textView, "holder.name");
        textView.setText(completeSong.getDisplayName());
        textView = holder.getVolumeView();
        Intrinsics.checkExpressionValueIsNotNull(textView, "holder.volume");
        // Levels 0 to 10 set by the presenter become 0 to 100 here; level 7 is shown as
        // formatPercent(70).
        textView.setText(ViewUtils.formatPercent(completeSong.getVolume() * 10));
        textView = holder.getDelayView();
        Intrinsics.checkExpressionValueIsNotNull(textView, "holder.delay");
        // Delay is stored in milliseconds and shown in seconds: 3000 shows as 3.
        textView.setText(String.valueOf(completeSong.getDelay() / 1000));
        ImageButton autoplayButton = holder.getAutoplayButton();
        Intrinsics.checkExpressionValueIsNotNull(autoplayButton, "holder.autoplay");
        // This selected state is what the autoplay tap handler reads and inverts.
        autoplayButton.setSelected(completeSong.getAutoPlay());
        // The first row never offers autoplay. Both branches set visibility so a holder reused
        // from row 0 does not keep the button hidden.
        if (position == 0) {
            autoplayButton.setVisibility(View.GONE);
            return;
        }
        autoplayButton.setVisibility(View.VISIBLE);
    }

    @NotNull
    public final List<CompleteSong> getSongs() {
        return this.songs;
    }

    @NotNull
    public final ItemActionListener getListener() {
        return this.listener;
    }

    @NotNull
    public final EditPlaylistContract.AutoplayPresenter getPresenter() {
        return this.presenter;
    }
}
