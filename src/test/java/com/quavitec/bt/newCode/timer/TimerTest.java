/*
 * Runs the countdown timer end to end from the player. The timer dialog takes hours, minutes,
 * seconds and a warning time, and the running countdown updates one timer group on the player and
 * another on the remote overlay. A single static TimerThread is shared through its private
 * instance field, which the tests read and clear by reflection. tearDown stops and joins that
 * thread and clears the field, so no countdown carries over between tests. Waits poll in real
 * time, so assertions allow a tick of slack, e.g. 00:00:03 or 00:00:04 a moment after starting at
 * four seconds.
 */
package com.quavitec.bt.newCode.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitec.bluetooth.BTMusicPlayerActivity;
import com.quavitec.bluetooth.PlayerHost;
import com.quavitec.bluetooth.R;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The countdown timer, driven from the player's menu; the count runs in real seconds. */
@RunWith(RobolectricTestRunner.class)
public class TimerTest {
    /**
     * Expected text colours of the seconds field before and during the warning, compared against
     * getCurrentTextColor.
     */
    private static final int GREEN = -16711936;
    private static final int RED = -65536;

    private Application app;
    private BTMusicPlayerActivity player;
    private View overlayTimer;

    @Before
    public void setUp() throws Exception {
        // The countdown is one static thread: none left from another test's player.
        tearDown();
        app = RuntimeEnvironment.getApplication();
        player = PlayerHost.start(new Intent(app, com.quavitec.bluetooth.Loading.class));
        // Opens the remote overlay first, so its timer group exists and can be checked alongside
        // the player's own.
        menu(R.id.popup_remote_overlay);
        overlayTimer = ShadowDialog.getLatestDialog().findViewById(R.id.layout_timer);
    }

    @After
    public void tearDown() throws Exception {
        TimerThread thread = current();
        // Stops and joins a live countdown so it cannot tick into the next test's views.
        if (thread != null && thread.isAlive()) {
            thread.setRunning(false);
            thread.join();
        }
        Field instance = TimerThread.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clears the static instance so that the next getInstance builds a new thread.
        instance.set(null, null);
    }

    /** The one shared countdown, or null when none is held. */
    private static TimerThread current() {
        try {
            Field instance = TimerThread.class.getDeclaredField("instance");
            instance.setAccessible(true);
            return (TimerThread) instance.get(null);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test instead of reading as no timer.
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) {
        // Allows up to three settle rounds; the first round that reports done ends the wait, and
        // the assertion fails only if all three miss.
        assertTrue(PlayerHost.settle(done) || PlayerHost.settle(done) || PlayerHost.settle(done));
    }

    private void menu(int itemId) {
        // The menu is a popup opened from the playlist button; idling lets it show before the item
        // is tapped.
        player.findViewById(R.id.btnPlaylist).performClick();
        idle();
        PlayerHost.tapMenuItem(itemId);
        idle();
    }

    /** Opens the timer dialog from the player's menu. */
    private Dialog openTimer() {
        menu(R.id.popup_timer);
        // Commits the dialog fragment's transaction so the "Timer" tag can be found.
        player.getFragmentManager().executePendingTransactions();
        Dialog dialog = ((TimerDialog) player.getFragmentManager().findFragmentByTag("Timer")).getDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void type(Dialog dialog, int id, String text) {
        EditText field = (EditText) dialog.findViewById(id);
        field.setText(text);
    }

    /**
     * Fills the three total-time fields and the three warning fields without pressing any button.
     */
    private Dialog enter(String h, String m, String s, String wh, String wm, String ws) {
        Dialog dialog = openTimer();
        type(dialog, R.id.et_hours, h);
        type(dialog, R.id.et_mins, m);
        type(dialog, R.id.et_sec, s);
        type(dialog, R.id.et_warn_hours, wh);
        type(dialog, R.id.et_warn_mins, wm);
        type(dialog, R.id.et_warn_sec, ws);
        return dialog;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static String shown(View group) {
        // Joins hours, minutes and seconds with colons, e.g. "00:00:03".
        return ((TextView) group.findViewById(R.id.txtTimerHour)).getText() + ":"
                + ((TextView) group.findViewById(R.id.txtTimerMinute)).getText() + ":"
                + ((TextView) group.findViewById(R.id.txtTimerSecond)).getText();
    }

    private static int colour(View group) {
        // The seconds field's colour stands for the whole group.
        return ((TextView) group.findViewById(R.id.txtTimerSecond)).getCurrentTextColor();
    }

    private View mainTimer() {
        return player.findViewById(R.id.layout_timer);
    }

    @Test
    public void theCountShowsInEveryGroupChangesColourInTheWarningAndBlinksIntoOvertime() {
        // Four seconds in total, with the warning from two seconds left.
        Dialog dialog = enter("0", "0", "4", "0", "0", "2");
        click(dialog, R.id.btn_start);
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, mainTimer().getVisibility());
        assertEquals(View.VISIBLE, overlayTimer.getVisibility());

        // A tick may already have passed, so either 3 or 4 seconds left counts; this is still
        // before the warning, so the group is green.
        waitFor(() -> shown(mainTimer()).matches("00:00:0[34]"));
        assertEquals(GREEN, colour(mainTimer()));
        assertEquals(shown(mainTimer()), shown(overlayTimer));
        waitFor(() -> shown(mainTimer()).matches("00:00:0[12]"));
        // At 1 or 2 seconds left the warning applies, and the overlay shows it in red too.
        assertEquals(RED, colour(overlayTimer));
        // Still fully opaque: blinking starts only past zero.
        assertEquals(1f, mainTimer().getAlpha(), 0f);
        // Past zero: the groups blink and the overtime counts up, still in the warning colour.
        waitFor(() -> mainTimer().getAlpha() < 1f);
        // Overtime counts up from zero, so three seconds over reads 00:00:03.
        waitFor(() -> shown(mainTimer()).equals("00:00:03"));
        assertEquals(RED, colour(mainTimer()));
    }

    @Test
    public void pauseResumeAndStop() throws Exception {
        // One minute with a ten-second warning; the first tick shows 00:00:59.
        click(enter("0", "1", "0", "0", "0", "10"), R.id.btn_start);
        waitFor(() -> shown(mainTimer()).equals("00:00:59"));

        Dialog dialog = openTimer();
        // While the timer runs, the reopened dialog locks the time fields and hides the start
        // button.
        assertFalse(dialog.findViewById(R.id.et_mins).isEnabled());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_start).getVisibility());
        click(dialog, R.id.btn_pause);
        String paused = shown(mainTimer());
        // Sleeps in real time for longer than one tick, then idles so any update would have shown;
        // the display must not move while paused.
        Thread.sleep(1500);
        idle();
        assertEquals(paused, shown(mainTimer()));

        click(openTimer(), R.id.btn_resume);
        waitFor(() -> !shown(mainTimer()).equals(paused));

        click(openTimer(), R.id.btn_stop);
        assertEquals(View.GONE, mainTimer().getVisibility());
        assertEquals(View.GONE, overlayTimer.getVisibility());
        // Stopping releases the shared instance, which may happen only after the thread ends,
        // hence the wait.
        waitFor(() -> current() == null);
    }

    @Test
    public void aRemoteStartWaitsForTheNextRemoteButton() throws Exception {
        // Remote start arms the countdown without running it, so the display holds the full 30
        // seconds.
        click(enter("0", "0", "30", "0", "0", "5"), R.id.btn_remote_start);
        assertEquals(app.getString(R.string.msg_remote_start), ShadowToast.getTextOfLatestToast());
        assertEquals("00:00:30", shown(mainTimer()));
        Thread.sleep(1500);
        idle();
        assertEquals("00:00:30", shown(mainTimer()));

        // A remote button press, broadcast with button "5", starts the count.
        app.sendBroadcast(new Intent("BUTTON_WAS_PRESSED").putExtra("BUTTON", "5"));
        idle();
        waitFor(() -> shown(mainTimer()).equals("00:00:29"));
    }

    @Test
    public void theTimerStopsWhenTheAppExits() {
        click(enter("0", "0", "30", "0", "0", "5"), R.id.btn_start);
        TimerThread running = current();
        assertTrue(running.isRunning());

        // Back asks for confirmation; button1, the positive button, confirms the exit.
        player.onBackPressed();
        idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        // Exiting must end the thread that was running and release the shared instance.
        waitFor(() -> !running.isAlive() && current() == null);
    }

    @Test
    public void badTimesAreRefusedWithTheirMessages() {
        Dialog dialog = openTimer();
        // With nothing entered, start is refused with the valid-time message.
        click(dialog, R.id.btn_start);
        assertEquals(app.getString(R.string.err_enter_valid_time), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog = enter("0", "0", "5", "0", "0", "5");
        // A warning equal to the total (5 s and 5 s) gets its own message; a 9 s warning, longer
        // than the 5 s total, gets another.
        click(dialog, R.id.btn_start);
        assertEquals(app.getString(R.string.err_equal_time_warning), ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.et_warn_sec, "9");
        click(dialog, R.id.btn_start);
        assertEquals(app.getString(R.string.err_time_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // A thread is held but, with every start refused, it is not alive.
        assertFalse(current().isAlive());

        type(dialog, R.id.et_mins, "75");
        type(dialog, R.id.et_hours, "25");
        type(dialog, R.id.et_warn_sec, "61");
        // Out-of-range values (75 minutes, 25 hours, 61 warning seconds) leave their fields empty
        // instead of keeping the earlier text.
        assertEquals("", ((EditText) dialog.findViewById(R.id.et_mins)).getText().toString());
        assertEquals("", ((EditText) dialog.findViewById(R.id.et_hours)).getText().toString());
        assertEquals("", ((EditText) dialog.findViewById(R.id.et_warn_sec)).getText().toString());
    }

    @Test
    public void aStoppedTimerRestartsAtOnceWhileTheOldOneStillEnds() throws Exception {
        Object ending = new Object();
        TimerCallbacks.TimerListener slowEnd = new TimerCallbacks.TimerListener() {
            public void onTick(long millisUntilFinished, boolean warning) { }
            public void onTimeUp() { }
            // The test holds ending through the block below, so onCancelled waits there until the
            // block ends; a thread reporting its cancellation therefore cannot finish while the
            // second start happens.
            public void onCancelled() { synchronized (ending) { } }
        };
        TimerThread first = TimerThread.getInstance(slowEnd);
        TimerThread second;
        synchronized (ending) {
            first.setDuration(30000);
            first.setRunning(true);
            // Starts and at once stops the first countdown; with the lock held, it cannot complete
            // its cancellation yet.
            first.setRunning(false);
            // Requested while the first countdown is still ending, this must return a new running
            // thread, as checked below.
            second = TimerThread.getInstance(slowEnd);
            second.setDuration(30000);
            second.setRunning(true);
        }
        // Once the lock is released the first thread finishes, while the second stays as the held
        // instance and keeps running.
        first.join();
        assertSame(second, current());
        assertTrue(second.isAlive());
    }
}
