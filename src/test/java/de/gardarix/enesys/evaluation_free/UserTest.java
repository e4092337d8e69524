/*
 * Drives the creation of the first user: MainActivity, started with storage permission granted,
 * opens MakeUserActivity for a result, and the tests feed that result back by hand. An OK result
 * carries a "user" string array that MainActivity writes to user.usr together with three numbers;
 * a cancel closes MainActivity and leaves no file. The form checks are tested on their own without
 * MainActivity.
 */
package de.gardarix.enesys.evaluation_free;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The first user, made through MainActivity and MakeUserActivity into user.usr. */
public class UserTest extends AppTestBase {

    private final File userFile = new File(ROOT, "UserFree/user.usr");

    private Intent mainAsksForUser(MainActivity main) {
        // The first activity MainActivity starts must be the user form; its intent is kept so the
        // result can be delivered against it.
        Intent intent = started(main).get(0);
        assertEquals(MakeUserActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private MakeUserActivity makeUser(Intent intent) {
        return Robolectric.buildActivity(MakeUserActivity.class, intent).setup().get();
    }

    /**
     * Returns the attention text, which holds the reason when the form refuses the input.
     */
    private String submit(MakeUserActivity activity, String name, String email) {
        ((EditText) activity.findViewById(R.id.edit_name)).setText(name);
        ((EditText) activity.findViewById(R.id.edit_email)).setText(email);
        activity.findViewById(R.id.apply_user_button).performClick();
        return text(activity.getWindow().getDecorView(), R.id.attention_text);
    }

    @Test
    public void okWritesTheUserFileWithDefaultCosts() throws Exception {
        // Permission is granted first so MainActivity goes on to ask for a user.
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent forResult = mainAsksForUser(main);
        MakeUserActivity activity = makeUser(forResult);
        submit(activity, "Ann", "");
        assertTrue(activity.isFinishing());
        assertArrayEquals(new String[]{"Ann", "dummy@dummy.com"},
                shadowOf(activity).getResultIntent().getStringArrayExtra("user"));

        // Hands the form's result code and intent back to MainActivity as if the form had
        // returned.
        shadowOf(main).receiveResult(forResult, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        // The file lines are name, email, then the three numbers 0.25, 1.4 and 7.0 written by
        // MainActivity.
        assertEquals("Ann\ndummy@dummy.com\n0.25\n1.4\n7.0", new String(Files.readAllBytes(userFile.toPath())));
        assertFalse(main.isFinishing());
    }

    @Test
    public void nameIsRequiredAndEmailNeedsAtAndDot() {
        MakeUserActivity activity = Robolectric.buildActivity(MakeUserActivity.class).setup().get();
        // A missing name is reported even when the email is valid.
        assertEquals(app.getString(R.string.make_user_activity_attention2), submit(activity, "", "ann@mail.example"));
        // Without @ the email is refused, and the message adds the hint that the email is
        // optional.
        assertEquals(app.getString(R.string.make_user_activity_attention1) + " "
                + app.getString(R.string.user_activity_email_optional_hint), submit(activity, "Ann", "ann.mail.example"));
        // With @ but no dot the email is refused in the same way.
        assertEquals(app.getString(R.string.make_user_activity_attention1) + " "
                + app.getString(R.string.user_activity_email_optional_hint), submit(activity, "Ann", "ann@mail"));
        assertFalse(activity.isFinishing());
        submit(activity, "Ann", "ann@mail.example");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void fourthBackPressCancelsAndTheAppCloses() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent forResult = mainAsksForUser(main);
        MakeUserActivity activity = makeUser(forResult);
        TextView attention = activity.findViewById(R.id.attention_text);
        // The first three back presses only show a warning each; the fourth closes the form with
        // RESULT_CANCELED.
        int[] warnings = {R.string.make_user_activity_attention3, R.string.make_user_activity_attention4,
                R.string.make_user_activity_attention5};
        for (int warning : warnings) {
            activity.onBackPressed();
            assertEquals(app.getString(warning), attention.getText().toString());
            assertFalse(activity.isFinishing());
        }
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // A cancel with no data makes MainActivity finish, and no user can be read back.
        shadowOf(main).receiveResult(forResult, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());
        assertFalse(userFile.exists());
        assertNull(new UserFileManager(main).getUser());
    }
}
