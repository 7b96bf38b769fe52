package com.quavitec.bt.newCode.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Converts between hours/minutes/seconds and milliseconds, and formats times for display.
 */
public final class TimeFormatter {

    public static final TimeFormatter instance = new TimeFormatter();

    private TimeFormatter() {
    }

    /**
     * The current date and time, as the player screen prints it, e.g. "16-Dec-2026 07:50:00 PM".
     */
    public String currentDateTime() {
        return new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss aa", Locale.US).format(new Date());
    }

    /**
     * A duration in milliseconds as hours:minutes:seconds, e.g. 3723000 gives "01:02:03".
     */
    public String formatDuration(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(hours);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
    }

    public long toMillis(int hours, int mins, int secs) {
        return TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES.toMillis(mins) + TimeUnit.SECONDS.toMillis(secs);
    }
}
