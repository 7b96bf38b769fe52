/*
 * Holds one song as it sits in one playlist, combining the playlist-entry settings (auto play,
 * delay, volume, start and end, sequence) with the song's own name, duration and path and the
 * playlist's name, and carries it across Android Parcels. The constructor rejects a null in any of
 * its four strings. writeToParcel and CompleteSongCreator.createFromParcel must keep the same
 * field order, because a Parcel is read back strictly in the order it was written. equals and
 * hashCode both cover all fourteen fields, so two instances that differ only in, say, volume are
 * neither equal nor the same hash key.
 */
package com.quavitec.bt.newCode.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class CompleteSong implements Parcelable {
    private boolean autoPlay;
    private long delay;
    private String displayName;
    private long duration;
    private long end;
    private String originalName;
    private long playlistId;
    private String playlistName;
    private String path;
    private long rowId;
    private int sequence;
    private long songId;
    private long start;
    private int volume;
    /**
     * Android's Parcel machinery looks up this public static field named CREATOR to rebuild
     * instances, so renaming or removing it breaks unparcelling.
     */
    public static final Creator CREATOR = new CompleteSongCreator();

    public CompleteSong(
            long rowId,
            long songId,
            long playlistId,
            String displayName,
            boolean autoPlay,
            long delay,
            int volume,
            long start,
            long end,
            int sequence,
            String originalName,
            long duration,
            String path,
            String playlistName) {

        // Each check throws on null, so all four strings start non-null; originalName, path and
        // playlistName have no setters and stay that way.
        Intrinsics.checkParameterIsNotNull(displayName, "displayName");
        Intrinsics.checkParameterIsNotNull(originalName, "originalName");
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(playlistName, "playlistName");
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
        this.originalName = originalName;
        this.duration = duration;
        this.path = path;
        this.playlistName = playlistName;
    }

    public final long getRowId() {
        return this.rowId;
    }

    public final long getSongId() {
        return this.songId;
    }

    public final long getPlaylistId() {
        return this.playlistId;
    }

    public final String getDisplayName() {
        return this.displayName;
    }

    public final void setDisplayName(String displayName) {
        // Keeps displayName non-null after construction as well.
        Intrinsics.checkParameterIsNotNull(displayName, "<set-?>");
        this.displayName = displayName;
    }

    public final boolean getAutoPlay() {
        return this.autoPlay;
    }

    public final void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public final long getDelay() {
        return this.delay;
    }

    public final void setDelay(long delay) {
        this.delay = delay;
    }

    public final int getVolume() {
        return this.volume;
    }

    public final void setVolume(int volume) {
        this.volume = volume;
    }

    public final long getStart() {
        return this.start;
    }

    public final void setStart(long start) {
        this.start = start;
    }

    public final long getEnd() {
        return this.end;
    }

    public final void setEnd(long end) {
        this.end = end;
    }

    public final int getSequence() {
        return this.sequence;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public final String getOriginalName() {
        return this.originalName;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getPlaylistName() {
        return this.playlistName;
    }

    public String toString() {
        // The row id is printed under the label _ID, not rowId.
        return "CompleteSong(_ID=" + this.rowId + ", songId=" + this.songId + ", playlistId=" + this.playlistId + ", displayName=" + this.displayName + ", autoPlay=" + this.autoPlay + ", delay=" + this.delay + ", volume=" + this.volume + ", start=" + this.start + ", end=" + this.end + ", sequence=" + this.sequence + ", originalName=" + this.originalName + ", duration=" + this.duration + ", path=" + this.path + ", playlistName=" + this.playlistName + ")";
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // Write order is the wire format: createFromParcel reads the same fourteen values in
        // exactly this sequence, so a field added here must be added at the same position there.
        parcel.writeLong(this.rowId);
        parcel.writeLong(this.songId);
        parcel.writeLong(this.playlistId);
        parcel.writeString(this.displayName);
        // autoPlay goes out as int 1 or 0 and is read back as != 0, so any nonzero int would
        // restore true.
        parcel.writeInt(this.autoPlay ? 1 : 0);
        parcel.writeLong(this.delay);
        parcel.writeInt(this.volume);
        parcel.writeLong(this.start);
        parcel.writeLong(this.end);
        parcel.writeInt(this.sequence);
        parcel.writeString(this.originalName);
        parcel.writeLong(this.duration);
        parcel.writeString(this.path);
        parcel.writeString(this.playlistName);
    }

    @Override
    public boolean equals(Object other) {
        // Identity short-circuits to true; otherwise the other object must be a CompleteSong (null
        // fails instanceof) and every field must match, strings compared through null-tolerant
        // Intrinsics.areEqual.
        if (this != other) {
            if (other instanceof CompleteSong) {
                CompleteSong other1 = (CompleteSong) other;
                if (this.rowId == other1.rowId && this.songId == other1.songId && this.playlistId == other1.playlistId && Intrinsics.areEqual(this.displayName, other1.displayName) && this.autoPlay == other1.autoPlay && this.delay == other1.delay && this.volume == other1.volume && this.start == other1.start && this.end == other1.end && this.sequence == other1.sequence && Intrinsics.areEqual(this.originalName, other1.originalName) && this.duration == other1.duration && Intrinsics.areEqual(this.path, other1.path) && Intrinsics.areEqual(this.playlistName, other1.playlistName)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Builds the usual 31-based polynomial over all fields in equals order; each long is
        // folded to int as high half XOR low half, e.g. rowId 1 gives 1 while 4294967297 (2^32 +
        // 1) gives 0.
        long rowId = this.rowId;
        int result = ((((((int) (rowId ^ (rowId >>> 32))) * 31) + ((int) (this.songId ^ (this.songId >>> 32)))) * 31) + ((int) (this.playlistId ^ (this.playlistId >>> 32)))) * 31;
        String displayName = this.displayName;
        int playlistNameHash = 0;
        int displayNameHash = (result + (displayName != null ? displayName.hashCode() : 0)) * 31;
        // autoPlay contributes 1 for true and 0 for false.
        int autoPlay = this.autoPlay ? 1 : 0;
        int autoPlayHash = (displayNameHash + autoPlay) * 31;
        long delay = this.delay;
        int volumeHash = (((autoPlayHash + ((int) (delay ^ (delay >>> 32)))) * 31) + this.volume) * 31;
        long start = this.start;
        long end = this.end;
        int sequenceHash = (((((volumeHash + ((int) (start ^ (start >>> 32)))) * 31) + ((int) (end ^ (end >>> 32)))) * 31) + this.sequence) * 31;
        String originalName = this.originalName;
        int originalNameHash = (sequenceHash + (originalName != null ? originalName.hashCode() : 0)) * 31;
        long duration = this.duration;
        int durationHash = (originalNameHash + ((int) (duration ^ (duration >>> 32)))) * 31;
        String path = this.path;
        int pathHash = (durationHash + (path != null ? path.hashCode() : 0)) * 31;
        String playlistName = this.playlistName;
        if (playlistName != null) {
            playlistNameHash = playlistName.hashCode();
        }
        // playlistName is the last term and is added without a further multiply by 31.
        return pathHash + playlistNameHash;
    }

    public static final class CompleteSongCreator implements Creator {

        @Override
        public final Object createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            // Arguments are evaluated left to right, so the reads follow writeToParcel's order; a
            // null string read here makes the constructor's check throw.
            return new CompleteSong(
                    in.readLong(),
                    in.readLong(),
                    in.readLong(),
                    in.readString(),
                    in.readInt() != 0,
                    in.readLong(),
                    in.readInt(),
                    in.readLong(),
                    in.readLong(),
                    in.readInt(),
                    in.readString(),
                    in.readLong(),
                    in.readString(),
                    in.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            // Returns an empty typed array of the requested length for the Parcel framework to
            // fill.
            return new CompleteSong[size];
        }
    }
}
