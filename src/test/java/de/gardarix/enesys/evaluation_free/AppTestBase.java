package de.gardarix.enesys.evaluation_free;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Shared set-up: the file managers keep the storage path in static fields, so every test points
 * the external storage at one folder and starts with no EValuationFree files in it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final File STORAGE = new File("target/storage").getAbsoluteFile();
    static final File ROOT = new File(STORAGE, "EValuationFree");

    Application app;

    @Before
    public void freshStorage() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        delete(ROOT);
    }

    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work on background threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The screens the activity started since the last call, oldest first. */
    static List<Intent> started(Activity activity) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) intents.add(0, intent);
        return intents;
    }

    /** A new track file with TrackingService's columns, named by the time now, open for rows. */
    CsvFileManager newTrack(String name, int passengers) {
        CsvFileManager csv = new CsvFileManager(name, passengers, app, "Longitude [°]", "Latitude [°]", "Altitude [m]",
                "Speed [m/s]", "TimeStamp [s]", "TimeDiff [s]", "TimeDiff_Sum [s]", "Distance [m]", "Sum_Distance [m]",
                "Calc_Accel [m/s^2]", "Sync_Time_Diff_Sum");
        csv.createFile();
        return csv;
    }

    /** Closes the track, writes its summary header as TrackingService does and renames it to fileName. */
    File finish(CsvFileManager csv, String connectors, String fileName) {
        csv.closeFile(false, 0);
        String file = csv.getFileName();
        csv.writeHeaderToFile(new String[]{CsvFileManager.getTrackPointsFromFile(file) + "",
                CsvFileManager.getDistanceSumFromFile(file) + "", CsvFileManager.getDurationFromFile(file) + "",
                connectors, CsvFileManager.calculateIntegratedAccels(file) + "",
                CsvFileManager.calculateIntegratedInclineAccels(file) + "",
                CsvFileManager.calculateIntegratedSpeedSquares(file) + "",
                CsvFileManager.calculateIntegratedFriction(file) + ""});
        File track = new File(ROOT, "CsvFree/" + fileName);
        assertTrue(new File(ROOT, "CsvFree/" + file).renameTo(track));
        return track;
    }

    /**
     * Writes a finished track (fileName: dd_MM_yyyy_HH_mm_ss.csv) of fixes stepSeconds apart from
     * startTime, on a straight line east at speed m/s (+0..2 by turns), climbing and falling by 2 m.
     */
    File writeTrack(String fileName, String name, int passengers, String connectors,
                    double startTime, int points, double stepSeconds, double speed) {
        CsvFileManager csv = newTrack(name, passengers);
        double distanceSum = 0, lastSpeed = speed;
        for (int i = 0; i < points; i++) {
            double v = speed + i % 3;
            double distance = i == 0 ? 0 : v * stepSeconds;
            distanceSum += distance;
            csv.writeToFile(13.0 + distanceSum / 68000.0, 52.5, 40 + 2 * (i % 2), v, startTime + i * stepSeconds,
                    i == 0 ? 0 : stepSeconds, i * stepSeconds, distance, distanceSum,
                    i == 0 ? 0 : (v - lastSpeed) / stepSeconds, 0);
            lastSpeed = v;
        }
        return finish(csv, connectors, fileName);
    }

    /** A private field of the app's own views, where they show their data only by drawing it. */
    static Object field(Object target, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A canvas that keeps the centre of each circle drawn on it, in order: the app's diagrams draw their points so. */
    static class Dots extends Canvas {
        final List<float[]> centres = new ArrayList<>();

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            centres.add(new float[]{cx, cy});
        }
    }
}
