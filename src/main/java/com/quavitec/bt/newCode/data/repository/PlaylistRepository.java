/*
 * Declares playlist repository operations that return RxJava Completables: adding songs to a
 * playlist, and updating a playlist's modification time together with a sync flag. Each nested
 * Defaults class is a static helper that fills omitted arguments from a bit mask and then calls
 * the interface method on the instance it is given.
 */
package com.quavitec.bt.newCode.data.repository;

import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.model.Song;

import java.util.ArrayList;
import java.util.List;

public interface PlaylistRepository {

    interface PlaylistSongAdder {

        final class PlaylistSongAdderDefaults {
            // Kotlin default-argument bridge: bit 4 of the mask means completeSongs was omitted.
            public static io.reactivex.Completable addSongsToPlaylist$default(PlaylistSongAdder playlistSongAdder, long playlistId, List songs, List completeSongs, int mask, Object superCall) {
                // A non-null superCall always throws; otherwise only bit 4 is tested, so other
                // mask bits leave playlistId and songs as passed.
                if (superCall == null) {
                    if ((mask & 4) != 0) {
                        // A fresh empty ArrayList is made on each call, so no default list is
                        // shared between calls.
                        completeSongs = new ArrayList();
                        return playlistSongAdder.addSongsToPlaylist(playlistId, songs, completeSongs);
                    }
                    return playlistSongAdder.addSongsToPlaylist(playlistId, songs, completeSongs);
                }
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: addSongsToPlaylist");
            }
        }

        /**
         * completeSongs is the argument the helper above can supply as an empty list.
         */
        io.reactivex.Completable addSongsToPlaylist(long playlistId, List<Song> songs, List<CompleteSong> completeSongs);

    }

    interface ModifiedOnUpdater {

        final class ModifiedOnUpdaterDefaults {
            // Kotlin default-argument bridge: bit 2 of the mask means synced was omitted.
            public static io.reactivex.Completable updateModifiedOn$default(ModifiedOnUpdater modifiedOnUpdater, Playlist playlist, boolean synced, int mask, Object superCall) {
                // A non-null superCall always throws; otherwise only bit 2 matters, e.g. mask 0 or
                // 1 passes synced through unchanged.
                if (superCall == null) {
                    if ((mask & 2) != 0) {
                        // When bit 2 is set the passed synced is ignored and false is used.
                        synced = false;
                        return modifiedOnUpdater.updateModifiedOn(playlist, synced);
                    }
                    return modifiedOnUpdater.updateModifiedOn(playlist, synced);
                }
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: updateModifiedOn");
            }
        }

        /**
         * synced defaults to false when called through the helper with bit 2 set.
         */
        io.reactivex.Completable updateModifiedOn(Playlist playlist, boolean synced);

    }
}
