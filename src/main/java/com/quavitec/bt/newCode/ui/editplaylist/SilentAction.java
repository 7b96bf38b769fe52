/*
 * Shared no-op Action, used as a completion callback when stream completion needs no handling.
 */
package com.quavitec.bt.newCode.ui.editplaylist;

import io.reactivex.functions.Action;

final class SilentAction implements Action {
    public static final SilentAction INSTANCE = new SilentAction();

    SilentAction() {
    }

    @Override
    public final void run() {
    }
}
