package com.quavitec.bt.newCode.callbacks;

import android.app.Activity;

/**
 * Implemented by classes that can provide an activity
 */

public interface ActivityProvider {

    /**
     * BaseActivity returns itself here.
     */
    Activity getActivity();


}
