/*
 * Holds one instance each of the song, playlist-song, playlist and file repositories, all created
 * eagerly in the constructor. Each getter returns the same stored instance every time, so callers
 * sharing this provider share the repositories' state.
 */
package com.quavitec.bt.newCode.data;

import android.app.Application;

import com.quavitec.bt.newCode.data.media.FileRepository;
import com.quavitec.bt.newCode.data.media.LocalSongRepository;
import com.quavitec.bt.newCode.data.media.PlaylistRepository;
import com.quavitec.bt.newCode.data.media.PlaylistSongRepository;

public final class AppDataProvider {

    private final Application app;

    private LocalSongRepository songRepository;

    private PlaylistSongRepository playlistSongRepository;

    private PlaylistRepository playlistRepository;

    private FileRepository fileRepository;

    /**
     * Only the song and file repositories receive the Application. Both playlist repositories are
     * built without it.
     */
    public AppDataProvider(Application context) {
        this.app = context;
        this.songRepository = new LocalSongRepository(this.app);
        this.playlistSongRepository = new PlaylistSongRepository();
        this.playlistRepository = new PlaylistRepository();
        this.fileRepository = new FileRepository(this.app);
    }

    public final LocalSongRepository getRepository() {
        return this.songRepository;
    }

    public final PlaylistSongRepository getPlaylistSongRepository() {
        return this.playlistSongRepository;
    }

    public final PlaylistRepository getPlaylistStore() {
        return this.playlistRepository;
    }

    public final FileRepository getFileRepository() {
        return this.fileRepository;
    }

}
