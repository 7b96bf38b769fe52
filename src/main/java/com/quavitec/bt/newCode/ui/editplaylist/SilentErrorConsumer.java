package com.quavitec.bt.newCode.ui.editplaylist;

import a.b.d.d_2;

/**
 * Discards every error, for calls where a failure should show nothing to the user.
 */
final class SilentErrorConsumer<T> implements d_2<Throwable> {
    public static final SilentErrorConsumer INSTANCE = new SilentErrorConsumer();

    SilentErrorConsumer() {
    }

    @Override
    public final void a(Throwable it) {
    }
}
