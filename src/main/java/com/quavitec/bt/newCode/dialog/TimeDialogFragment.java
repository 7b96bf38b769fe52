/*
 * Dialog for picking a start and an end time within a track's length, entered as hours, minutes
 * and seconds in six fields. setupTimes must be called before the dialog is created, because
 * onCreateDialog inflates the layout and bindViews fills the fields from initialStart and
 * initialEnd. On Done, the fields are read through readTime and checked by validateTimes. A valid
 * pair is passed to the listener. Editor actions move focus from field to field, putting zero into
 * empty fields.
 */
package com.quavitec.bt.newCode.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.timer.NumberRangeFilter;
import com.quavitec.bt.newCode.util.TimeFormatter;
import com.quavitec.bt.newCode.util.ViewUtils;

import java.util.concurrent.TimeUnit;

/**
 * A Dialog fragment which lets the user pick a start and end time within the track time
 */

public class TimeDialogFragment extends DialogFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Hour, minute and second inputs for the start and the end. They are bound in bindViews after
     * inflation and are null before onCreateDialog.
     */
    private EditText startHours, startMins, startSecs, endHours, endMins, endSecs;
    private View dialogView;
    /**
     * Compared directly with readTime results, so it must use the same units as
     * TimeFormatter.instance.toMillis.
     */
    private long trackTime;
    /**
     * Start and end shown when the dialog opens, in milliseconds, which setupDefaults splits into
     * the fields.
     */
    private long initialStart;
    private long initialEnd;
    /**
     * Receives the chosen pair on Done. setupTimes must set it first, since onClick calls it
     * directly.
     */
    private TimeSelectedListener listener;

    public interface TimeSelectedListener {

        void onTimeSelected(long start, long end);
    }

    /**
     * Splits each millisecond value into total hours, minutes mod 60 and seconds mod 60. For
     * example, 3 725 000 ms gives 1 h, 2 min, 5 s. Hours are not taken mod 24.
     */
    private void setupDefaults() {
        startHours.setText(String.valueOf(TimeUnit.MILLISECONDS.toHours(initialStart)));
        startMins.setText(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(initialStart) % 60));
        startSecs.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(initialStart) % 60));
        endHours.setText(String.valueOf(TimeUnit.MILLISECONDS.toHours(initialEnd)));
        endMins.setText(String.valueOf(TimeUnit.MILLISECONDS.toMinutes(initialEnd) % 60));
        endSecs.setText(String.valueOf(TimeUnit.MILLISECONDS.toSeconds(initialEnd) % 60));
    }

    private void bindViews() {
        startHours = (EditText) findView(R.id.et_hours);
        startMins = (EditText) findView(R.id.et_mins);
        startSecs = (EditText) findView(R.id.et_sec);
        endHours = (EditText) findView(R.id.et_end_hours);
        endMins = (EditText) findView(R.id.et_end_mins);
        endSecs = (EditText) findView(R.id.et_end_sec);

        // Set the filters
        new NumberRangeFilter(startHours, 24);
        new NumberRangeFilter(startMins, 60);
        new NumberRangeFilter(startSecs, 60);

        new NumberRangeFilter(endHours, 24);
        new NumberRangeFilter(endMins, 60);
        new NumberRangeFilter(endSecs, 60);

        // Setup the default values
        setupDefaults();

        // Setup the time
        ViewUtils.setTextOrHide(dialogView, R.id.txt_time, TimeFormatter.instance.formatDuration(trackTime), true);

        // All six fields send editor actions to onEditorAction, which moves focus in order from
        // start hours to end seconds.
        startHours.setOnEditorActionListener(this);
        startMins.setOnEditorActionListener(this);
        startSecs.setOnEditorActionListener(this);
        endHours.setOnEditorActionListener(this);
        endMins.setOnEditorActionListener(this);
        endSecs.setOnEditorActionListener(this);

        // Done, Cancel and the close icon share onClick, which tells Done apart by its id.
        findView(R.id.btn_done).setOnClickListener(this);
        findView(R.id.btn_cancel).setOnClickListener(this);

        findView(R.id.ic_close).setOnClickListener(this);


    }

    /**
     * Shows at most one toast, for the first check that fails in this order, and then decides
     * validity separately. Example with trackTime 60 000: start 10 000 and end 60 000 shows no
     * toast and is valid. Start 70 000 and end 80 000 shows the start-greater-than-track error and
     * is not valid.
     */
    private boolean validateTimes() {
        boolean valid = false;
        long start = readTime(false);
        long end = readTime(true);

        int error = 0;

        if (start == end) {
            error = R.string.err_equal_time;
        }
        else if (start == trackTime) {
            error = R.string.err_start_equals_track_time;
        }
        else if (start > trackTime) {
            error = R.string.err_start_greater_than_track;
        }
        else if (end < start) {
            error = R.string.err_end_less_than_start;
        }
        else if (end > trackTime) {
            error = R.string.err_end_greater_than_track;
        }

        if (error != 0) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }

        // Only after clearing the outer bounds, verify if there is a time range selected
        if (start < end && end <= trackTime) {
            valid = true;
        }

        return valid;
    }

    private View findView(int resId) {
        return dialogView.findViewById(resId);
    }


    /**
     * Empty fields count as 0. The text is parsed with Integer.valueOf, and the three parts are
     * combined by toMillis.
     */
    private long readTime(boolean endTime) {
        int hours, mins, secs;
        hours = mins = secs = 0;

        if (endTime) {
            hours = (endHours.getText().toString().isEmpty()) ? 0 : Integer.valueOf(endHours.getText().toString());
            mins = (endMins.getText().toString().isEmpty()) ? 0 : Integer.valueOf(endMins.getText().toString());
            secs = (endSecs.getText().toString().isEmpty()) ? 0 : Integer.valueOf(endSecs.getText().toString());
        }
        else {
            hours = (startHours.getText().toString().isEmpty()) ? 0 : Integer.valueOf(startHours.getText().toString());
            mins = (startMins.getText().toString().isEmpty()) ? 0 : Integer.valueOf(startMins.getText().toString());
            secs = (startSecs.getText().toString().isEmpty()) ? 0 : Integer.valueOf(startSecs.getText().toString());
        }

        return TimeFormatter.instance.toMillis(hours, mins, secs);
    }

    // ----------- Public methods

    public void setupTimes(long trackTime, long initialStart, long initialEnd, TimeSelectedListener listener) {
        // Only stores the values. They take effect when onCreateDialog runs, so calling this after
        // the dialog is shown does not refresh the fields.
        this.trackTime = trackTime;
        this.initialStart = initialStart;
        this.initialEnd = initialEnd;
        this.listener = listener;
    }

    // ----------- Overrides

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Kept in dialogView because findView and every field lookup search within it.
        dialogView = inflater.inflate(R.layout.dialog_custom_time, null);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(dialogView);
        builder.setCancelable(true);

        // Bind all the fields and listeners
        bindViews();
        return builder.create();
    }

    @Override
    public void onClick(View view) {

        // Any button other than done dismisses the dialog
        if (view.getId() != R.id.btn_done) {
            // Cancel and the close icon dismiss without calling the listener.
            getDialog().dismiss();
            return;
        }

        // Return the time if valid, else stay on this screen
        if (validateTimes()) {
            listener.onTimeSelected(readTime(false), readTime(true));
            getDialog().dismiss();
        }
    }


    // --------------------- TextView.OnEditorActionListener callbacks

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

        // In each field except the last, the editor action puts 0 into an empty entry, moves focus
        // to the next field and returns true to consume the action. In end seconds it only puts 0
        // and returns false, so the default action still runs.
        switch (textView.getId()) {
            case R.id.et_hours:
                ViewUtils.setZeroIfEmpty(textView);
                startMins.requestFocus();
                return true;

            case R.id.et_mins:
                ViewUtils.setZeroIfEmpty(textView);
                startSecs.requestFocus();
                return true;

            case R.id.et_sec:
                ViewUtils.setZeroIfEmpty(textView);
                endHours.requestFocus();
                return true;

            case R.id.et_end_hours:
                ViewUtils.setZeroIfEmpty(textView);
                endMins.requestFocus();
                return true;

            case R.id.et_end_mins:
                ViewUtils.setZeroIfEmpty(textView);
                endSecs.requestFocus();
                return true;

            case R.id.et_end_sec:
                ViewUtils.setZeroIfEmpty(textView);
                break;
        }
        return false;
    }


}
