package com.quavitec.bt.newCode;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Base fragment class for common functionality of all fragments of the app
 */

public class BaseFragment extends Fragment {


    /**
     * Same rule as BaseActivity.showToast: empty text and the literal "null" in any case show
     * nothing.
     */
    public void showToast(String message) {
        if (!TextUtils.isEmpty(message) && !message.equalsIgnoreCase("null")) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void showToastFromRes(int message) {
        showToast(getString(message));
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Hook for subclasses; nothing to prepare here.
     */
    public void onPrepare() {
    }

}
