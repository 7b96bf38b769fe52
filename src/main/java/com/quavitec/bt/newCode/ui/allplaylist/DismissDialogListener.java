/*
 * Click listener that dismisses the dialog given at construction rather than the one passed to
 * onClick, so a button can close a different dialog.
 */
package com.quavitec.bt.newCode.ui.allplaylist;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    final DialogInterface dialog;

    DismissDialogListener(DialogInterface di) {
        super();
        this.dialog = di;
    }

    @Override
    public final void onClick(DialogInterface dialog, int p1) {
        this.dialog.dismiss();
    }
}
