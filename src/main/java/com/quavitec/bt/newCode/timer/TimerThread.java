/*
 * Counts elapsed time upward in one-second sleeps and reports to one listener the time remaining
 * and whether it falls inside the warning window. Counting continues past the duration and the
 * absolute difference is reported, so overtime shows as a positive count. The dialog sets the
 * duration, warning and display strings before setRunning(true) starts the thread. setPaused,
 * setRunning(false) and setResetOnPress may then be called from the UI thread while run loops.
 */
package com.quavitec.bt.newCode.timer;

/**
 * A single shared countdown that advances in one-second sleeps. The instance is cleared when the
 * timer is stopped or run() ends, so the next getInstance builds a fresh thread.
 */
public class TimerThread extends Thread {
    private static TimerThread instance;
    private TimerCallbacks.TimerListener callback;
    private boolean running;
    /**
     * Volatile because the UI thread toggles it while run polls it every second.
     */
    private volatile boolean paused;
    private long durationMs, warningMs;
    /**
     * Makes sure onTimeUp fires only once per thread.
     */
    private boolean warned;
    private String[] startTimes, warnTimes;
    private boolean resetOnPress;
    /**
     * Starts true and turns false once elapsed time exceeds the duration, after which the dialog
     * hides the pause button.
     */
    private boolean inTime = true;

    private TimerThread(TimerCallbacks.TimerListener callback) {
        this.callback = callback;
    }

    /**
     * The callback is used only when a new instance is built. While one exists, later calls return
     * it with its original listener.
     */
    public static synchronized TimerThread getInstance(TimerCallbacks.TimerListener callback) {
        if (instance == null) {
            instance = new TimerThread(callback);
        }
        return instance;
    }

    /**
     * Compares identity, so a thread that finishes late cannot clear a newer instance.
     */
    private static synchronized void release(TimerThread thread) {
        if (instance == thread) {
            instance = null;
        }
    }

    void setDuration(long timeMs) {
        this.durationMs = timeMs;
    }

    void setStartTimes(String[] startTimes) {
        this.startTimes = startTimes;
    }

    void setWarnTimes(String[] warnTimes) {
        this.warnTimes = warnTimes;
    }

    void setWarningTime(long warningMs) {
        this.warningMs = warningMs;
    }

    /**
     * Passing false clears resetOnPress, interrupts the thread, which ends the loop, and frees the shared
     * instance, so a new timer can start at once.
     */
    public synchronized void setRunning(boolean running) {
        this.running = running;
        if (this.running) {
            // Thread.start accepts a thread only once, so calling this with true twice throws
            // IllegalThreadStateException.
            this.start();
        }
        if (!this.running) {
            setResetOnPress(false);
            this.interrupt();
            release(this);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    boolean isPaused() {
        return paused;
    }

    public void setResetOnPress(boolean resetOnPress) {
        this.resetOnPress = resetOnPress;
        if (this.resetOnPress) {
            // Pushes the full duration at once, so the display shows the reset value before any
            // loop tick.
            callback.onTick(durationMs, false);
        }
    }

    public boolean isInTime() {
        return inTime;
    }

    String[] getStartTimes() {
        return startTimes;
    }

    String[] getWarnTimes() {
        return warnTimes;
    }

    public boolean isResetOnPress() {
        return resetOnPress;
    }

    @Override
    public void run() {
        super.run();

        long millis = 0;

        while (!isInterrupted()) {
            if (callback != null && !paused) {
                // Example: duration 10,000 and warning 3,000. At millis 7,000 this reports 3,000
                // with warning true. At 11,000 it reports 1,000 of overtime.
                callback.onTick(Math.abs(durationMs - millis), durationMs - millis <= warningMs);
            }

            try {
                // A paused thread still sleeps one second per pass but neither ticks nor advances
                // millis.
                sleep(1000);
                if (!paused) {
                    millis += 1000;
                }
                // When millis equals the duration the timer still counts as in time, and it turns
                // false one second later.
                inTime = millis <= durationMs;

                // Notify only once when the countdown passes zero
                if (!inTime && !warned) {
                    warned = true;
                    callback.onTimeUp();
                }

            } catch (InterruptedException e) {
                // Sets again the interrupt flag that the exception cleared, then leaves the loop.
                currentThread().interrupt();
                break;
            }
        }

        // Runs on every exit from the loop, whether by stop or by interrupt, and then frees the
        // shared instance.
        callback.onCancelled();
        release(this);
    }
}
