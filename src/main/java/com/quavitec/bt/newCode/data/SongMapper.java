/*
 * Converts between song records in three shapes. It turns joined CompleteSong rows into
 * PlaylistSong models or Song entities, and turns plain Songs into new PlaylistSong entries for a
 * playlist. maxSequence feeds toPlaylistModels, so appended entries continue numbering after the
 * existing highest sequence. The shared INSTANCE holds no state.
 */
package com.quavitec.bt.newCode.data;

import android.util.Log;

import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.PlaylistSong;
import com.quavitec.bt.newCode.data.model.Song;

import java.util.ArrayList;
import java.util.List;

public final class SongMapper {

    public static final SongMapper INSTANCE = new SongMapper();

    private SongMapper() {
    }

    public final PlaylistSong toModel(CompleteSong c) {
        return new PlaylistSong(c.getRowId(), c.getSongId(), c.getPlaylistId(), c.getDisplayName(), c.getAutoPlay(), c.getDelay(), c.getVolume(), c.getStart(), c.getEnd(), c.getSequence());
    }

    /**
     * Keeps input order. An empty list gives an empty result.
     */
    public final ArrayList<PlaylistSong> toModels(List<CompleteSong> list) {
        ArrayList<PlaylistSong> songs = new ArrayList<>();
        for (CompleteSong song : list) {
            songs.add(toModel(song));
        }
        return songs;
    }

    public final ArrayList<PlaylistSong> toPlaylistModels(List<Song> list, long playlistId, int maxSequence) {
        ArrayList<PlaylistSong> songs = new ArrayList<>();
        int size = list.size();
        // New entries are numbered after the given highest sequence
        for (int i = 0; i < size; i++) {
            Song song = list.get(i);
            // With maxSequence 4 and three songs, the sequences are 5, 6 and 7. With -1 from an
            // empty playlist, they are 0, 1 and 2. The display name is the song's file name
            // without its extension.
            songs.add(new PlaylistSong(playlistId, song.getRowId(), INSTANCE.extractBaseName(song.getName()), song.getDuration(), i + maxSequence + 1));
        }
        return songs;
    }

    public final String extractBaseName(String name) {
        try {
            // For "a.b.mp3" this finds the last dot, giving "a.b", and ".mp3" gives "". A null
            // name throws here and falls to the catch, which returns "".
            int index = name.lastIndexOf(".");
            // Keeps only the text before index. A name with no dot is kept whole.
            if (0 <= index && name.length() > index) {
                name = name.substring(0, index);
                return name;
            }
            return name;
        } catch (Exception e) {
            Log.e("Tag", String.valueOf(e.getMessage()));
            return "";
        }
    }

    public final int maxSequence(List<CompleteSong> list) {
        // Starts at -1, so an empty list returns -1 and toPlaylistModels then numbers new entries
        // from 0.
        int maxSequence = -1;
        for (CompleteSong item : list) {
            if (item.getSequence() > maxSequence) {
                maxSequence = item.getSequence();
            }
        }
        return maxSequence;
    }

    public final Song toEntity(CompleteSong c) {
        // Rebuilds the Song entity from the joined row's song id, original name, duration and
        // path, not from its display name.
        return new Song(c.getSongId(), c.getOriginalName(), c.getDuration(), c.getPath());
    }
}
