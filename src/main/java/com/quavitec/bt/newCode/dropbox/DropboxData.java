/*
 * Carries a snapshot of songs, playlists, complete songs and a device id as one Parcelable value
 * with value equality. The constructor rejects null for all four fields, and equals, hashCode and
 * toString use those same four fields in the same order. writeToParcel and
 * DropboxDataCreator.createFromParcel work as a pair. Each list is written as a count followed by
 * its items, and the device id comes last. The reader must consume them in exactly that order and
 * in the same per-item style.
 */
package com.quavitec.bt.newCode.dropbox;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.model.Song;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class DropboxData implements Parcelable {

        /**
         * Android looks up this static CREATOR by name when unparcelling. It is raw-typed, so
         * createFromParcel returns Object and callers must cast.
         */
        public static final Parcelable.Creator CREATOR = new DropboxDataCreator();
        private final List<Song> allSongs;
        private final List<Playlist> playlist;
        private final List<CompleteSong> completeSongs;
        private final String deviceId;

        /**
         * The lists are stored as given, not copied, so later changes made by the caller show
         * through the getters, equals and hashCode.
         */
        public DropboxData(List<Song> allSongs, List<Playlist> playlist, List<CompleteSong> completeSongs, String deviceId) {
                Intrinsics.checkParameterIsNotNull(allSongs, "allSongs");
                Intrinsics.checkParameterIsNotNull(playlist, "playlist");
                Intrinsics.checkParameterIsNotNull(completeSongs, "completeSongs");
                Intrinsics.checkParameterIsNotNull(deviceId, "deviceId");
                this.allSongs = allSongs;
                this.playlist = playlist;
                this.completeSongs = completeSongs;
                this.deviceId = deviceId;
        }

        public final List<Song> getAllSongs() {
                return this.allSongs;
        }

        public final List<Playlist> getPlaylist() {
                return this.playlist;
        }

        public final List<CompleteSong> getCompleteSongs() {
                return this.completeSongs;
        }

        public final String getDeviceId() {
                return this.deviceId;
        }

        @Override
        public final int describeContents() {
                // Returning 0 declares that the parcelled contents hold no file descriptors.
                return 0;
        }

        @Override
        public boolean equals(Object other) {
                // The same reference counts as equal without comparing fields. Intrinsics.areEqual
                // compares null-safely through equals.
                if (this != other) {
                        if (other instanceof DropboxData) {
                                DropboxData dropboxData = (DropboxData)other;
                                if (!Intrinsics.areEqual(this.allSongs, dropboxData.allSongs) || !Intrinsics.areEqual(this.playlist, dropboxData.playlist) || !Intrinsics.areEqual(this.completeSongs, dropboxData.completeSongs) || !Intrinsics.areEqual(this.deviceId, dropboxData.deviceId)) {
                                        return false;
                                }
                        } else {
                                return false;
                        }
                }
                return true;
        }

        @Override
        public int hashCode() {
                List<Song> songs = this.allSongs;
                int deviceIdHash = 0;
                int songsHash = songs != null ? songs.hashCode() : 0;
                List<Playlist> playlists = this.playlist;
                int playlistHash = playlists != null ? playlists.hashCode() : 0;
                List<CompleteSong> completes = this.completeSongs;
                int completeSongsHash = completes != null ? completes.hashCode() : 0;
                String id = this.deviceId;
                if (id != null) {
                        deviceIdHash = id.hashCode();
                }
                // This expands to ((songs*31 + playlist)*31 + completeSongs)*31 + deviceId. With
                // hashes 1, 2, 3 and 4 the steps are 33, 1023, 1026, 31806, and the result is
                // 31810. int overflow simply wraps.
                return ((completeSongsHash + ((playlistHash + songsHash * 31) * 31)) * 31) + deviceIdHash;
        }

        @Override
        public String toString() {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("DropboxData(allSongs=");
                stringBuilder.append(this.allSongs);
                stringBuilder.append(", playlist=");
                stringBuilder.append(this.playlist);
                stringBuilder.append(", completeSongs=");
                stringBuilder.append(this.completeSongs);
                stringBuilder.append(", deviceId=");
                stringBuilder.append(this.deviceId);
                stringBuilder.append(")");
                return stringBuilder.toString();
        }

        @Override
        public final void writeToParcel(Parcel parcel, int flags) {
                Intrinsics.checkParameterIsNotNull(parcel, "parcel");
                Collection<Song> songs = this.allSongs;
                // Songs are written bare through their own writeToParcel, with no class name. That
                // is why the reader must call Song.CREATOR directly.
                parcel.writeInt(songs.size());
                for (Song song : songs) {
                        song.writeToParcel(parcel, 0);
                }
                Collection<Playlist> playlists = this.playlist;
                parcel.writeInt(playlists.size());
                for (Playlist item : playlists) {
                        // Playlists go through writeParcelable, which writes the class name first,
                        // and readParcelable on the reading side relies on that. Changing either
                        // list's style on only one side breaks the parcel.
                        parcel.writeParcelable(item, flags);
                }
                Collection<CompleteSong> completes = this.completeSongs;
                parcel.writeInt(completes.size());
                for (CompleteSong completeSong : completes) {
                        completeSong.writeToParcel(parcel, 0);
                }
                // The device id is written after the three lists, so it must be read after them.
                parcel.writeString(this.deviceId);
        }

        public static final class DropboxDataCreator
                implements Parcelable.Creator {
                @Override
                public final Object createFromParcel(Parcel parcel) {
                        Intrinsics.checkParameterIsNotNull(parcel, "in");
                        int count = parcel.readInt();
                        List<Song> songs = new ArrayList<>(count);
                        // The loop counts down from the written size, so a count of 0 yields an
                        // empty list and reads nothing.
                        while (count != 0) {
                                songs.add((Song) Song.CREATOR.createFromParcel(parcel));
                                --count;
                        }
                        count = parcel.readInt();
                        List<Playlist> playlists = new ArrayList<>(count);
                        while (count != 0) {
                                // DropboxData's class loader is passed so that the Playlist class
                                // named in the parcel can be resolved.
                                playlists.add((Playlist) parcel.readParcelable(DropboxData.class.getClassLoader()));
                                --count;
                        }
                        count = parcel.readInt();
                        List<CompleteSong> completeSongs = new ArrayList<>(count);
                        while (count != 0) {
                                completeSongs.add((CompleteSong) CompleteSong.CREATOR.createFromParcel(parcel));
                                --count;
                        }
                        // The device id is read last, after all three lists, matching the order in
                        // writeToParcel.
                        return new DropboxData(songs, playlists, completeSongs, parcel.readString());
                }

                @Override
                public final Object[] newArray(int size) {
                        // Android uses this to create typed arrays of this Parcelable.
                        return new DropboxData[size];
                }
        }

}
