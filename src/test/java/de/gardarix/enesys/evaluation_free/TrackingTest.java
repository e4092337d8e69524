/*
 * Drives a whole track under Robolectric. MakeTrackActivity starts TrackingActivity, and a
 * TrackingService built by the test is handed to its binding. Simulated GPS readings and sensor
 * events then feed the service, and stopping through ChargingActivity writes the track files that
 * CsvFileManager reads back. The fields are shared within a test: gpsAndSensors() sets up the
 * managers and sensors, and startTracking() sets service and controller, so it must run before
 * toggle(), fix(), sensors() or stop(). Tests read the service's state directly, along with the
 * files in the CsvFree and AccelFree folders under ROOT.
 */
package de.gardarix.enesys.evaluation_free;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Tracking by GPS and sensors, then the charging screen and the end of the track. */
public class TrackingTest extends AppTestBase {

    private LocationManager locationManager;
    private SensorManager sensorManager;
    private Sensor linear;
    private Sensor gravity;
    /**
     * The very instance whose binder the activity receives, so its state reflects what the screen
     * did.
     */
    private TrackingService service;
    private ActivityController<TrackingActivity> controller;

    /**
     * Runs before each test: GPS is on and both sensors are registered, so the service can find
     * them until a test turns GPS off.
     */
    @Before
    public void gpsAndSensors() {
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        linear = ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION);
        gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(linear);
        shadowOf(sensorManager).addSensor(gravity);
    }

    /** MakeTrackActivity starts the screen; the host starts and binds the service it asks for. */
    private TrackingActivity startTracking(boolean fastStart) {
        MakeTrackActivity makeTrack = Robolectric.buildActivity(MakeTrackActivity.class).setup().get();
        if (fastStart) {
            makeTrack.onTrackChoose("Work", 2, true); // "start now" in the dialog of earlier tracks
        } else {
            ((EditText) makeTrack.findViewById(R.id.edit_track_name)).setText("Work");
            ((EditText) makeTrack.findViewById(R.id.edit_track_passengers)).setText("2");
            makeTrack.findViewById(R.id.apply_specifications_btn).performClick();
        }
        Intent intent = shadowOf(makeTrack).getNextStartedActivity();

        // The host creates the service and hands its binder to the activity's bindService.
        Intent bindIntent = new Intent(app, TrackingService.class)
                .putExtra("trackName", intent.getStringExtra("trackName"))
                .putExtra("numberPassengers", intent.getIntExtra("numberPassengers", 0));
        // The service is built before the activity because its binder must be registered for the
        // component before the activity calls bindService; the bind intent copies the extras the
        // activity is started with.
        service = Robolectric.buildService(TrackingService.class, bindIntent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TrackingService.class), service.onBind(bindIntent));
        // Only create() runs here, so the service start it requests can be checked before the rest
        // of the lifecycle.
        controller = Robolectric.buildActivity(TrackingActivity.class, intent).create();
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        assertEquals(TrackingService.class.getName(), serviceIntent.getComponent().getClassName());
        assertEquals("Work", serviceIntent.getStringExtra("trackName"));
        // Idling after visible() lets the posted service connection reach the activity; with
        // shouldStart true, tracking has begun by the time this returns.
        controller.start().resume().visible();
        idle();
        return controller.get();
    }

    private void toggle(TrackingActivity activity) {
        activity.findViewById(R.id.start_btn).performClick();
        idle();
    }

    /**
     * Reading i lies i*0.001 degrees east at a fixed latitude, i metres above 40 and i seconds
     * after the base time in milliseconds; for i = 24 that gives longitude 13.024 and altitude 64.
     */
    private void fix(int i, double speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(13.0 + i * 0.001);
        location.setLatitude(52.5);
        location.setAltitude(40 + i);
        location.setSpeed((float) speed);
        location.setTime(1772352000000L + i * 1000L);
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    /**
     * Each call sends one gravity vector and a fixed linear acceleration of 0.5 on x with the same
     * nanosecond timestamp, then idles so the listeners have run.
     */
    private void sensors(float x, float y, float z, long nanos) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(gravity).setValues(new float[]{x, y, z}).setTimestamp(nanos).build());
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(linear).setValues(new float[]{0.5f, 0f, 0f}).setTimestamp(nanos).build());
        idle();
    }

    private File[] files(String folder) {
        File[] files = new File(ROOT, folder).listFiles();
        // listFiles() returns null for a missing folder, which is counted here as no files.
        return files == null ? new File[0] : files;
    }

    private int icon(TrackingActivity activity) {
        // getCreatedFromResId() gives the resource id the icon's drawable was loaded from, so it
        // compares directly with R.drawable values.
        return shadowOf(((ImageView) activity.findViewById(R.id.table_aligment_icon)).getDrawable()).getCreatedFromResId();
    }

    /** A row of the connector list as the list binds it. */
    private static View row(ChargingActivity activity, int position) {
        ListView list = activity.findViewById(R.id.charge_list_alt);
        // A null convertView makes the adapter build and bind a fresh row for the position.
        return list.getAdapter().getView(position, null, list);
    }

    /** Toggle off, charging screen with Type 2, result back: the track ends. */
    private void stop(TrackingActivity activity) {
        toggle(activity);
        Intent charging = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChargingActivity.class.getName(), charging.getComponent().getClassName());
        ChargingActivity chargingActivity = Robolectric.buildActivity(ChargingActivity.class, charging).setup().get();
        idle();
        // Row 6 is the Type 2 connector, the same position the connector test maps to TYPE_2.
        row(chargingActivity, 6).findViewById(R.id.item_check_connector).performClick();
        chargingActivity.findViewById(R.id.charge_btn_alt).performClick();
        assertTrue(chargingActivity.isFinishing());
        // The two activities come from separate Robolectric controllers, so the charging result is
        // handed back by hand.
        shadowOf(activity).receiveResult(charging, shadowOf(chargingActivity).getResultCode(), shadowOf(chargingActivity).getResultIntent());
        idle();
    }

    @Test
    public void fixesAndSensorsAreRecordedAndTheEndWritesTheSummary() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        TrackingActivity activity = startTracking(false);
        toggle(activity);
        assertTrue(((ToggleButton) activity.findViewById(R.id.start_btn)).isChecked());
        assertTrue(service.isLocationListnerRunning());

        // 25 readings one second apart at speeds of 10 to 34 m/s, with gravity mostly on +x.
        for (int i = 0; i < 25; i++) {
            fix(i, 10 + i);
            sensors(9.8f, 0.1f, 0.2f, 1_000_000_000L + i * 200_000_000L);
        }
        View root = activity.getWindow().getDecorView();
        assertEquals("13.024", text(root, R.id.table_longitude));
        assertEquals("52.5", text(root, R.id.table_latitude));
        assertEquals("64.0", text(root, R.id.table_altitude));
        // The last speed, 34 m/s, is shown as 34 * 3.6 = 122.4 km/h, while the notification shows
        // the raw 34.0.
        assertEquals("122.4", text(root, R.id.table_speed));
        assertEquals("1.0", text(root, R.id.table_accel));
        // Gravity mostly on +x gives the right icon, which is code 1 in the alignment test.
        assertEquals(R.drawable.right, icon(activity));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(0);
        assertEquals("Speed:\t34.0", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // One CSV file exists once tracking runs; its name is the key for every CsvFileManager
        // call below.
        String track = files("CsvFree")[0].getName();
        assertEquals(1, files("AccelFree").length);

        stop(activity);
        // Ending the track removes the notification, stops the service and its location listener
        // and finishes the screen.
        assertNull(shadowOf(notifications).getNotification(0));
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(service.isLocationListnerRunning());

        assertEquals(25, CsvFileManager.getTrackPointsFromFile(track));
        // 24 steps of 0.001 degrees of longitude at latitude 52.5 are about 24 * 111.3 m * cos
        // 52.5 ≈ 24 * 67.8 m ≈ 1627 m, above the 1500 bound.
        assertTrue(CsvFileManager.getDistanceSumFromFile(track) > 1500);
        assertEquals(25, CsvFileManager.getTrackPointsFromHeader(track));
        // Header totals must equal the values recomputed from the points, for distance as well as
        // for integrated accelerations and friction.
        assertEquals(CsvFileManager.getDistanceSumFromFile(track), CsvFileManager.getDistanceFromHeader(track), 1e-9);
        // The duration is the 24 one-second steps between the first and last reading.
        assertEquals(24.0, CsvFileManager.getDurationFromHeader(track), 1e-9);
        // The connector chosen in stop() is stored with its 22.0 value.
        assertEquals("{CON_vehicle_Type2=[22.0]}", CsvFileManager.getChargingPossibility(track));
        assertEquals(CsvFileManager.calculateIntegratedAccels(track), CsvFileManager.getCalculatedIntegratedAccels(track), 1e-9);
        assertEquals(CsvFileManager.calculateIntegratedFriction(track), CsvFileManager.getCalculatedIntegratedFriction(track), 1e-9);
        assertEquals("Work", CsvFileManager.getTrackNameFromFile(track));
        assertEquals(2, CsvFileManager.getNumberOfPassengersFromFile(track));
        File accel = files("AccelFree")[0];
        assertTrue(accel.getName().endsWith("_accel.csv"));
        assertTrue(accel.length() > 200);
    }

    @Test
    public void fastStartTracksAtOnceAfterBinding() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        TrackingActivity activity = startTracking(true);
        // With shouldStart true the toggle is already on and one CSV file exists without any
        // button press.
        assertTrue(((ToggleButton) activity.findViewById(R.id.start_btn)).isChecked());
        assertTrue(service.isLocationListnerRunning());
        assertEquals(1, files("CsvFree").length);
    }

    @Test
    public void noPermissionOrGpsOffGivesToastAndTheToggleGoesBack() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        TrackingActivity activity = startTracking(false);
        ToggleButton button = activity.findViewById(R.id.start_btn);
        // Only storage is granted, so the start is refused with a toast and the toggle goes back
        // to off.
        toggle(activity);
        assertEquals("No Permission!", toast());
        assertFalse(button.isChecked());

        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // With location granted but GPS off the start is refused again, leaving no listener and no
        // track file.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        toggle(activity);
        assertEquals(app.getString(R.string.turn_on_GPS), toast());
        assertFalse(button.isChecked());
        assertFalse(service.isLocationListnerRunning());
        assertEquals(0, files("CsvFree").length);
    }

    @Test
    public void trackUnderTwentyPointsIsDeletedWithItsAccelFile() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        TrackingActivity activity = startTracking(false);
        toggle(activity);
        // 19 readings stay under twenty, and after stop() neither folder holds a file.
        for (int i = 0; i < 19; i++) {
            fix(i, 10);
            sensors(0.1f, 9.8f, 0.2f, 1_000_000_000L + i * 200_000_000L);
        }
        stop(activity);
        assertTrue(activity.isFinishing());
        assertEquals(0, files("CsvFree").length);
        assertEquals(0, files("AccelFree").length);
    }

    @Test
    public void eachFixGivesTheDeltasToThePreviousOne() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        toggle(startTracking(false));
        // The first reading has no predecessor, so every delta in slots 5 to 9 is zero.
        fix(0, 10);
        double[] data = service.getData();
        assertEquals(0.0, data[5] + data[6] + data[7] + data[8] + data[9], 0);
        // Reading 2 skips reading 1, so against reading 0 the time and the speed both change by 2,
        // and the points are 0.002 degrees apart (about 135 m), which must match distanceBetween
        // within 0.5 m.
        fix(2, 12);
        float[] distance = new float[1];
        Location.distanceBetween(52.5, 13.0, 52.5, 13.002, distance);
        assertEquals(2.0, data[5], 1e-9);
        assertEquals(2.0, data[6], 1e-9);
        assertEquals(distance[0], data[7], 0.5);
        assertEquals(data[7], data[8], 1e-9);
        assertEquals(1.0, data[9], 1e-9);
        // Slot 4 holds the reading's time in seconds: base 1772352000000 ms plus 2000 ms gives
        // 1772352002.
        assertEquals(1772352002.0, data[4], 1e-9);
    }

    @Test
    public void aNewFixEndsTheRunningGpsTimer() throws Exception {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        toggle(startTracking(false));
        fix(0, 10);
        // counterThread is read by reflection after the first reading; the second reading must end
        // that thread, and join(1000) waits up to one second for it.
        Thread first = (Thread) field(service, "counterThread");
        fix(1, 10);
        first.join(1000);
        assertFalse(first.isAlive());
    }

    @Test
    public void largestGravityAxisGivesTheAlignmentCode() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION);
        TrackingActivity activity = startTracking(false);
        toggle(activity);
        // The largest gravity axis and its sign pick the code: +x 1, -x 2, +y 3, -y 4, +z 5, -z 6.
        // The tie {5, 5, 1} also gives 6, and codes 5 and 6 both show the lying icon.
        float[][] vectors = {{9, 1, 1}, {-9, 1, 1}, {1, 9, 1}, {1, -9, 1}, {1, 1, 9}, {1, 1, -9}, {5, 5, 1}};
        int[] codes = {1, 2, 3, 4, 5, 6, 6};
        int[] icons = {R.drawable.right, R.drawable.left, R.drawable.up, R.drawable.down, R.drawable.lying,
                R.drawable.lying, R.drawable.lying};
        for (int i = 0; i < vectors.length; i++) {
            sensors(vectors[i][0], vectors[i][1], vectors[i][2], 1_000_000_000L);
            assertEquals(codes[i], service.position);
            assertEquals(icons[i], icon(activity));
        }
    }

    @Test
    public void chargingChoicesExcludeEachOtherAndTheWallBoxPowerSteps() {
        // Built without an intent; with nothing chosen the button keeps its default text and
        // pressing it only shows a hint toast.
        ChargingActivity activity = Robolectric.buildActivity(ChargingActivity.class).setup().get();
        TextView ok = activity.findViewById(R.id.charge_btn_alt);
        assertEquals(app.getString(R.string.button_choose_poss_default), ok.getText().toString());
        ok.performClick();
        assertEquals(app.getString(R.string.charge_toast_hint), toast());
        assertFalse(activity.isFinishing());

        // Each round clicks rows and then reads the selection. Rows 6 and 8 combine into Type 2
        // plus CCS, and row 0 replaces them with NO_CONNECTOR. Row 3 then replaces that, row 1
        // replaces it again, and a second click on row 1 clears the selection.
        int[][] clicks = {{6, 8}, {0}, {3}, {1}, {1}};
        String[] selections = {"[TYPE_2, CCS]", "[NO_CONNECTOR]", "[CEEBLUE]", "[POSSIBLE_UNKNOWN]", "[]"};
        for (int i = 0; i < clicks.length; i++) {
            for (int position : clicks[i]) row(activity, position).findViewById(R.id.item_check_connector).performClick();
            List<String> selected = new ArrayList<>();
            for (Vehicle.Connector connector : activity.altAdapter.getSelection().keySet()) selected.add(connector.name());
            // keySet() order is not fixed, so the names are sorted in reverse order to compare as
            // one string.
            java.util.Collections.sort(selected, java.util.Collections.reverseOrder());
            assertEquals(selections[i], selected.toString());
        }
        assertEquals(app.getString(R.string.button_choose_poss_default), ok.getText().toString());

        // Only the wall box row, position 5, shows a power bar; progress 5, 40 and 50 give 3.6,
        // 4.6 and 11.0 kW.
        View wallBox = row(activity, 5);
        assertEquals(View.VISIBLE, wallBox.findViewById(R.id.connector_power_bar).getVisibility());
        assertEquals(View.GONE, row(activity, 4).findViewById(R.id.connector_power_bar).getVisibility());
        SeekBar bar = wallBox.findViewById(R.id.connector_power_bar);
        TextView power = wallBox.findViewById(R.id.item_connector_power_text);
        int[] progress = {5, 40, 50};
        String[] steps = {"3.6 kW", "4.6 kW", "11.0 kW"};
        for (int i = 0; i < progress.length; i++) {
            bar.setProgress(progress[i]);
            assertEquals(steps[i], power.getText().toString());
        }
        wallBox.findViewById(R.id.item_check_connector).performClick();
        // A chosen connector turns the button text to OK.
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        Intent result = shadowOf(activity).getResultIntent();
        // The result lists the chosen keys, and the float array under that key carries the power
        // from the bar's last position, 11 kW.
        assertEquals("[CON_vehicle_wallbox_Type_1]", result.getStringArrayListExtra("Vehicle.Connector.keys").toString());
        assertEquals(11f, result.getFloatArrayExtra("CON_vehicle_wallbox_Type_1")[0], 0);
    }
}
