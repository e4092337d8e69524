/*
 * Checks, under Robolectric, what a launcher start of MainActivity shows: the hint dialog opened
 * during setup, where each of its three buttons leads, and the two options menu entries. start()
 * brings the activity to the resumed, visible state. click() reuses one dialog instance for every
 * button, reopening it each time and returning whatever that press started.
 */
package de.gardarix.enesys.evaluation_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The start screen, its hint dialog and its options menu. */
public class MainActivityTest extends AppTestBase {

    /**
     * setup() runs create, start, postCreate, resume and visible in that order; the launcher
     * intent matches a start from the home screen.
     */
    private MainActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /**
     * Returns null when the press started nothing; each call also takes the returned intent off
     * the activity's queue of started intents.
     */
    private Intent click(MainActivity activity, AlertDialog dialog, int which) {
        // show() comes first because the previous press closed the dialog.
        dialog.show();
        Button button = dialog.getButton(which);
        button.performClick();
        idle();
        assertFalse(dialog.isShowing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void hintDialogOffersUninstallStoreAndClose() {
        MainActivity activity = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.NO_SUPPORT_NEU), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());

        Intent uninstall = click(activity, dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("android.intent.action.UNINSTALL_PACKAGE", uninstall.getAction());
        assertEquals("package:de.gardarix.enesys.evaluation_free", uninstall.getDataString());

        Intent store = click(activity, dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=de.gardarix.enesys.evaluation", store.getDataString());

        // Close only closes the dialog: the main screen stays.
        shadowOf(activity).clearNextStartedActivities();
        // Null here can only come from the neutral press, since the queue was emptied just before.
        assertEquals(null, click(activity, dialog, DialogInterface.BUTTON_NEUTRAL));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void optionsMenuOpensCreditsAndHelp() {
        MainActivity activity = start();
        // Setup can already have queued intents, such as the storage permission request, which
        // would otherwise be returned ahead of the menu's intent.
        shadowOf(activity).clearNextStartedActivities();

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_credits));
        assertEquals(CreditsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_help));
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://help.example/evaluation/android_help.html", help.getDataString());
    }
}
