package com.quavitec.bt.newCode.ui.playlist;

/**
 * Shared completion callback that intentionally does nothing. One INSTANCE serves all
 * subscriptions.
 */
final class NoOpAction implements a.b.d.a_2 {
    public static final NoOpAction INSTANCE = new NoOpAction();

    @Override
    public final void a() {
    }
}
