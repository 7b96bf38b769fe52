/*
 * Turns one held touch into a chain of clicks, scheduled on a Handler and stopped when the finger
 * lifts or the touch is cancelled.
 */
package com.quavitec.bt.touch;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Clicks once on touch, then again after initialInterval and every normalInterval while the view
 * is held.
 */
public class RepeatClickTouchListener implements View.OnTouchListener {
    /**
     * Bound to the looper of the thread that builds the listener, so the repeated clicks run on
     * that thread.
     */
    private final Handler handler = new Handler();
    private final int initialInterval;
    private final int normalInterval;
    private final View.OnClickListener clickListener;
    private View touchedView;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            // Reposting before the click keeps the chain going every normalInterval until
            // removeCallbacks breaks it.
            handler.postDelayed(this, normalInterval);
            clickListener.onClick(touchedView);
        }
    };

    public RepeatClickTouchListener(int initialInterval, int normalInterval, View.OnClickListener clickListener) {
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Clearing first keeps a second ACTION_DOWN from starting a second chain beside
                // the first.
                handler.removeCallbacks(repeater);
                handler.postDelayed(repeater, initialInterval);
                touchedView = view;
                view.setPressed(true);
                clickListener.onClick(view);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the chain; a cancelled touch is treated like a release.
                handler.removeCallbacks(repeater);
                view.setPressed(false);
                touchedView = null;
                return true;
        }
        // Other actions, such as moves, are left unconsumed.
        return false;
    }
}
