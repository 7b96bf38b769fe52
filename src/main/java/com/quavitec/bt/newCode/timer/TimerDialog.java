/*
 * Shows a dialog where the user enters a countdown time and a warning time as hours, minutes and
 * seconds, checks them, and drives the shared TimerThread from its buttons. attach must run before
 * the dialog is created, because bindViews reads the thread's state to choose which buttons to
 * show. While the timer runs, bindViews also locks the fields and refills them with the times the
 * thread stored. Starting passes the parsed millisecond values and the raw strings to the thread
 * and then starts it, while stop, pause and resume forward to the thread. Each successful click
 * closes the dialog, and show, hide and error-message requests go to the attached
 * DisplayCallbacks.
 */
package com.quavitec.bt.newCode.timer;

import android.app.Dialog;
import android.app.DialogFragment;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitec.bluetooth.BTMusicPlayerActivity;
import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.util.TimeFormatter;
import com.quavitec.bt.newCode.util.ViewUtils;

public class TimerDialog extends DialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {
    private AlertDialog dialog;
    private View dialogView;
    private TimerCallbacks.DisplayCallbacks callbacks;
    private TimerThread timerThread;
    private EditText hoursEdit, minsEdit, secEdit, warnHoursEdit, warnMinsEdit, warnSecEdit;
    private Button startButton, remoteStartButton, stopButton, pauseButton, resumeButton;
    /**
     * Substituted for any empty field in the stored strings, so a reopened dialog shows 00 rather
     * than a blank.
     */
    private final String defaultValue = "00";
    /**
     * Set by each click branch that should close the dialog, and cleared by onClick just before it
     * dismisses.
     */
    private boolean dismissAfterClick = false;

    private View findView(int id) {
        return dialogView.findViewById(id);
    }

    private void bindViews() {
        startButton = (Button) findView(R.id.btn_start);
        remoteStartButton = (Button) findView(R.id.btn_remote_start);
        stopButton = (Button) findView(R.id.btn_stop);
        resumeButton = (Button) findView(R.id.btn_resume);
        pauseButton = (Button) findView(R.id.btn_pause);
        hoursEdit = (EditText) findView(R.id.et_hours);
        minsEdit = (EditText) findView(R.id.et_mins);
        secEdit = (EditText) findView(R.id.et_sec);
        warnHoursEdit = (EditText) findView(R.id.et_warn_hours);
        warnMinsEdit = (EditText) findView(R.id.et_warn_mins);
        warnSecEdit = (EditText) findView(R.id.et_warn_sec);

        // Button state and input locking both read timerThread, so attach must already have been
        // called.
        updateButtons();
        disableInputs();

        // The filter objects are not kept. Each is built with its field and an upper limit: 24 for
        // hours, 60 for minutes and seconds.
        new NumberRangeFilter(hoursEdit, 24);
        new NumberRangeFilter(minsEdit, 60);
        new NumberRangeFilter(secEdit, 60);
        new NumberRangeFilter(warnHoursEdit, 24);
        new NumberRangeFilter(warnMinsEdit, 60);
        new NumberRangeFilter(warnSecEdit, 60);

        hoursEdit.setOnEditorActionListener(this);
        minsEdit.setOnEditorActionListener(this);
        secEdit.setOnEditorActionListener(this);
        warnHoursEdit.setOnEditorActionListener(this);
        warnMinsEdit.setOnEditorActionListener(this);
        warnSecEdit.setOnEditorActionListener(this);

        startButton.setOnClickListener(this);
        remoteStartButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        resumeButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);

        // The close icon falls to the default branch of onClick, which only dismisses.
        findView(R.id.ic_close).setOnClickListener(this);
    }

    /**
     * Both arrays are indexed hours, minutes, seconds, in the order readTimeStrings builds them.
     */
    private void setTimes(String[] start, String[] warn) {
        hoursEdit.setText(start[0]);
        minsEdit.setText(start[1]);
        secEdit.setText(start[2]);

        warnHoursEdit.setText(warn[0]);
        warnMinsEdit.setText(warn[1]);
        warnSecEdit.setText(warn[2]);
    }

    /**
     * Empty fields count as zero. For example, empty hours, 5 minutes and 30 seconds pass 0, 5, 30
     * to toMillis. Non-empty text goes through Integer.valueOf, which throws NumberFormatException
     * on non-numeric text.
     */
    private long parseDuration(boolean warningTimes) {
        int hours;
        int mins;
        int sec = 0;
        if (warningTimes) {
            hours = warnHoursEdit.getText().toString().isEmpty() ? 0 : Integer.valueOf(warnHoursEdit.getText().toString());
            mins = warnMinsEdit.getText().toString().isEmpty() ? 0 : Integer.valueOf(warnMinsEdit.getText().toString());
            if (!warnSecEdit.getText().toString().isEmpty()) {
                sec = Integer.valueOf(warnSecEdit.getText().toString());
            }
        } else {
            hours = hoursEdit.getText().toString().isEmpty() ? 0 : Integer.valueOf(hoursEdit.getText().toString());
            mins = minsEdit.getText().toString().isEmpty() ? 0 : Integer.valueOf(minsEdit.getText().toString());
            if (!secEdit.getText().toString().isEmpty()) {
                sec = Integer.valueOf(secEdit.getText().toString());
            }
        }

        return TimeFormatter.instance.toMillis(hours, mins, sec);
    }

    /**
     * Keeps the text as typed, so 5 stays 5, and substitutes 00 only for empty fields. The result
     * is stored on the thread so it can be shown again later.
     */
    private String[] readTimeStrings(boolean warningTimes) {
        String hour;
        String minute;
        String sec;

        if (warningTimes) {
            hour = warnHoursEdit.getText().toString().isEmpty() ? defaultValue : warnHoursEdit.getText().toString();
            minute = warnMinsEdit.getText().toString().isEmpty() ? defaultValue : warnMinsEdit.getText().toString();
            sec = !warnSecEdit.getText().toString().isEmpty() ? warnSecEdit.getText().toString() : defaultValue;
        } else {
            hour = hoursEdit.getText().toString().isEmpty() ? defaultValue : hoursEdit.getText().toString();
            minute = minsEdit.getText().toString().isEmpty() ? defaultValue : minsEdit.getText().toString();
            sec = !secEdit.getText().toString().isEmpty() ? secEdit.getText().toString() : defaultValue;
        }

        return new String[]{hour, minute, sec};
    }

    /**
     * Shows at most one message and returns true only when the warning is strictly below the
     * duration. Duration 0 with warning 0 shows the valid-time error and returns false, since 0 <
     * 0 fails. Duration 10 min with warning 2 min shows nothing and returns true. Duration 5 min
     * with warning 10 min shows err_time_warning and returns false.
     */
    private boolean validateTimes() {
        long duration = parseDuration(false);
        long warning = parseDuration(true);

        if (duration == 0) {
            callbacks.showMessage(R.string.err_enter_valid_time);
        } else if (duration == warning) {
            callbacks.showMessage(R.string.err_equal_time_warning);
        } else if (duration < warning) {
            callbacks.showMessage(R.string.err_time_warning);
        }

        return warning < duration;
    }

    /**
     * With no thread, nothing changes. A stopped thread shows the two start buttons. A running
     * thread shows stop, plus pause only while the countdown has not passed zero. The paused check
     * runs last, so it overrides the running layout with stop and resume.
     */
    private void updateButtons() {
        if (timerThread != null && !timerThread.isRunning()) {
            startButton.setVisibility(View.VISIBLE);
            remoteStartButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.GONE);
            startButton.setEnabled(true);
            remoteStartButton.setEnabled(true);
        } else if (timerThread != null && timerThread.isRunning() ) {
            startButton.setVisibility(View.GONE);
            remoteStartButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.GONE);
            pauseButton.setVisibility(timerThread.isInTime() ? View.VISIBLE : View.GONE);
            stopButton.setEnabled(true);
            pauseButton.setEnabled(true);
        }
        if(timerThread != null && timerThread.isPaused()) {
            startButton.setVisibility(View.GONE);
            remoteStartButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            resumeButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
            stopButton.setEnabled(true);
            resumeButton.setEnabled(true);
        }
    }

    /**
     * While a timer runs, the fields are locked and refilled from the strings the thread kept, so
     * reopening the dialog shows the settings in use.
     */
    private void disableInputs() {
        if(timerThread.isRunning()) {
            hoursEdit.setEnabled(false);
            minsEdit.setEnabled(false);
            secEdit.setEnabled(false);
            warnHoursEdit.setEnabled(false);
            warnMinsEdit.setEnabled(false);
            warnSecEdit.setEnabled(false);
            setTimes(timerThread.getStartTimes(), timerThread.getWarnTimes());
        }
    }

    /**
     * Returns false without touching the thread when validation fails. Otherwise all values are
     * set before setRunning(true) starts the thread, so its first tick already uses the right
     * duration and warning.
     */
    private boolean startTimer() {
        if (validateTimes()) {
            timerThread.setDuration(parseDuration(false));
            timerThread.setWarningTime(parseDuration(true));
            timerThread.setStartTimes(readTimeStrings(false));
            timerThread.setWarnTimes(readTimeStrings(true));
            // setRunning(true) calls Thread.start, which a thread accepts only once, so a stopped
            // thread cannot be started again and a new instance has to be attached.
            timerThread.setRunning(true);
            callbacks.showViews();
            return true;
        }
        return false;
    }

    /**
     * Must be called before onCreateDialog, because bindViews immediately reads the thread's
     * state.
     */
    public void attach(TimerThread timerThread, TimerCallbacks.DisplayCallbacks callbacks) {
        this.timerThread = timerThread;
        this.callbacks = callbacks;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                // A failed start returns at once, so the dialog stays open with the entered values
                // and the error toast.
                if(startTimer())
                    dismissAfterClick = true;
                else
                    return;
                break;
            case R.id.btn_remote_start:
                // setResetOnPress(true) pushes a full-duration tick at once. The synthetic pause
                // click then pauses the thread, dismisses the dialog and clears dismissAfterClick,
                // so the check below does not dismiss a second time.
                if (startTimer()) {
                    dismissAfterClick = true;
                    timerThread.setResetOnPress(true);
                    pauseButton.callOnClick();
                    Toast.makeText(getActivity(), R.string.msg_remote_start, Toast.LENGTH_SHORT).show();
                } else {
                    return;
                }
                break;
            case R.id.btn_stop:
                // Stopping interrupts the thread and frees the shared instance. The views are
                // hidden here because the thread itself only reports onCancelled.
                timerThread.setRunning(false);
                dismissAfterClick = true;
                callbacks.hideViews();
                break;
            case R.id.btn_pause:
                // While paused, the thread's loop neither ticks nor advances its elapsed count.
                timerThread.setPaused(true);
                dismissAfterClick = true;
                break;
            case R.id.btn_resume:
                timerThread.setPaused(false);
                dismissAfterClick = true;
                break;
            default:
                dismissAfterClick = true;
                break;
        }

        if (dismissAfterClick) {
            dismissAfterClick = false;
            dialog.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        dialogView = View.inflate(getActivity(), R.layout.dialog_timer_updated, null);
        bindViews();
        builder.setView(dialogView);
        // Not cancelable, so the back key and touches outside do not close it. Only the buttons
        // and the close icon do.
        builder.setCancelable(false);
        dialog = builder.create();
        // Volume keys pressed while the dialog has focus adjust the music stream.
        dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The host activity must be a BTMusicPlayerActivity, which handles key events for the
        // dialog. Any other host throws ClassCastException here.
        dialog.setOnKeyListener((BTMusicPlayerActivity) getActivity());
        return dialog;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        EditText next = null;
        switch (view.getId()) {
            case R.id.et_hours:
                ViewUtils.setZeroIfEmpty(view);
                next = minsEdit;
                break;
            case R.id.et_mins:
                ViewUtils.setZeroIfEmpty(view);
                next = secEdit;
                break;
            case R.id.et_sec:
                ViewUtils.setZeroIfEmpty(view);
                next = warnHoursEdit;
                break;
            case R.id.et_warn_hours:
                ViewUtils.setZeroIfEmpty(view);
                next = warnMinsEdit;
                break;
            case R.id.et_warn_mins:
                ViewUtils.setZeroIfEmpty(view);
                next = warnSecEdit;
                break;
            case R.id.et_warn_sec:
                ViewUtils.setZeroIfEmpty(view);
                break;
        }
        // Returning false on the last warning field leaves the action to the editor's default
        // handling.
        if (next != null) {
            next.requestFocus();
            return true;
        }
        return false;
    }
}
