package com.quavitec.bt.newCode.ui.allplaylist;

// Completion callback that does nothing
final class EmptyAction implements io.reactivex.functions.Action {
    /**
     * Holds no state, so one shared instance is enough.
     */
    public static final EmptyAction INSTANCE = new EmptyAction();

    @Override
    public final void run() {
    }
}
