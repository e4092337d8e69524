/*
 * Checks the credits pages, the track list, the single-track screen, the diagram view and the CSV
 * track file readers, each test building its own files under ROOT through the base class helpers.
 * Activities are built with Robolectric, and the helpers listTracks and showTrack wait until
 * background loading has ended before anything is asserted. Track files are named
 * dd_MM_yyyy_HH_mm_ss.csv and carry a header line (name, passengers, points, distance, duration,
 * charging map) that the readers parse both before and after the summary is written.
 */
package de.gardarix.enesys.evaluation_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The credits pages, the tracks list and one track, with the track file rules. */
public class TracksTest extends AppTestBase {

    @Test
    public void creditsSwitchBetweenAboutAndCreditsPages() throws Exception {
        // The first state in the loop is the page loaded at start, so the button is clicked only
        // from the second step on.
        CreditsActivity activity = Robolectric.buildActivity(CreditsActivity.class).setup().get();
        Button button = activity.findViewById(R.id.switch_button);
        String[] urls = {"about.html", "credits.html", "about.html"};
        int[] buttons = {R.string.button_more, R.string.button_back, R.string.button_more};
        for (int i = 0; i < urls.length; i++) {
            if (i > 0) button.performClick();
            assertEquals("file:///android_asset/" + urls[i], shadowOf(activity.webView).getLastLoadedUrl());
            assertEquals(app.getString(buttons[i]), button.getText().toString());
            try (InputStream page = activity.getAssets().open(urls[i])) {
                // The \A delimiter makes the scanner return the whole stream as one token; the
                // about page must contain the app name and the credits page (i == 1) must not.
                assertTrue(new Scanner(page).useDelimiter("\\A").next().contains("EValuation Free") == (i != 1));
            }
        }
    }

    private ListTracksActivity listTracks() throws InterruptedException {
        final ListTracksActivity activity = Robolectric.buildActivity(ListTracksActivity.class).setup().get();
        // Waiting on the adapter alone would never end when there are no tracks, because the
        // activity then finishes without filling the list.
        waitFor(() -> activity.listView.getAdapter() != null || activity.isFinishing());
        return activity;
    }

    @Test
    public void tracksAreListedByDateAndOpenOrDeleted() throws Exception {
        // The expected order 2025-03-02, 2026-01-15, 2026-02-01 differs from plain name order
        // (01_02, 02_03, 15_01), so the list must sort by the date in the name.
        writeTrack("15_01_2026_17_30_05.csv", "Home", 1, "{NO_Socket=[0.0]}", 1768498205, 25, 10, 20);
        writeTrack("02_03_2025_08_00_00.csv", "Work", 2, "{NO_Socket=[0.0]}", 1740902400, 40, 10, 25);
        writeTrack("01_02_2026_09_15_00.csv", "Shop", 3, "{NO_Socket=[0.0]}", 1769937300, 30, 10, 10);
        // An empty acceleration file with the same stem plus _accel, which must be deleted
        // together with its track.
        File accel = new File(ROOT, "AccelFree/02_03_2025_08_00_00_accel.csv");
        accel.getParentFile().mkdirs();
        assertTrue(accel.createNewFile());

        ListTracksActivity activity = listTracks();
        assertEquals(app.getString(R.string.toggle_title_list_tracks_a), activity.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.track_list_button).getVisibility());
        ListView list = activity.listView;
        String[] files = {"02_03_2025_08_00_00.csv", "15_01_2026_17_30_05.csv", "01_02_2026_09_15_00.csv"};
        for (int i = 0; i < files.length; i++) assertEquals(files[i], list.getItemAtPosition(i));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Work", text(row, R.id.item_text_track_name));
        assertEquals("02.03.2025", text(row, R.id.item_text_date));
        assertEquals("08:00:00", text(row, R.id.item_text_time));
        // Distance shown in km with two decimals: a sum of 1264 m gives round(126.4) = 126, then
        // 126 / 100 = 1.26.
        double km = Math.round(CsvFileManager.getDistanceSumFromFile(files[0]) / 10.0) / 100.0;
        assertEquals(km + "km", text(row, R.id.item_text_distance));
        assertEquals("2", text(row, R.id.item_text_passengers));

        // A plain click opens ShowTrackActivity and hands over the file name as the "selected"
        // extra.
        shadowOf(list).performItemClick(1);
        Intent show = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowTrackActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(files[1], show.getStringExtra("selected"));

        // A long click opens the action mode whose delete item is then picked; the wait is there
        // because the list shrinks only after the deletion has run.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
        activity.onActionItemClicked(activity.actionMode, activity.actionMode.getMenu().findItem(R.id.list_tracks_menu_item_delete));
        waitFor(() -> activity.listView.getCount() == 2);
        assertFalse(new File(ROOT, "CsvFree/" + files[0]).exists());
        assertFalse(accel.exists());
        assertEquals(files[1], activity.listView.getItemAtPosition(0));
    }

    @Test
    public void noTracksGiveToastAndClose() throws Exception {
        // No track was written, so the list activity closes at once with a toast.
        ListTracksActivity activity = listTracks();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.error_no_tracks), toast());
    }

    private ShowTrackActivity showTrack(String file) throws InterruptedException {
        Intent intent = new Intent(app, ShowTrackActivity.class).putExtra("selected", file);
        final ShowTrackActivity activity = Robolectric.buildActivity(ShowTrackActivity.class, intent).setup().get();
        // Views are filled only when the loadData task has finished, so asserting earlier would
        // see empty fields.
        waitFor(() -> activity.loadData.getStatus() == android.os.AsyncTask.Status.FINISHED);
        return activity;
    }

    @Test
    public void trackShowsItsFiguresDiagramsAndMap() throws Exception {
        writeTrack("02_03_2025_08_00_00.csv", "Work", 2, "{NO_Socket=[0.0]}", 1740902400, 7, 10, 20);
        ShowTrackActivity activity = showTrack("02_03_2025_08_00_00.csv");
        View root = activity.getWindow().getDecorView();
        assertEquals("Work", activity.getTitle().toString());
        assertEquals("02.03.2025", text(root, R.id.show_track_date));
        assertEquals("08:00:00", text(root, R.id.show_track_time));
        // 1260 m over the 7 points matches the 1.26 km at index 6, the last x value of the speed
        // diagram.
        assertEquals("1260.0 m", text(root, R.id.show_track_distance));
        assertEquals("60.0 s", text(root, R.id.show_track_duration));
        assertEquals("7" + app.getString(R.string.points), text(root, R.id.show_track_size));
        assertEquals("22.0 m/s", text(root, R.id.show_track_max_speed));
        assertEquals("40.0 m", text(root, R.id.show_track_min_altitude));
        assertEquals("42.0 m", text(root, R.id.show_track_max_altitude));

        assertEquals(CsvFileManager.getAltitudesFromFile("02_03_2025_08_00_00.csv"), field(activity.heightDiagram, "yValues"));
        assertEquals(72.0, ((List<Double>) field(activity.speedDiagram, "yValues")).get(0), 1e-9);
        assertEquals(1.26, ((List<Double>) field(activity.speedDiagram, "xValues")).get(6), 1e-9);

        String html = shadowOf(activity.webView).getLastLoadData().data;
        List<Double> longitudes = CsvFileManager.getLongitudesFromFile("02_03_2025_08_00_00.csv");
        assertTrue(html.startsWith("<!DOCTYPE html>"));
        // Only points 0, 3 and 6 of the 7 reach the map, each as [longitude, latitude].
        assertTrue(html.contains("var points = [[" + longitudes.get(0) + ",52.5],[" + longitudes.get(3) + ",52.5],["
                + longitudes.get(6) + ",52.5]];(function () {"));
        assertTrue(html.trim().endsWith("</html>"));

        HorizontalScrollView pages = activity.horizontalScrollView;
        // The pages sit side by side, each one diagram wide: info at 0, altitudes at one width,
        // speeds at two.
        scrollByMenu(activity, R.id.show_track_speeds);
        assertEquals(2 * activity.heightDiagram.getWidth(), pages.getScrollX());
        scrollByMenu(activity, R.id.show_track_altitudes);
        assertEquals(activity.heightDiagram.getWidth(), pages.getScrollX());
        scrollByMenu(activity, R.id.show_track_info);
        assertEquals(0, pages.getScrollX());
    }

    /** Picks the menu item, then runs the host's animation frames of the smooth scroll. */
    private void scrollByMenu(ShowTrackActivity activity, int item) {
        assertTrue(shadowOf(activity).clickMenuItem(item));
        // 60 frames of 16 ms give about a second of main looper time; computeScroll is called each
        // frame because nothing draws here, and without it getScrollX would not move.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            activity.horizontalScrollView.computeScroll();
        }
    }

    @Test
    public void diagramDrawsEachDotInsideThePlotAtItsOwnValue() {
        // With padding 20 on a 400 by 300 layout the plot area is x 20 to 380 and y 20 to 280, the
        // bounds checked for every dot.
        Diagram diagram = new Diagram(app, null);
        diagram.setPadding(20, 20, 20, 20);
        diagram.layout(0, 0, 400, 300);
        // x from 10, a top value just above a multiple of four, two values at one x; then all values 0
        List<Double> xs = Arrays.asList(10.0, 12.0, 14.0, 14.0);
        for (List<Double> ys : Arrays.asList(Arrays.asList(1.0, 4.4, 2.0, 3.0), Arrays.asList(0.0, 0.0, 0.0, 0.0))) {
            diagram.setData(xs, ys, "km", "m", 0);
            Dots dots = new Dots();
            diagram.onDraw(dots);
            // The two points at x 14 must still give two separate dots.
            assertEquals(4, dots.centres.size());
            for (float[] dot : dots.centres) {
                assertTrue(Arrays.toString(dot), dot[0] >= 20 && dot[0] <= 380 && dot[1] >= 20 && dot[1] <= 280);
            }
            if (ys.get(0) > 0) {
                float[] y = {dots.centres.get(0)[1], dots.centres.get(1)[1], dots.centres.get(2)[1], dots.centres.get(3)[1]};
                // A larger value lies higher on screen: 4.4, 3.0, 2.0, 1.0 map to rising y, so
                // y[1] < y[3] < y[2] < y[0].
                assertTrue(Arrays.toString(y), y[1] < y[3] && y[3] < y[2] && y[2] < y[0]);
            }
        }
    }

    @Test
    public void trackWithoutPointsGivesToastAndCloses() throws Exception {
        // The file is closed without a single point, which the track screen must reject with a
        // toast.
        CsvFileManager csv = newTrack("Empty", 1);
        csv.closeFile(false, 0);
        ShowTrackActivity activity = showTrack(csv.getFileName());
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.error_no_data_in_file), toast());
    }

    @Test
    public void headerAndColumnReadersBeforeAndAfterTheSummary() {
        CsvFileManager csv = newTrack("Work", 3);
        csv.writeToFile(13.0, 52.5, 40, 10, 100, 0, 0, 0, 0, 0, 0);
        csv.writeToFile(13.001, 52.5, 41, 12, 101, 1, 1, 68, 68, 2, 0);
        csv.closeFile(false, 0);
        String file = csv.getFileName();
        String padded = CsvFileManager.getTrackHeaderFromFile(file);
        // Before the summary the header is the name and passenger count padded with 501 dashes, 6
        // + 501 = 507 characters, the same length the summarised header has later.
        assertTrue(padded.matches("Work;3-{501}"));
        assertEquals("Work", CsvFileManager.getTrackNameFromFile(file));
        assertEquals(3, CsvFileManager.getNumberOfPassengersFromFile(file));
        // Readers of the padded header find no number and give 0, while getTrackPointsFromFile
        // still counts the 2 data rows.
        assertEquals(0, CsvFileManager.getTrackPointsFromHeader(file));
        assertEquals(0, CsvFileManager.getDistanceFromHeader(file), 0);
        assertEquals(0, CsvFileManager.getIntegerFromHeader(file, 7));
        // Field 5 does not exist yet, so the reader returns the whole padded line.
        assertEquals(padded, CsvFileManager.getStringFromHaeder(file, 5));
        assertEquals(2, CsvFileManager.getTrackPointsFromFile(file));

        // After the summary the header holds 2 points, 68.0 m (0 + 68 from the distance column)
        // and 1.0 s (0 + 1 from the time differences).
        File track = finish(csv, "{NO_Socket=[0.0]}", "01_03_2026_08_00_00.csv");
        file = track.getName();
        String header = CsvFileManager.getTrackHeaderFromFile(file);
        assertEquals(507, header.length());
        assertTrue(header.startsWith("Work;3;2;68.0;1.0;{NO_Socket=[0.0]};"));
        assertEquals(3, CsvFileManager.getNumberOfPassengersFromFile(file));
        assertEquals(2, CsvFileManager.getTrackPointsFromHeader(file));
        assertEquals(68.0, CsvFileManager.getDistanceFromHeader(file), 0);
        assertEquals(1.0, CsvFileManager.getDurationFromHeader(file), 0);
        // 136 is 2 × 68, the acceleration times the distance of the only row that moved.
        assertEquals(136.0, CsvFileManager.getCalculatedIntegratedAccels(file), 1e-9);

        assertEquals(11, CsvFileManager.getColumNamesFromFile(file).length);
        assertEquals("[0.0, 68.0]", CsvFileManager.getDistancesFromFile(file).toString());
        assertEquals("[0.0, 68.0]", CsvFileManager.getDistanceSumsFromFile(file).toString());
        assertEquals("[0.0, 1.0]", CsvFileManager.getTimeDiffsFromFile(file).toString());
        assertEquals("[10.0, 12.0]", CsvFileManager.getSpeedsFromFile(file).toString());
        assertEquals("[40.0, 41.0]", CsvFileManager.getAltitudesFromFile(file).toString());
        assertEquals("[13.0, 13.001]", CsvFileManager.getLongitudesFromFile(file).toString());
        assertEquals("[100.0, 101.0]", CsvFileManager.getTimeStampsFromFile(file).toString());
        assertEquals("01.03.2026", CsvFileManager.getTrackDateFromFile(file));
        assertEquals("08:00:00", CsvFileManager.getTrackTimeFromFile(file));
    }

    @Test
    public void onlyNonEmptyFilesNamedByTheDateAreTracks() throws Exception {
        writeTrack("01_03_2026_08_00_00.csv", "Work", 1, "{NO_Socket=[0.0]}", 100, 3, 10, 10);
        File folder = new File(ROOT, "CsvFree");
        // Each name breaks one rule: wrong base name, wrong extension, single-digit fields, and
        // the file starting with 02 is left empty.
        for (String name : new String[]{"notes.csv", "01_03_2026_09_00_00.txt", "1_3_2026_8_0_0.csv", "02_03_2026_08_00_00.csv"}) {
            try (FileWriter writer = new FileWriter(new File(folder, name))) {
                if (!name.startsWith("02")) writer.write("x");
            }
        }
        assertEquals("[01_03_2026_08_00_00.csv]", CsvFileManager.getAllCsvFiles().toString());
    }

    @Test
    public void chargingChoicesAreReadBackFromTheHeader() {
        // The charging map is stored as text and parsed back into lists of floats, one list per
        // key.
        writeTrack("01_03_2026_08_00_00.csv", "Work", 1, "{CON_vehicle_Type2=[11.0, 22.0], CON_vehicle_CCS=[50.0]}", 100, 3, 10, 10);
        writeTrack("02_03_2026_08_00_00.csv", "Work", 1, "{}", 100, 3, 10, 10);
        java.util.Map<String, List<Float>> choices = CsvFileManager.getChargingPossibilitys("01_03_2026_08_00_00.csv");
        assertEquals(2, choices.size());
        assertEquals("[11.0, 22.0]", choices.get("CON_vehicle_Type2").toString());
        assertEquals("[50.0]", choices.get("CON_vehicle_CCS").toString());
        // An empty map in the header reads back as one empty key with an empty list, not as an
        // empty map.
        assertEquals("{=[]}", CsvFileManager.getChargingPossibilitys("02_03_2026_08_00_00.csv").toString());
    }

    @Test
    public void theFourIntegrals() {
        CsvFileManager csv = newTrack("Hill", 1);
        // altitude, speed, time difference, distance, acceleration per row
        double[][] rows = {{0, 10, 0, 0, 0}, {3, 10, 1, 4, 0.5}, {3, 5, 0, 10, 0}, {3, 0, 2, 0, -2.5}};
        // The five values go to the argument places of altitude, speed, time difference, distance
        // and acceleration; the other places stay 0.
        for (double[] r : rows) csv.writeToFile(13, 52.5, r[0], r[1], 0, r[2], 0, r[3], 0, r[4], 0);
        csv.closeFile(false, 0);
        String file = csv.getFileName();
        assertEquals(0.5 * 4 + 0.5 * 10, CsvFileManager.calculateIntegratedAccels(file), 1e-9);
        // The second row rises 3 m over 4 m, a 3-4-5 triangle, so 0.6 and 0.8 are the sine and
        // cosine of its slope; the third row is flat over 10 m.
        assertEquals(4 * 0.6, CsvFileManager.calculateIntegratedInclineAccels(file), 1e-9);
        // Each term is speed squared times distance: 10² × 4 plus 5² × 10.
        assertEquals(100 * 4 + 25 * 10, CsvFileManager.calculateIntegratedSpeedSquares(file), 1e-9);
        assertEquals(4 * 0.8 + 10, CsvFileManager.calculateIntegratedFriction(file), 1e-9);
    }
}
