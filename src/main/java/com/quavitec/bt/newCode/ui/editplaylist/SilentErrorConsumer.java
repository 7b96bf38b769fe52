/*
 * Shared error consumer that discards the throwable without logging, so failures passed to it
 * leave no trace.
 */
package com.quavitec.bt.newCode.ui.editplaylist;

import io.reactivex.functions.Consumer;

final class SilentErrorConsumer implements Consumer<Throwable> {
    public static final SilentErrorConsumer INSTANCE = new SilentErrorConsumer();

    SilentErrorConsumer() {
    }

    @Override
    public final void accept(Throwable it) {
    }
}
