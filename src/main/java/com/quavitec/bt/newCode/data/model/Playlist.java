/*
 * Holds a playlist's row id, name, sync flag and modification time, and passes it through Android
 * Parcels via PlaylistCreator. Defaults come from the masked constructor: rowId -1, an empty name,
 * not synced, and the current time for modifiedOn; the no-argument constructor takes all four
 * defaults and the Parcel constructor takes only the time. isEmpty treats rowId -1 or an empty
 * name as no playlist, and clear returns an instance to that state. modifiedOn is never written to
 * a Parcel, so an unparcelled copy gets the time of reading and can fail equals against its
 * source.
 */
package com.quavitec.bt.newCode.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Playlist implements Parcelable {
    private long modifiedOn;
    private String name;
    private long rowId;
    private boolean synced;
    /**
     * Built with a null marker, which the constructor ignores.
     */
    public static final PlaylistCreator CREATOR = new PlaylistCreator(null);

    public static final class PlaylistCreator implements Creator {
        private PlaylistCreator() {
        }

        /**
         * Ignores marker and runs the private constructor; CREATOR is created through this one.
         */
        public PlaylistCreator(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Delegates to the Parcel constructor, which consumes rowId, name and the synced byte.
         */
        public Playlist createPlaylist(Parcel parcel) {
            Intrinsics.checkParameterIsNotNull(parcel, "parcel");
            return new Playlist(parcel);
        }

        public Playlist[] newPlaylistArray(int size) {
            return new Playlist[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return createPlaylist(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return newPlaylistArray(size);
        }
    }

    // Kotlin default-argument constructor: each set mask bit replaces the matching argument with its default.
    public Playlist(long rowId, String name, boolean synced, long modifiedOn, int mask, DefaultConstructorMarker marker) {
        // For example, mask 8 keeps rowId, name and synced and stamps the current time, while mask
        // 15 yields -1, an empty name, false and the current time.
        this(
                (mask & 1) != 0 ? -1L : rowId,
                (mask & 2) != 0 ? "" : name,
                (mask & 4) != 0 ? false : synced,
                (mask & 8) != 0 ? System.currentTimeMillis() : modifiedOn);
    }

    public final long getRowId() {
        return this.rowId;
    }

    public final void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    public final boolean isSynced() {
        return this.synced;
    }

    public final void setSynced(boolean synced) {
        this.synced = synced;
    }

    public final long getModifiedOn() {
        return this.modifiedOn;
    }

    public final void setModifiedOn(long modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public Playlist(long rowId, String name, boolean synced, long modifiedOn) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.rowId = rowId;
        this.name = name;
        this.synced = synced;
        this.modifiedOn = modifiedOn;
    }

    public Playlist(Parcel parcel) {
        // Arguments run left to right, so the reads happen as readLong, readString, readByte,
        // matching writeToParcel; the 0L is discarded because mask 8 substitutes
        // System.currentTimeMillis().
        this(checkedParcel(parcel).readLong(), readName(parcel), parcel.readByte() != 0, 0L, 8, null);
    }

    // The checks run inside the arguments because the constructor call has to come first.
    private static Parcel checkedParcel(Parcel parcel) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        return parcel;
    }

    private static String readName(Parcel parcel) {
        String name = parcel.readString();
        // A null name read from the parcel throws here.
        Intrinsics.checkExpressionValueIsNotNull(name, "parcel.readString()");
        return name;
    }

    public final boolean isEmpty() {
        // Either condition suffices: id -1 with a non-empty name counts as empty, and so does id 5
        // with an empty name.
        if (this.rowId == -1 || this.name.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Leaves synced and modifiedOn untouched.
     */
    public final void replace(long rowId, String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        this.rowId = rowId;
        this.name = name;
    }

    public final void clear() {
        // Resets to the default rowId, name and synced but keeps modifiedOn, so isEmpty() is true
        // afterwards.
        this.rowId = -1L;
        this.name = "";
        this.synced = false;
    }

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // Only three values are written, the flag as a single byte 1 or 0; modifiedOn is omitted,
        // and Playlist(Parcel) fills it with the current time.
        parcel.writeLong(this.rowId);
        parcel.writeString(this.name);
        parcel.writeByte((byte) (this.synced ? 1 : 0));
    }

    public String toString() {
        return "Playlist(_ID=" + this.rowId + ", name=" + this.name + ", isSynced=" + this.synced + ", modifiedOn=" + this.modifiedOn + ")";
    }

    public Playlist() {
        // Mask 15 sets all four default bits, so the passed 0L, null, false and 0L are all
        // replaced; the null name is allowed only because it is swapped for the default before the
        // non-null check.
        this(0L, null, false, 0L, 15, null);
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Playlist) {
                Playlist playlist = (Playlist) other;
                if (this.rowId == playlist.rowId && Intrinsics.areEqual(this.name, playlist.name) && this.synced == playlist.synced && this.modifiedOn == playlist.modifiedOn) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        long rowId = this.rowId;
        // Same 31-based scheme over the four equals fields in order, with longs folded as high XOR
        // low half.
        int result = ((((int) (rowId ^ (rowId >>> 32))) * 31) + (this.name != null ? this.name.hashCode() : 0)) * 31;
        int synced = this.synced ? 1 : 0;
        result = (result + synced) * 31;
        long modifiedOn = this.modifiedOn;
        return result + ((int) (modifiedOn ^ (modifiedOn >>> 32)));
    }
}
