package com.quavitec.bt.newCode.data;

import android.app.Application;

import com.quavitec.bt.newCode.data.media.FileRepository;
import com.quavitec.bt.newCode.data.media.LocalSongRepository;
import com.quavitec.bt.newCode.data.media.PlaylistRepository;
import com.quavitec.bt.newCode.data.media.PlaylistSongRepository;

public final class AppDataProvider {

    private final Application app;

    private LocalSongRepository repository;

    private PlaylistSongRepository converter;

    private PlaylistRepository playlistStore;

    private FileRepository playlistSongStore;

    /**
     * All four repositories are built here; the getters return these same instances and nothing in
     * this class reassigns them.
     */
    public AppDataProvider(Application context) {
        this.app = context;
        this.repository = new LocalSongRepository(this.app);
        this.converter = new PlaylistSongRepository();
        this.playlistStore = new PlaylistRepository();
        this.playlistSongStore = new FileRepository(this.app);
    }

    public final LocalSongRepository getRepository() {
        return this.repository;
    }

    public final PlaylistSongRepository getConverter() {
        return this.converter;
    }

    public final PlaylistRepository getPlaylistStore() {
        return this.playlistStore;
    }

    public final FileRepository getPlaylistSongStore() {
        return this.playlistSongStore;
    }

}
