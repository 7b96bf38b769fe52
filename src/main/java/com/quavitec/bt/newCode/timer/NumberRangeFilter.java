package com.quavitec.bt.newCode.timer;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Attaches itself to the field and keeps what is typed there a whole number from 0 to max:
 * an edit that would leave anything else is refused.
 */
public class NumberRangeFilter implements InputFilter {

    private final int max;

    public NumberRangeFilter(EditText field, int max) {
        this.max = max;
        InputFilter[] old = field.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = this;
        field.setFilters(filters);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        try {
            int value = Integer.parseInt(result);
            if (value >= 0 && value <= max) {
                return null;
            }
        } catch (NumberFormatException e) {
            // not a whole number: refused below
        }
        return "";
    }
}
