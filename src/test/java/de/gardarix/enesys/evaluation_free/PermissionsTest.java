/*
 * Checks MainActivity's permission flow. Setup asks for storage. Once storage is granted, a resume
 * leads to MakeUserActivity and a location request with code 2. Only with both permissions granted
 * and a user returned do the three main buttons open their screens. A denial shows a dialog whose
 * text depends on shouldShowRequestPermissionRationale, and dismissing that dialog finishes the
 * activity. answer() plays the system side, so each test drives the flow by alternating lifecycle
 * calls with answers.
 */
package de.gardarix.enesys.evaluation_free;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Storage first, then location; the DENIED and BLOCKED dialogs; the toast when denied earlier. */
public class PermissionsTest extends AppTestBase {

    /** The system's part: the permission screen returns its answer to the activity. */
    private void answer(Activity activity, String permission, boolean granted) {
        answer(activity, started(activity), permission, granted);
    }

    /**
     * The loop keeps the last permission request in the list; with none, request stays null and
     * the next line throws. The grant is made before the result is delivered, so a permission
     * check made while the result is handled already sees it.
     */
    private void answer(Activity activity, List<Intent> started, String permission, boolean granted) {
        Intent request = null;
        for (Intent intent : started) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) request = intent;
        }
        assertEquals(permission, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        if (granted) shadowOf(app).grantPermissions(permission);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    private String startedClass(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        List<Intent> intents = started(activity);
        // getShortClassName() drops the package prefix when it matches the app's package, leaving
        // a leading dot as in ".MakeTrackActivity"; only the first started intent counts, or null
        // when the click started nothing.
        return intents.isEmpty() ? null : intents.get(0).getComponent().getShortClassName();
    }

    @Test
    public void grantedStorageThenLocationOpenTheThreeScreens() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The storage request is taken from this list because started() after the click is
        // expected to come back empty, which shows the button does nothing until storage is
        // granted.
        List<Intent> request = started(main);
        main.findViewById(R.id.make_track_btn).performClick();
        assertTrue(started(main).isEmpty());

        answer(main, request, WRITE_EXTERNAL_STORAGE, true);
        // Pausing and resuming makes the activity check its permissions again; with storage
        // granted it then starts MakeUserActivity and requests location.
        controller.pause().resume();
        List<Intent> afterStorage = started(main);
        Intent makeUser = afterStorage.get(0);
        assertEquals(MakeUserActivity.class.getName(), makeUser.getComponent().getClassName());
        assertEquals(2, shadowOf(main).getLastRequestedPermission().requestCode);
        answer(main, afterStorage, ACCESS_FINE_LOCATION, true);
        shadowOf(main).receiveResult(makeUser, Activity.RESULT_OK,
                new Intent().putExtra("user", new String[]{"Ann", "ann@mail.example"}));
        controller.pause().resume();

        assertEquals(".MakeTrackActivity", startedClass(main, R.id.make_track_btn));
        assertEquals(".ListTracksActivity", startedClass(main, R.id.show_tracks_btn));
        assertEquals(".EvaluationActivity", startedClass(main, R.id.evaluation_btn));
    }

    @Test
    public void deniedShowsWhyAndClosesBlockedTellsTheSettings() {
        // Each case holds a permission, a rationale flag and the expected message: with the flag
        // true a denial shows the DENIED text, with it false the BLOCKED text, which is how
        // Android reports a user who asked not to be asked again.
        String[][] cases = {
                {WRITE_EXTERNAL_STORAGE, "true", app.getString(R.string.denied_storage_message)},
                {WRITE_EXTERNAL_STORAGE, "false", app.getString(R.string.blocked_storage_message)},
                {ACCESS_FINE_LOCATION, "true", app.getString(R.string.denied_location_message)},
                {ACCESS_FINE_LOCATION, "false", app.getString(R.string.blocked_location_message)}};
        for (String[] c : cases) {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            // Location is only requested once storage is granted, so the location cases grant
            // storage first; the grant stays on the shared application, so after the first time
            // this step is skipped.
            if (c[0].equals(ACCESS_FINE_LOCATION) && main.checkSelfPermission(WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                answer(main, WRITE_EXTERNAL_STORAGE, true);
                controller.pause().resume();
            }
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(c[0], Boolean.parseBoolean(c[1]));
            answer(main, c[0], false);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(c[2], text(dialog.getWindow().getDecorView(), android.R.id.message));
            assertFalse(main.isFinishing());
            // Dismissing the dialog alone, without any button, is enough to finish the activity.
            dialog.dismiss();
            idle();
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void anInterruptedRequestIsNeitherGrantedNorDenied() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Each started intent gets a cancelled result with no data; no new dialog may appear and
        // the activity keeps running.
        for (Intent request : started(main)) shadowOf(main).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertFalse(main.isFinishing());
    }

    @Test
    public void storageDeniedEarlierGivesToast() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The storage request from setup is never answered, so the resume finds storage still
        // missing and shows the toast.
        controller.pause().resume();
        assertEquals(app.getString(R.string.no_permission_storage), toast());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void checkerRequestsOnceThenReportsDeniedOrAccess() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // Only create() has run, and the activity fills both constructor roles; the listener
        // records each callback so their order can be compared at the end.
        PermissionChecker checker = new PermissionChecker(activity, activity);
        final List<String> calls = new ArrayList<>();
        checker.onPermissionChangeListener = new PermissionChecker.OnPermissionChangeListener() {
            public void onGettingAccess(int code) { calls.add("access " + code); }
            public void onGettingDenied(int code) { calls.add("denied " + code); }
        };
        // Until an answer arrives each check returns false; after the grant the same call returns
        // true.
        assertFalse(checker.checkStroragePermission());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(checker.checkStroragePermission());
        answer(activity, WRITE_EXTERNAL_STORAGE, true);
        assertTrue(checker.checkStroragePermission());

        assertFalse(checker.checkLocationPermission());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(checker.checkLocationPermission());
        answer(activity, ACCESS_FINE_LOCATION, true);
        assertTrue(checker.checkLocationPermission());

        // Each request code reports one denial followed by one access, storage's 1 before
        // location's 2.
        assertEquals("[denied 1, access 1, denied 2, access 2]", calls.toString());
    }
}
