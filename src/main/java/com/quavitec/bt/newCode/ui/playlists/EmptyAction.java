/*
 * Shared no-op Action, used as an RxJava completion callback.
 */
package com.quavitec.bt.newCode.ui.playlists;

final class EmptyAction implements io.reactivex.functions.Action {

    public static final EmptyAction INSTANCE = new EmptyAction();

    @Override
    public final void run() {
    }
}
