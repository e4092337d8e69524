/*
 * Checks MakeTrackActivity's two ways to TrackingActivity: the form and the dialog of earlier
 * tracks. In the form the name must not be empty and the passenger count must be a whole number
 * from 1 to 8. The dialog is built from CSV files written into the test storage. apply() fills
 * both fields and presses the apply button, returning the started intent or null when the input is
 * refused, and assertTracking() checks that intent's target and extras. The dialog test reuses one
 * activity for two rounds, so each round starts from what the previous one left in the form.
 */
package de.gardarix.enesys.evaluation_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A new track's name and passengers, or the data of an earlier track, then TrackingActivity. */
public class MakeTrackTest extends AppTestBase {

    private MakeTrackActivity start() {
        return Robolectric.buildActivity(MakeTrackActivity.class).setup().get();
    }

    private Intent apply(MakeTrackActivity activity, String name, String passengers) {
        ((EditText) activity.findViewById(R.id.edit_track_name)).setText(name);
        ((EditText) activity.findViewById(R.id.edit_track_passengers)).setText(passengers);
        activity.findViewById(R.id.apply_specifications_btn).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The defaults for missing extras differ from the expected values (-1 for the count, the
     * opposite of shouldStart), so an absent extra fails instead of matching its default.
     */
    private static void assertTracking(Intent intent, String name, int passengers, boolean shouldStart) {
        assertEquals(TrackingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(name, intent.getStringExtra("trackName"));
        assertEquals(passengers, intent.getIntExtra("numberPassengers", -1));
        assertEquals(shouldStart, intent.getBooleanExtra("shouldStart", !shouldStart));
    }

    @Test
    public void nameAndOneToEightPassengersStartTracking() {
        MakeTrackActivity activity = start();
        assertNull(apply(activity, "", "2"));
        TextView nameText = activity.findViewById(R.id.text_name);
        assertEquals(app.getString(R.string.error_hint_track_name), nameText.getText().toString());
        assertEquals(Color.RED, nameText.getCurrentTextColor());

        TextView numberText = activity.findViewById(R.id.text_number_of_passengers);
        // "0" and "9" lie just outside 1..8, while "" and "abc" do not parse; the hint text is
        // cleared each round so a hint left from the previous round cannot pass the check.
        for (String wrong : new String[]{"0", "9", "", "abc"}) {
            numberText.setText("");
            assertNull(apply(activity, "Work", wrong));
            assertEquals(app.getString(R.string.error_hint_number_of_passengers), numberText.getText().toString());
        }
        // Both ends of the range are accepted, and a start from the form sends shouldStart false.
        assertTracking(apply(activity, "Work", "1"), "Work", 1, false);
        assertTracking(apply(activity, "Work", "8"), "Work", 8, false);
    }

    @Test
    public void noEarlierTrackGivesToast() {
        MakeTrackActivity activity = start();
        activity.findViewById(R.id.btn_take_data).performClick();
        // With no track files the button only shows a toast; no dialog has been shown at all, so
        // getLatestDialog() is null.
        assertEquals(app.getString(R.string.error_no_tracks), toast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void earlierTrackFillsTheFormOrStartsAtOnce() {
        writeTrack("01_03_2026_08_00_00.csv", "Work", 2, "{NO_Socket=[0.0]}", 1772352000, 25, 10, 20);
        writeTrack("02_03_2026_08_00_00.csv", "Work", 2, "{NO_Socket=[0.0]}", 1772438400, 25, 10, 20);
        MakeTrackActivity activity = start();
        for (boolean fastStart : new boolean[]{false, true}) {
            assertTrue(shadowOf(activity).clickMenuItem(R.id.make_track_menu_item_settings_of_others));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView list = dialog.getListView();
            // The two tracks differ only in their date and share name and passenger count, and
            // they are listed as a single entry.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(app.getString(R.string.dialog_choose_tracks_item_part1) + "\t\tWork\n"
                    + app.getString(R.string.dialog_choose_tracks_item_part2) + "\t\t2", list.getAdapter().getItem(0));
            // Both confirming buttons stay disabled until an entry is chosen.
            assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
            assertFalse(dialog.getButton(DialogInterface.BUTTON_NEUTRAL).isEnabled());

            shadowOf(list).performItemClick(0);
            assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
            // Positive starts tracking at once with shouldStart true; neutral only copies name and
            // count into the form and starts nothing.
            dialog.getButton(fastStart ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEUTRAL).performClick();
            idle();
            if (fastStart) {
                assertTracking(shadowOf(activity).getNextStartedActivity(), "Work", 2, true);
            } else {
                assertNull(shadowOf(activity).getNextStartedActivity());
                assertEquals("Work", text(activity.getWindow().getDecorView(), R.id.edit_track_name));
                assertEquals("2", text(activity.getWindow().getDecorView(), R.id.edit_track_passengers));
            }
        }
    }

    @Test
    public void helpMenuOpensTheHelpPage() {
        MakeTrackActivity activity = start();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.make_track_menu_item_help));
        assertEquals("http://help.example/evaluation/android_help.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
