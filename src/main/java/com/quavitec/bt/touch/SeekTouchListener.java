package com.quavitec.bt.touch;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hold to seek: while the view is held, its long click (a seek step) runs again after
 * initialInterval and then every normalInterval. The touch is consumed only when consume is true,
 * so the view's own click and long click still work otherwise.
 */
public class SeekTouchListener implements View.OnTouchListener {
    private final Handler handler = new Handler();
    private final boolean consume;
    private final int initialInterval;
    private final int normalInterval;
    private View touchedView;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, normalInterval);
            touchedView.performLongClick();
        }
    };

    public SeekTouchListener(boolean consume, int initialInterval, int normalInterval) {
        this.consume = consume;
        this.initialInterval = initialInterval;
        this.normalInterval = normalInterval;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchedView = view;
                handler.removeCallbacks(repeater);
                handler.postDelayed(repeater, initialInterval);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeater);
                break;
        }
        return consume;
    }
}
