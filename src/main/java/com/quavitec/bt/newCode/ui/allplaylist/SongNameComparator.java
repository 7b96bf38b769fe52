/*
 * Sorts Song objects by name; compare only forwards both songs to compareByName, which reduces
 * String.compareTo to -1, 0 or 1.
 */
package com.quavitec.bt.newCode.ui.allplaylist;

import kotlin.jvm.internal.Intrinsics;

import com.quavitec.bt.newCode.data.model.Song;

import java.util.Comparator;

public final class SongNameComparator implements Comparator<Song> {

    /**
     * Package-private, so only code in this package can create the comparator.
     */
    SongNameComparator() {
    }

    /**
     * Orders songs by name using case-sensitive String.compareTo and returns only -1, 0 or 1; "B"
     * (66) sorts before "a" (97).
     */
    public int compareByName(Song p1, Song p2) {
        // A null song throws here, before getName is read.
        Intrinsics.checkParameterIsNotNull(p1, "p1");
        Intrinsics.checkParameterIsNotNull(p2, "p2");
        if (p1.getName().compareTo(p2.getName()) > 0)
            return 1;
        // Reached only when compareTo was not positive, so names that differ give -1.
        return Intrinsics.areEqual(p1.getName(), p2.getName()) ? 0 : -1;
    }

    @Override
    public int compare(Song first, Song second) {
        return compareByName(first, second);
    }
}
