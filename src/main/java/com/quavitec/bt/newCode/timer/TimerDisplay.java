/*
 * Shows the countdown in one or more view groups, each holding hour, minute and second text views.
 * The class is both the listener the timer thread reports to and the display the dialog shows,
 * hides and sends messages through. Thread callbacks post their work with runOnUiThread because
 * they arrive on the timer thread. When time is up, an endlessly repeating fade-in blinks the
 * groups until onCancelled ends it, and the animator field holds that animation between the two
 * calls.
 */
package com.quavitec.bt.newCode.timer;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitec.bluetooth.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public final class TimerDisplay implements TimerCallbacks.DisplayCallbacks, TimerCallbacks.TimerListener {
    private View[] groups;
    private final Activity activity;
    public ValueAnimator animator;

    public TimerDisplay(Activity activity, View... groups) {
        this.activity = activity;
        this.groups = groups;
    }

    @Override
    public void showViews() {
        for (View view : groups) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public final View[] getGroups() {
        return groups;
    }

    @Override
    public void showMessage(int stringId) {
        Toast.makeText(activity, stringId, Toast.LENGTH_SHORT).show();
    }

    public final void setAnimator(ValueAnimator animator) {
        this.animator = animator;
    }

    /**
     * Replacing the groups also shows them at once.
     */
    public final void setGroups(View... views) {
        groups = views;
        showViews();
    }

    @Override
    public void hideViews() {
        for (View view : groups) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTick(final long millisUntilFinished, final boolean warning) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Red inside the warning window, green otherwise
                final int color = warning ? Color.RED : Color.GREEN;
                // Example: 3,725,000 ms gives hours 1, minutes 62 - 60 = 2 and seconds 3725 - 3720
                // = 5, shown as 01, 02, 05. Hours are not capped, so 100 hours shows as 100.
                final String hours = String.format(Locale.getDefault(), "%02d", TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
                final String minutes = String.format(Locale.getDefault(), "%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)));
                final String seconds = String.format(Locale.getDefault(), "%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                for (final View view : getGroups()) {
                    // Each group must contain all three text views, or setTextColor throws.
                    final TextView tvHour = (TextView) view.findViewById(R.id.txtTimerHour);
                    final TextView tvMin = (TextView) view.findViewById(R.id.txtTimerMinute);
                    final TextView tvSec = (TextView) view.findViewById(R.id.txtTimerSecond);

                    tvHour.setTextColor(color);
                    tvMin.setTextColor(color);
                    tvSec.setTextColor(color);

                    tvHour.setText(hours);
                    tvMin.setText(minutes);
                    tvSec.setText(seconds);
                }
            }
        });
    }

    @Override
    public void onCancelled() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // The animator is null until the first onTimeUp, so a stop before time is up has
                // nothing to end.
                if (animator != null) {
                    getAnimator().end();
                }
            }
        });
    }

    @Override
    public void onTimeUp() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // Blink the timer views endlessly
                setAnimator(ValueAnimator.ofFloat(0f, 1f));
                getAnimator().setRepeatCount(ValueAnimator.INFINITE);
                getAnimator().setDuration(500);
                getAnimator().setStartDelay(200);
                getAnimator().addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public final void onAnimationUpdate(final ValueAnimator animation) {
                        for (final View view : getGroups()) {
                            view.setAlpha(animation.getAnimatedFraction());
                        }
                    }
                });
                getAnimator().start();
            }
        });
    }

    public final ValueAnimator getAnimator() {
        return animator;
    }
}
