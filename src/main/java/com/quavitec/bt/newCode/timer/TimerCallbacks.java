/*
 * Two listener contracts: one receives countdown ticks, time-up and cancel events, and the other
 * shows and hides views and shows messages.
 */
package com.quavitec.bt.newCode.timer;

public interface TimerCallbacks {
    interface TimerListener {
        void onTick(long millisUntilFinished, boolean warning);

        void onTimeUp();

        void onCancelled();
    }

    interface DisplayCallbacks {
        void showViews();

        void hideViews();

        void showMessage(int stringId);
    }
}
