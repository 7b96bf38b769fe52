package com.quavitec.bt.newCode.ui.allplaylist;

// Completion callback that does nothing
final class EmptyAction implements a.b.d.a_2 {
    /**
     * Holds no state, so one shared instance is enough.
     */
    public static final EmptyAction INSTANCE = new EmptyAction();

    @Override
    public final void a() {
    }
}
