package com.quavitec.bt.newCode.ui.editplaylist;

import a.b.d.a_2;

/**
 * No-op completion callback, shared as one instance, for loads whose end needs no handling.
 */
final class SilentAction implements a_2 {
    public static final SilentAction INSTANCE = new SilentAction();

    SilentAction() {
    }

    @Override
    public final void a() {
    }
}
