/*
 * Represents one entry of a playlist: which song, its position (sequence), playback settings such
 * as autoPlay, delay, volume and the start and end points, and the entry's own row id, passed
 * across Android Parcels. The short constructor fills the playback settings with fixed values,
 * while the full constructor takes every field and is what PlaylistSongCreator uses when reading.
 * The field order in writeToParcel and createFromParcel must stay identical. rowId and playlistId
 * have setters, and equals and hashCode include both, so changing either alters the hash of an
 * instance already stored in a hash-based collection.
 */
package com.quavitec.bt.newCode.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class PlaylistSong implements Parcelable {
    private boolean autoPlay;
    private long delay;
    private String displayName;
    private long end;
    private long playlistId;
    private long rowId;
    private int sequence;
    private long songId;
    private long start;
    private int volume;
    /**
     * The Parcel framework finds this public static CREATOR field by name to rebuild instances.
     */
    public static final Creator CREATOR = new PlaylistSongCreator();

    /**
     * Parameter order here is playlistId before songId, the reverse of the full constructor, so
     * callers must not swap them.
     */
    public PlaylistSong(
            long playlistId,
            long songId,
            String displayName,
            long end,
            int sequence) {
        // Fixed values: rowId 0, autoPlay true, delay 0, volume 8, start 0; e.g. PlaylistSong(3,
        // 42, name, 9000, 1) gives playlist 3, song 42, end 9000, sequence 1 and volume 8.
        this(0L, songId, playlistId, displayName, true, 0L, 8, 0L, end, sequence);
        Intrinsics.checkParameterIsNotNull(displayName, "displayName");
    }

    public PlaylistSong(
            long rowId,
            long songId,
            long playlistId,
            String displayName,
            boolean autoPlay,
            long delay,
            int volume,
            long start,
            long end,
            int sequence) {
        // Throws on a null displayName, so every instance starts with a non-null one; it has no
        // setter.
        Intrinsics.checkParameterIsNotNull(displayName, "displayName");
        this.rowId = rowId;
        this.songId = songId;
        this.playlistId = playlistId;
        this.displayName = displayName;
        this.autoPlay = autoPlay;
        this.delay = delay;
        this.volume = volume;
        this.start = start;
        this.end = end;
        this.sequence = sequence;
    }

    public final long getRowId() {
        return this.rowId;
    }

    public final void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public final long getSongId() {
        return this.songId;
    }

    public final long getPlaylistId() {
        return this.playlistId;
    }

    public final void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final boolean getAutoPlay() {
        return this.autoPlay;
    }

    public final long getDelay() {
        return this.delay;
    }

    public final int getVolume() {
        return this.volume;
    }

    public final long getStart() {
        return this.start;
    }

    public final long getEnd() {
        return this.end;
    }

    public final int getSequence() {
        return this.sequence;
    }

    public String toString() {
        return "PlaylistSong(_ID=" + this.rowId + ", songId=" + this.songId + ", playlistId=" + this.playlistId + ", displayName=" + this.displayName + ", autoPlay=" + this.autoPlay + ", delay=" + this.delay + ", volume=" + this.volume + ", start=" + this.start + ", end=" + this.end + ", sequence=" + this.sequence + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // This sequence of ten values is the wire format; createFromParcel reads them back in the
        // same order.
        parcel.writeLong(this.rowId);
        parcel.writeLong(this.songId);
        parcel.writeLong(this.playlistId);
        parcel.writeString(this.displayName);
        // autoPlay is sent as int 1 or 0 and restored as != 0.
        parcel.writeInt(this.autoPlay ? 1 : 0);
        parcel.writeLong(this.delay);
        parcel.writeInt(this.volume);
        parcel.writeLong(this.start);
        parcel.writeLong(this.end);
        parcel.writeInt(this.sequence);
    }

    @Override
    public boolean equals(Object other) {
        // Identity returns true; otherwise the other object must be a PlaylistSong and all ten
        // fields must match, displayName through null-tolerant Intrinsics.areEqual.
        if (this != other) {
            if (other instanceof PlaylistSong) {
                PlaylistSong other1 = (PlaylistSong) other;
                if (this.rowId == other1.rowId && this.songId == other1.songId && this.playlistId == other1.playlistId && Intrinsics.areEqual(this.displayName, other1.displayName) && this.autoPlay == other1.autoPlay && this.delay == other1.delay && this.volume == other1.volume && this.start == other1.start && this.end == other1.end && this.sequence == other1.sequence) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-based polynomial over the ten equals fields in order, each long folded as
        // high half XOR low half.
        long rowId = this.rowId;
        int result = ((((int) (rowId ^ (rowId >>> 32))) * 31) + ((int) (this.songId ^ (this.songId >>> 32)))) * 31;
        long playlistId = this.playlistId;
        result = ((result + ((int) (playlistId ^ (playlistId >>> 32)))) * 31) + (this.displayName != null ? this.displayName.hashCode() : 0);
        // displayName's hash is already added, so this multiply shifts it before autoPlay's 1 or 0
        // is added.
        int shifted = result * 31;
        int autoPlay = this.autoPlay ? 1 : 0;
        result = (shifted + autoPlay) * 31;
        long delay = this.delay;
        result = ((((result + ((int) (delay ^ (delay >>> 32)))) * 31) + this.volume) * 31);
        long start = this.start;
        long end = this.end;
        // sequence is the final term and is added without a further multiply.
        return (((result + ((int) (start ^ (start >>> 32)))) * 31) + ((int) (end ^ (end >>> 32)))) * 31 + this.sequence;
    }

    public static final class PlaylistSongCreator implements Creator {

        @Override
        public final Object createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            // Feeds the full constructor in write order, so a null string from the parcel fails
            // its displayName check.
            return new PlaylistSong(
                    in.readLong(),
                    in.readLong(),
                    in.readLong(),
                    in.readString(),
                    in.readInt() != 0,
                    in.readLong(),
                    in.readInt(),
                    in.readLong(),
                    in.readLong(),
                    in.readInt());
        }

        @Override
        public final Object[] newArray(int size) {
            // Returns an empty typed array of the requested length for the Parcel framework to
            // fill.
            return new PlaylistSong[size];
        }
    }
}
