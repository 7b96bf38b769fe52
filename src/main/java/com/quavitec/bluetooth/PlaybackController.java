package com.quavitec.bluetooth;

import android.content.Context;

/**
 * The player builds one over its context and holds it; nothing is called on it.
 */
public class PlaybackController {
    private final Context context;

    public PlaybackController(Context context) {
        this.context = context;
    }
}
