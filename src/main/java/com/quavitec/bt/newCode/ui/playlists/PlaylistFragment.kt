/*
 * Shows the stored playlists as a vertical list and lets a long press hand the chosen playlist to
 * the host activity. When the view is created, onViewCreated builds the adapter over the playlists
 * list, creates a PlaylistPresenter and asks it to load. Results come back through showPlaylists,
 * which refills that list in place and refreshes the adapter. The presenter is detached in
 * onDestroy.
 */
package com.quavitec.bt.newCode.ui.playlists

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.quavitec.bluetooth.BTMusicPlayerActivity
import com.quavitec.bluetooth.R
import com.quavitec.bt.newCode.BaseFragment
import com.quavitec.bt.newCode.data.AppDataProvider
import com.quavitec.bt.newCode.data.model.Playlist
import com.quavitec.bt.newCode.ui.common.ItemActionListener
import com.quavitec.bt.newCode.ui.playlistsong.PlaylistSongFragment
import android.support.v7.widget.RecyclerView

class PlaylistFragment : BaseFragment(), PlaylistContract.PlaylistView, ItemActionListener {

    /**
     * A val that showPlaylists only clears and refills, so the list object passed to the adapter
     * at setup is always the one holding the current rows.
     */
    private val playlists = ArrayList<Playlist>()
    private lateinit var adapter: PlaylistAdapter
    /**
     * Looks the RecyclerView up again on every access; view!! throws if this is used before
     * onCreateView returns or after the view is destroyed.
     */
    private val recycler get() = view!!.findViewById<RecyclerView>(R.id.recycler)!!
    override fun getContext(): Context? =
        activity

    private fun setupRecycler() {
        adapter = PlaylistAdapter(activity!!, playlists, this)
        recycler.layoutManager = LinearLayoutManager(activity, LinearLayout.VERTICAL, false)
        recycler.adapter = adapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_playlist, container, false)
    }

    val hostActivity: Activity? get() = activity

    private lateinit var presenter: PlaylistPresenter

    @TargetApi(23)
    override fun onAttach(context: Context?) {
        super.onAttach(context)

        Log.d(PlaylistSongFragment.tag, "onAttach")

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter has to exist before loading starts, because showPlaylists calls
        // notifyDataSetChanged on the lateinit adapter.
        setupRecycler()
        presenter = PlaylistPresenter(AppDataProvider(activity!!.application), this)
        presenter.loadPlaylists()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }

    override fun handleRequest(message: Int) {
        showToastFromRes(message)
    }

    override fun showPlaylists(playlists: MutableList<Playlist>) {
        this.playlists.clear()
        this.playlists.addAll(playlists)
        adapter.notifyDataSetChanged()
        // With zero playlists the recycler is set to GONE; with one or more it is VISIBLE again.
        recycler.visibility = if (this.playlists.size == 0) View.GONE else View.VISIBLE
    }

    override fun onItemClick(position: Int) {
    }

    // The position indexes playlists, which mirrors the adapter's rows; the host must be a
    // BTMusicPlayerActivity.
    override fun onItemLongClick(position: Int) {
        (activity as BTMusicPlayerActivity).showPlaylistSelector(playlists[position])
    }

    companion object {
        val tag = "MainPlaylistFragment"
    }
}
