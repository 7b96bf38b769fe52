package com.quavitec.bt.newCode.ui.editplaylist;

import a.b.d.a_2;

/**
 * No-op completion callback, used where a successful autoplay write needs no feedback.
 */
final class SilentCompletion implements a_2 {
    public static final SilentCompletion INSTANCE = new SilentCompletion();

    SilentCompletion() {}

    @Override
    public final void a() {
    }
}
