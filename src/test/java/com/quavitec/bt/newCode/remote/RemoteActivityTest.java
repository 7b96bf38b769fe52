/*
 * Exercises the remote button configuration screen: tapping a button opens a tagged dialog
 * fragment with two spinners, one for short press and one for long press, and OK saves the pair
 * into RemoteSettings. Tests compare the saved values with a default RemoteButtonConfig. They
 * cover the reset button, the refusal of identical short and long functions, and a dialog that
 * survives activity recreation.
 */
package com.quavitec.bt.newCode.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProvider;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.Spinner;
import android.widget.TextView;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.settings2.RemoteSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RemoteActivityTest {

    /**
     * JUnit makes a new test instance for each test, so each test starts with its own activity.
     */
    private final RemoteActivity activity = newActivity();

    private static RemoteActivity newActivity() {
        // The view model factory is a process-wide singleton holding the first test's Application.
        ReflectionHelpers.setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // Built only after the reset, so its view models are created with the current Application.
        return Robolectric.buildActivity(RemoteActivity.class).setup().get();
    }

    private Dialog openDialog(int button) {
        activity.findViewById(button).performClick();
        // Runs the posted fragment transaction so the dialog exists before the lookup; null means
        // no dialog fragment was added.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Button Dialog");
        return fragment == null ? null : fragment.getDialog();
    }

    private void select(Dialog dialog, int spinnerId, String label) {
        Spinner spinner = dialog.findViewById(spinnerId);
        // Selects the matching label without stopping the loop, so with duplicate labels the last
        // one wins; the assertion fails if none matches.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(label)) spinner.setSelection(i);
        }
        assertEquals(label, spinner.getSelectedItem());
    }

    private void pick(Dialog dialog, String shortLabel, String longLabel) {
        select(dialog, R.id.spinner_short_click, shortLabel);
        select(dialog, R.id.spinner_long_click, longLabel);
        // OK is clicked only after both spinners are set, then the looper drains any dismissal or
        // toast that the click posted.
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buttonGetsItsFunctionsAndResetRestoresTheDefaults() {
        Dialog dialog = openDialog(R.id.btn_left);
        assertEquals(activity.getString(R.string.txt_left_btn_controls),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        pick(dialog, "Play", "Volume sweep up");
        assertFalse(dialog.isShowing());
        RemoteButtonConfig saved = RemoteSettings.getRemoteFunctions(activity);
        // Functions are saved as strings: "Play" as "1" and "Volume sweep up" as "5".
        assertEquals("1", saved.getLeftShort());
        assertEquals("5", saved.getLeftLong());
        // Only the left button changed; the other buttons keep their default values.
        assertEquals(new RemoteButtonConfig().getRightShort(), saved.getRightShort());

        activity.findViewById(R.id.btn_reset).performClick();
        assertEquals(activity.getString(R.string.msg_controls_restored), ShadowToast.getTextOfLatestToast());
        // Reset brings back every field, checked through RemoteButtonConfig equality.
        assertEquals(new RemoteButtonConfig(), RemoteSettings.getRemoteFunctions(activity));
    }

    @Test
    public void sameFunctionForShortAndLongPressIsRefused() {
        Dialog dialog = openDialog(R.id.btn_side);
        // Next for both presses is refused: a toast appears, the dialog stays open and nothing is
        // saved.
        pick(dialog, "Next", "Next");
        assertEquals(activity.getString(R.string.msg_functions_not_same), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(new RemoteButtonConfig(), RemoteSettings.getRemoteFunctions(activity));

        // Two "No function" choices are accepted, and the empty function is saved as an empty
        // string.
        pick(dialog, "No function", "No function");
        assertEquals("", RemoteSettings.getRemoteFunctions(activity).getSideShort());
    }

    @Test
    public void anOpenDialogSurvivesARotation() {
        ActivityController<RemoteActivity> controller = Robolectric.buildActivity(RemoteActivity.class).setup();
        controller.get().findViewById(R.id.btn_left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation destroys and rebuilds the activity; the dialog fragment is expected to come
        // back with its title and still save the choice.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("Button Dialog")).getDialog();
        assertEquals(activity.getString(R.string.txt_left_btn_controls),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        pick(dialog, "Play", "Volume sweep up");
        assertEquals("1", RemoteSettings.getRemoteFunctions(activity).getLeftShort());
    }
}
