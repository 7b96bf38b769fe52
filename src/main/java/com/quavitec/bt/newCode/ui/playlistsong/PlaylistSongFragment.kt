/*
 * Shows the songs of one playlist and lets a long press apply that playlist, its loaded songs and
 * the pressed position through the host activity. The playlist has to be supplied with setPlaylist
 * before onViewCreated runs. onViewCreated then sets up the recycler, creates a
 * PlaylistSongPresenter and asks it to load that playlist's songs, which arrive through showSongs.
 * A back button returns the host to its song list, and the presenter is unsubscribed in onDestroy.
 */
package com.quavitec.bt.newCode.ui.playlistsong

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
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
import com.quavitec.bt.newCode.data.model.CompleteSong
import com.quavitec.bt.newCode.data.model.Playlist
import com.quavitec.bt.newCode.ui.common.ItemActionListener
import android.support.v7.widget.RecyclerView

class PlaylistSongFragment : BaseFragment(),
        PlaylistSongContract.View, ItemActionListener {

    override fun getContext(): Context? =
        activity

    private lateinit var adapter: PlaylistSongAdapter
    private val recycler get() = view!!.findViewById<RecyclerView>(R.id.recycler)!!
    private lateinit var presenter: PlaylistSongPresenter
    /**
     * Refilled in place by showSongs. The same list is passed along on a long press, so the
     * position given there indexes these rows.
     */
    private val songs = ArrayList<CompleteSong>()
    private lateinit var playlist: Playlist

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_main_playlist_song, container, false)
    }

    override fun onPrepare() {
        super.onPrepare()
    }

    /**
     * Songs load only if this runs before the view is created; a later call only stores the
     * playlist.
     */
    fun setPlaylist(playlist: Playlist) {
        this.playlist = playlist
    }

    private fun setupRecycler() {
        adapter = PlaylistSongAdapter(activity!!, songs, this)
        recycler.layoutManager = LinearLayoutManager(activity, LinearLayout.VERTICAL, false)
        recycler.adapter = adapter
    }

    override fun onPause() {
        super.onPause()
        Log.d(PlaylistSongFragment.tag,"pause")
    }

    /**
     * Messages are ignored on this screen, while the playlists screen shows them as a toast.
     */
    override fun handleRequest(message: Int) {

    }

    val hostActivity: Activity? get() = activity

    override fun onDestroy() {
        super.onDestroy()
        Log.d(PlaylistSongFragment.tag,"destroy")
        presenter.unsubscribe()
    }

    override fun onDetach() {
        super.onDetach()
        Log.d(PlaylistSongFragment.tag,"detach")
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        Log.d(PlaylistSongFragment.tag, "onAttach")
    }

    override fun onAttachFragment(childFragment: Fragment?) {
        super.onAttachFragment(childFragment)
        Log.d(PlaylistSongFragment.tag, "onAttchFragment")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        presenter = PlaylistSongPresenter(AppDataProvider(activity!!.application), this)
        // If no playlist was set, no load is requested and the list stays empty.
        if (::playlist.isInitialized) presenter.loadSongs(playlist)
        // back button
        view.findViewById<View>(R.id.btn_back)!!.setOnClickListener{
            // Any exception, such as a host that is not a BTMusicPlayerActivity, is caught and
            // only its message is logged.
            try{
                Log.i("Tag","")
                (activity as BTMusicPlayerActivity).showSongList()
            }
            catch (ex : Exception)
            {
                Log.e("Tag", "${ex.message}")
            }
        }
    }

    override fun showSongs(songs: List<CompleteSong>) {
        this.songs.clear()
        this.songs.addAll(songs)
        adapter.notifyDataSetChanged()
        // An empty song list hides the recycler, and a non-empty one shows it again.
        recycler.visibility = if (this.songs.size == 0) View.GONE else View.VISIBLE
    }

    override fun onItemClick(position: Int) {

    }

    override fun onItemLongClick(position: Int) {
        (activity as BTMusicPlayerActivity).applyPlaylist(playlist, songs, position)
    }

    companion object {
        val tag = "MainPlaylistSong"
    }

}
