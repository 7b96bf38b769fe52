/*
 * Empty ViewModel with no state or behaviour of its own.
 */
package com.quavitec.bt.newCode.ui.allplaylist;

import android.arch.lifecycle.ViewModel;

public class AllPlaylistViewModel extends ViewModel {
}
