/*
 * Binds each Playlist in a shared list to an item_all_playlist row that shows its name. The list
 * is held by reference, so the owner changes it and then calls notifyDataSetChanged. A click on
 * any row is forwarded to the listener's onItemLongClick with the row's adapter position.
 */
package com.quavitec.bt.newCode.ui.playlists;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.quavitec.bluetooth.R;
import com.quavitec.bluetooth.Resources;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.ui.common.ItemActionListener;

import java.util.ArrayList;

public final class PlaylistAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * The same list object the owner passed in, so changes by the owner show up here.
     */
    private final ArrayList<Playlist> playlists;
    private final ItemActionListener listener;

    public PlaylistAdapter(Context context, ArrayList<Playlist> list, ItemActionListener listener) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(list, "list");
        Intrinsics.checkParameterIsNotNull(listener, "listener");

        this.context = context;
        this.playlists = list;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only PlaylistHolder instances.
        bindPlaylist((PlaylistHolder) holder, position);
    }

    public void bindPlaylist(PlaylistHolder holder, int position) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        TextView nameView = holder.getNameView();
        Intrinsics.checkExpressionValueIsNotNull(nameView, "holder.name");
        nameView.setText(playlists.get(position).getName());
    }

    public PlaylistHolder createHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        View view = LayoutInflater.from(context).inflate(R.layout.item_all_playlist, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(cont\u2026_playlist, parent, false)");

        return new PlaylistHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public final ItemActionListener getListener() {
        return listener;
    }

    public final class PlaylistHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;

        public PlaylistHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
            itemView.setOnClickListener(new View.OnClickListener() {

                public final void onClick(View p1) {
                    // A plain click is reported as onItemLongClick, using the position at click
                    // time rather than at bind time.
                    getListener().onItemLongClick(getAdapterPosition());
                }
            });
            // The name view is looked up once per holder and reused on every bind.
            this.nameView = (TextView) itemView.findViewById(Resources.Id.tv_name);
        }

        public final TextView getNameView() {
            return nameView;
        }
    }
}
