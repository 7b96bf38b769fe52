/*
 * Shared no-op Action, passed as the success callback of autoplay writes.
 */
package com.quavitec.bt.newCode.ui.editplaylist;

import io.reactivex.functions.Action;

final class SilentCompletion implements Action {
    public static final SilentCompletion INSTANCE = new SilentCompletion();

    SilentCompletion() {}

    @Override
    public final void run() {
    }
}
