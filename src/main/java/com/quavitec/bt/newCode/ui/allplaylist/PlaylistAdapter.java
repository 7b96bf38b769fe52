/*
 * Shows a list of playlists in a RecyclerView, one row per Playlist with its name in a TextView.
 * Each row's click and long click are passed to the ItemActionListener with that row's adapter
 * position. The adapter keeps the caller's ArrayList by reference and never changes it, so the
 * caller edits the list and notifies the adapter.
 */
package com.quavitec.bt.newCode.ui.allplaylist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavitec.bluetooth.R;
import com.quavitec.bluetooth.Resources;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.ui.common.ItemActionListener;

import java.util.ArrayList;

public final class PlaylistAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * The same list the caller passed in, not a copy.
     */
    private final ArrayList<Playlist> playlists;
    private final ItemActionListener listener;

    public PlaylistAdapter(Context context, ArrayList<Playlist> playlists,
              ItemActionListener listener) {
        super();

        this.context = context;
        this.playlists = playlists;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return playlists.size();
    }


    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only place holders of this adapter are made.
        bindPlaylist((PlaylistViewHolder)holder, position);
    }

    public void bindPlaylist(PlaylistViewHolder holder, int position) {
        holder.getName().setText(playlists.get(position).getName());
    }

    public PlaylistViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the root's layout params are applied.
        View view =  LayoutInflater.from(context).inflate(R.layout.item_playlist, parent, false);

        return new PlaylistViewHolder(view);
    }


    public final ItemActionListener getListener() {
        return listener;
    }

    public final class PlaylistViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The position is read when the click happens, so it stays right after rows
                    // above it are inserted or removed.
                    listener.onItemClick(getAdapterPosition());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View v) {
                    listener.onItemLongClick(getAdapterPosition());
                    // Returning true consumes the long press, so no plain click is also delivered
                    // for it.
                    return true;
                }
            });
            // Looked up once per holder and reused on every bind.
            nameView = (TextView) itemView.findViewById(Resources.Id.tv_name);
        }

        public final TextView getName()
        {
            return this.nameView;
        }
    }
}
