/*
 * Binds a list of songs to rows of item_playlist, each showing a song's display name, and reports
 * taps to an ItemActionListener. The list is the caller's own object and is read on every count
 * and bind, so the caller refills it and then notifies the adapter. A row tap passes the holder's
 * adapter position to the listener's onItemLongClick.
 */
package com.quavitec.bt.newCode.ui.playlist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.quavitec.bluetooth.R;
import com.quavitec.bluetooth.Resources;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.ui.common.ItemActionListener;

import java.util.List;

public final class PlaylistAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final ItemActionListener listener;
    /**
     * Held by reference, as the constructor assigns it; the owner's changes show after a notify
     * call.
     */
    private final List<CompleteSong> songs;

    @Override
    public int getItemCount() {
        return this.songs.size();
    }

    public ItemViewHolder createSongHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.item_playlist, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(cont…_playlist, parent, false)");
        return new ItemViewHolder(view);
    }

    public void bindSongHolder(ItemViewHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        TextView nameView = holder.getNameView();
        // position indexes the shared list, so the list must stay in step with getItemCount.
        String displayName = this.songs.get(position).getDisplayName();
        nameView.setText(displayName);
    }

    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;

        public final TextView getNameView() {
            return this.nameView;
        }

        public ItemViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            // The listener is set once per holder, and getAdapterPosition is read at tap time, so
            // a recycled holder reports its current row. During a pending removal the position can
            // be RecyclerView.NO_POSITION, which is passed on unchanged.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    getListener().onItemLongClick(ItemViewHolder.this.getAdapterPosition());
                }
            });
            this.nameView = (TextView)itemView.findViewById(Resources.Id.tv_name);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSongHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates ItemViewHolder instances.
        bindSongHolder((ItemViewHolder) holder, position);
    }

    public final ItemActionListener getListener() {
        return listener;
    }

    public PlaylistAdapter(Context context, List<CompleteSong> list, ItemActionListener listener) {
        super();
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(list, "list");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.context = context;
        this.songs = list;
        this.listener = listener;
    }
}
