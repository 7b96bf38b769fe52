/*
 * Holds a song's row id, name, duration and file path, all fixed after construction because there
 * are no setters, and crosses Android Parcels through SongCreator. writeToParcel and
 * createFromParcel both use the order rowId, name, duration, path, and equals and hashCode both
 * use all four fields.
 */
package com.quavitec.bt.newCode.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class Song implements Parcelable {
    private long duration;

    private String name;
    private String path;
    private long rowId;
    public static final Creator CREATOR = new SongCreator();

    public Song(long rowId, String name, long duration, String path) {
        // Null name or path throws, so both stay non-null for the life of the instance.
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(path, "path");
        this.rowId = rowId;
        this.name = name;
        this.duration = duration;
        this.path = path;
    }

    public final long getRowId() {
        return this.rowId;
    }

    public final String getName() {
        return this.name;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final String getPath() {
        return this.path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        // Wire order rowId, name, duration, path; SongCreator reads in this same order.
        parcel.writeLong(this.rowId);
        parcel.writeString(this.name);
        parcel.writeLong(this.duration);
        parcel.writeString(this.path);
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Song) {
                Song other1 = (Song) other;
                if (this.rowId == other1.rowId && Intrinsics.areEqual(this.name, other1.name) && this.duration == other1.duration && Intrinsics.areEqual(this.path, other1.path)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        long rowId = this.rowId;
        // The extra multiply by 31 before adding duration times 31 gives (rowId*31 + name)*961 +
        // duration*31 + path, the same value as the usual nested 31-polynomial.
        int result = ((((int) (rowId ^ (rowId >>> 32))) * 31) + (this.name != null ? this.name.hashCode() : 0)) * 31;
        long duration = this.duration;
        result *= 31;
        String path = this.path;
        return result + ((int) (duration ^ (duration >>> 32))) * 31 + (path != null ? path.hashCode() : 0);
    }

    public String toString() {
        return "Song(_ID=" + this.rowId + ", name=" + this.name + ", duration=" + this.duration + ", path=" + this.path + ")";
    }

    public static final class SongCreator implements Creator {

        @Override
        public final Object createFromParcel(Parcel in) {
            Intrinsics.checkParameterIsNotNull(in, "in");
            // Reads in write order; a null string from the parcel makes the constructor throw.
            return new Song(
                    in.readLong(),
                    in.readString(),
                    in.readLong(),
                    in.readString());
        }

        @Override
        public final Object[] newArray(int size) {
            // Empty typed array of the requested length for the Parcel framework to fill.
            return new Song[size];
        }
    }
}
