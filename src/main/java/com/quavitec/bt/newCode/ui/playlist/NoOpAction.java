/*
 * Shared RxJava Action whose run does nothing, used where a completion callback is required but
 * ignored.
 */
package com.quavitec.bt.newCode.ui.playlist;

final class NoOpAction implements io.reactivex.functions.Action {
    public static final NoOpAction INSTANCE = new NoOpAction();

    @Override
    public final void run() {
    }
}
