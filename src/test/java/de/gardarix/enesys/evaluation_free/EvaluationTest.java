/*
 * Drives the evaluation screens end to end against a local HTTP server from VehicleDbServer,
 * started before each test and stopped after it. EvaluationActivity binds to an EvaluationService
 * built by hand, ListTracksActivity returns the checked tracks, and the service's worker thread
 * writes the evaluation file, which the vehicle list, single vehicle and consumption detail
 * screens read back. Screens are linked by hand: each started intent is taken from the shadow to
 * build the next activity, and a finished screen's result is handed back with receiveResult.
 * Background work is awaited by polling: waitFor idles the main looper between checks, while
 * workerEnds only sleeps.
 */
package de.gardarix.enesys.evaluation_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.VehicleDbServer;

/** Evaluations from the vehicle database stand-in, the vehicles, one vehicle, its details. */
public class EvaluationTest extends AppTestBase {

    /**
     * Home is written first, yet the evaluation lists Work first, as the check of the file's third
     * line shows.
     */
    static final String WORK = "01_03_2026_08_00_00.csv";
    static final String HOME = "01_03_2026_18_00_00.csv";

    private HttpServer server;
    private EvaluationService service;

    @Before
    public void serverUserAndTracks() throws Exception {
        server = VehicleDbServer.start();
        new UserFileManager(app).createUser("Ann", "ann@mail.example", 0, 0, 0);
        // Home starts 36000 s after Work, whose 60 fixes a minute apart end at 3540 s.
        writeTrack(HOME, "Home", 2, "{NO_Socket=[0.0]}", 1772352000 + 36000, 60, 60, 20);
        writeTrack(WORK, "Work", 2, "{CON_vehicle_Type2=[11.0]}", 1772352000, 60, 60, 20);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The host creates the service and hands its binder to the activity's bindService. */
    private void serviceForBinding() {
        // The service has to exist before the activity starts: this registration makes its
        // bindService deliver this binder.
        service = Robolectric.buildService(EvaluationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EvaluationService.class), service.onBind(null));
    }

    /** The worker runs on its own thread; this lets it finish. */
    private void workerEnds() throws InterruptedException {
        // Sleeps up to 1000 × 10 ms without idling the looper; callers idle afterwards to run what
        // the worker posted.
        for (int i = 0; i < 1000 && service.getRunningStatus(); i++) Thread.sleep(10);
    }

    private EvaluationActivity startEvaluations() throws Exception {
        serviceForBinding();
        final EvaluationActivity activity = Robolectric.buildActivity(EvaluationActivity.class).setup().get();
        // Either the list header appears or a toast does; noServerGivesToast relies on the toast.
        waitFor(() -> activity.listHeader != null || toast() != null);
        return activity;
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A tap on the header opens the tracks list for a result: pick mode. */
    private ListTracksActivity pickTracks(EvaluationActivity activity) throws Exception {
        activity.listEvaluations.performItemClick(activity.listHeader, 0, 0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListTracksActivity.class.getName(), pick.getComponent().getClassName());
        // The intent is only recorded, not run, so the activity is built from it, with the calling
        // activity set so that it can answer with a result.
        ActivityController<ListTracksActivity> controller = Robolectric.buildActivity(ListTracksActivity.class, pick);
        shadowOf(controller.get()).setCallingActivity(activity.getComponentName());
        final ListTracksActivity tracks = controller.setup().get();
        // The track list fills in on another thread.
        waitFor(() -> tracks.listView.getAdapter() != null);
        return tracks;
    }

    /** Header, tracks in pick mode, check all, temperature, result: the service writes the evaluation. */
    private String evaluate(EvaluationActivity activity, boolean cold) throws Exception {
        // Evaluations made earlier in the same test are recorded so the new one can be found by
        // difference.
        List<String> made = EvaluationFileManager.getAllEvaluations();
        ListTracksActivity tracks = pickTracks(activity);
        assertEquals(app.getString(R.string.choose_track_dialog_message),
                text(dialog().getWindow().getDecorView(), android.R.id.message));
        // An explanatory dialog opens first and has to be confirmed before tracks are checked.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(shadowOf(tracks).clickMenuItem(R.id.list_tracks_menu_check_all));
        Button start = tracks.findViewById(R.id.track_list_button);
        assertEquals("2" + app.getString(R.string.button_start_evaluation_part1) + "2"
                + app.getString(R.string.button_start_evaluation_part2), start.getText().toString());
        start.performClick();
        // In the cold case the temperature dialog's second item is chosen, which the file records
        // as condition 1.
        if (cold) shadowOf(dialog().getListView()).performItemClick(1);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the temperature finishes the track list.
        assertTrue(tracks.isFinishing());

        shadowOf(activity).receiveResult(tracks.getIntent(), shadowOf(tracks).getResultCode(), shadowOf(tracks).getResultIntent());
        // The list shows the new file at once, its header already written; then the worker ends.
        assertEquals(made.size() + 1, activity.evaluationAdapter.getCount());
        workerEnds();
        // workerEnds gives up after its limit without failing, so this check is what catches a
        // worker that is still running.
        assertFalse(service.getRunningStatus());
        idle();
        List<String> evaluations = EvaluationFileManager.getAllEvaluations();
        evaluations.removeAll(made);
        assertEquals(1, evaluations.size());
        return evaluations.get(0);
    }

    @Test
    public void newEvaluationIsMadeFromCheckedTracks() throws Exception {
        EvaluationActivity activity = startEvaluations();
        assertEquals(app.getString(R.string.db_version_default) + " 2026.11", activity.dbVersionInfo.getText().toString());
        assertEquals(0, activity.evaluationAdapter.getCount());
        String name = evaluate(activity, true);
        // Named EValuation plus today's date in dd_MM_yy.
        assertEquals("EValuation " + new SimpleDateFormat("dd_MM_yy").format(new Date()), name);
        List<String> lines = EvaluationFileManager.getFileContent(name);
        assertEquals("2026.11", lines.get(0));
        assertEquals("2", lines.get(1));
        assertEquals("[" + WORK + ", " + HOME + "]", lines.get(2));
        assertEquals("1", lines.get(3));
        assertEquals("[1, 2, 3]", EvaluationFileManager.getVehicleIds(lines).toString());

        ListView list = activity.listEvaluations;
        View row = activity.evaluationAdapter.getView(0, null, list);
        assertEquals(name, text(row, R.id.id_text_evaluation));
        assertEquals("2", text(row, R.id.list_item_evaluation_number));
        assertEquals("3", text(row, R.id.list_item_evaluation_vehicle));
        assertEquals(app.getString(R.string.evaluation_adapter_db_version) + " 2026.11", text(row, R.id.item_evaluation_db_version));
        assertEquals(View.GONE, row.findViewById(R.id.evaluation_progress).getVisibility());

        // 3 of 7 is 42.86 %, shown as 42: the percentage is cut, not rounded.
        activity.onProgressChanged(7, 3, name);
        idle();
        row = activity.evaluationAdapter.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.evaluation_progress).getVisibility());
        assertEquals("42 " + app.getString(R.string.evaluation_adapter_progress), text(row, R.id.item_evaluation_progress_text));
        activity.onWorkIsDone();
        idle();
        assertEquals("3", text(activity.evaluationAdapter.getView(0, null, list), R.id.list_item_evaluation_vehicle));

        // A second evaluation on the same day gets " #2".
        assertEquals(name + " #2", evaluate(activity, false));
        assertEquals(2, activity.evaluationAdapter.getCount());
        // The header takes row 0 of the ListView, so list rows are one past adapter positions.
        int second = activity.evaluationAdapter.getPosition(name + " #2") + 1;
        // A long click starts the action mode whose delete item removes both the file and its row.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(second), second, 0));
        activity.onActionItemClicked(activity.actionMode, activity.actionMode.getMenu().findItem(R.id.list_evaluations__menu_item_delete));
        assertEquals("[" + name + "]", EvaluationFileManager.getAllEvaluations().toString());
        assertEquals(1, activity.evaluationAdapter.getCount());
    }

    @Test
    public void nothingCheckedGivesToast() throws Exception {
        ListTracksActivity tracks = pickTracks(startEvaluations());
        tracks.findViewById(R.id.track_list_button).performClick();
        assertEquals(app.getString(R.string.toast_choose_track_hint), toast());
        assertFalse(tracks.isFinishing());
    }

    @Test
    public void noServerGivesToast() throws Exception {
        // Stopped before the screen opens, so loading meets no server.
        server.stop(0);
        EvaluationActivity activity = startEvaluations();
        assertEquals(app.getString(R.string.toast_error_connection), toast());
        assertEquals(null, activity.listHeader);
    }

    @Test
    public void vehiclesOfAnEvaluationAndOneVehicle() throws Exception {
        EvaluationActivity evaluations = startEvaluations();
        String name = evaluate(evaluations, false);
        ListView rows = evaluations.listEvaluations;
        // Row 1 is the first evaluation below the header.
        rows.performItemClick(evaluations.evaluationAdapter.getView(0, null, rows), 1, 0);
        Intent intent = shadowOf(evaluations).getNextStartedActivity();
        assertEquals(name, intent.getStringExtra("selected"));
        ListVehiclesActivity vehicles = Robolectric.buildActivity(ListVehiclesActivity.class, intent).setup().get();
        // The vehicle list opens with the disclaimer dialog.
        assertEquals(app.getString(R.string.disclaimer_text) + "\n" + app.getString(R.string.disclaimer_text2),
                text(dialog().getWindow().getDecorView(), android.R.id.message));
        dialog().dismiss();
        ListView list = vehicles.findViewById(R.id.list_vehicles);
        assertEquals(4, list.getCount());
        assertEquals("BEV", text(list.getAdapter().getView(0, null, list), R.id.item_text_value));

        shadowOf(vehicles).clickMenuItem(R.id.list_vehicles_sort);
        // Item 2 of the sort choices is maximum speed, highest first, so the 200 km/h hybrid comes
        // to the top.
        shadowOf(dialog().getListView()).performItemClick(2);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Hybrid Tour", text(first, R.id.item_text_modell));
        assertEquals("200 km/h", text(first, R.id.item_text_value));

        shadowOf(vehicles).clickMenuItem(R.id.list_vehicles_settings);
        AlertDialog settings = dialog();
        assertEquals("0.25", text(settings.getWindow().getDecorView(), R.id.dialog_edit_cost_electric));
        ((TextView) settings.findViewById(R.id.dialog_edit_cost_electric)).setText("0.3");
        ((TextView) settings.findViewById(R.id.dialog_edit_cost_fuel)).setText("1.8");
        ((TextView) settings.findViewById(R.id.dialog_edit_consum_conven)).setText("6.5");
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Saved in the dialog's order: electric cost, fuel cost, conventional consumption.
        assertEquals("[0.3, 1.8, 6.5]", java.util.Arrays.toString(new UserFileManager(app).getConsumptionStuff()));

        list.performItemClick(first, 0, 0);
        Intent show = shadowOf(vehicles).getNextStartedActivity();
        ShowVehicleActivity vehicle = Robolectric.buildActivity(ShowVehicleActivity.class, show).setup().get();
        View root = vehicle.getWindow().getDecorView();
        assertEquals("Kessler", text(root, R.id.show_vehicle_manufacturer));
        assertEquals("Hybrid Tour", text(root, R.id.show_vehicle_model));
        assertEquals("PHEV", text(root, R.id.show_vehicle_type));
        assertEquals("1.6 l/100km", text(root, R.id.show_vehicle_spec_cons_fuel));
        assertEquals("13.59 kWh/100km", text(root, R.id.show_vehicle_spec_cons));
        assertEquals("5.84 \u20ac", text(root, R.id.show_vehicle_costs));
        assertEquals("3.92 \u20ac/100km", text(root, R.id.show_vehicle_spec_costs));
        // 6.5 l/100 km at 1.8 €/l costs 11.70 €/100 km; less the 3.92 €/100 km, that leaves 7.78.
        assertEquals("7.78 \u20ac/100km", text(root, R.id.show_vehicle_savings));

        // Work, charging, Home: a tap on the legend switches % and kWh, on a track the full-version dialog.
        assertEquals(3, vehicle.linearLayout.getChildCount());
        // Each child's tag is the track file and the track name joined by ";".
        assertEquals(WORK + ";Work", vehicle.linearLayout.getChildAt(0).getTag());
        vehicle.legend.performClick();
        // The legend starts in percent; one tap switches it to kWh.
        assertEquals(false, field(vehicle.legend, "isShowingPercent"));
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The charging period between the two tracks opens no dialog.
        vehicle.linearLayout.getChildAt(1).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        for (View full : new View[]{vehicle.linearLayout.getChildAt(2), vehicle.webButton}) {
            full.performClick();
            assertEquals(++dialogs, ShadowDialog.getShownDialogs().size());
            assertEquals(app.getString(R.string.not_in_free) + "\n\n\n" + app.getString(R.string.get_full_version),
                    text(dialog().getWindow().getDecorView(), android.R.id.message));
        }
        // The dialog's positive button opens the full-version link.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.link_full_version), shadowOf(vehicle).getNextStartedActivity().getDataString());

        vehicle.onBackPressed();
        assertTrue(vehicle.isFinishing());
        // Returning with no new data leaves the list's file and its four vehicles as they were.
        shadowOf(vehicles).receiveResult(show, shadowOf(vehicle).getResultCode(), shadowOf(vehicle).getResultIntent());
        assertEquals(name, vehicles.evaluationFileName);
        assertEquals(4, list.getCount());

        // A returning screen's file and vehicles replace those the list was opened with.
        Files.copy(new File(ROOT, "EvaluationsFree/" + name).toPath(), new File(ROOT, "EvaluationsFree/EValuation copy").toPath());
        // The result's "evaluationFileName" and "stringVehicles" extras replace the list's file
        // and vehicles.
        shadowOf(vehicles).receiveResult(show, Activity.RESULT_OK, new Intent()
                .putExtra("evaluationFileName", "EValuation copy").putExtra("stringVehicles", evaluations.cars.toString()));
        assertEquals("EValuation copy", vehicles.evaluationFileName);
    }

    @Test
    public void aChoiceThatComesBackBeforeBindingAndLoadingWaitsForBoth() throws Exception {
        serviceForBinding();
        // Created and started but not resumed, so the track choice arrives before the service is
        // bound and the list is loaded.
        final EvaluationActivity activity = Robolectric.buildActivity(EvaluationActivity.class).create().start().get();
        // The choice is passed with request code 2 and two tracks in warm condition 0; the file
        // must still be written, with a track count of 2.
        activity.onActivityResult(2, Activity.RESULT_OK, new Intent()
                .putExtra("checkedArray", new String[]{WORK, HOME}).putExtra("tempCondition", 0));
        waitFor(() -> activity.evaluationAdapter != null && activity.evaluationAdapter.getCount() == 1);
        workerEnds();
        assertEquals("2", EvaluationFileManager.getFileContent(EvaluationFileManager.getAllEvaluations().get(0)).get(1));
    }

    @Test
    public void consumptionDetailsOfOneTrack() throws Exception {
        EvaluationActivity evaluations = startEvaluations();
        String name = evaluate(evaluations, false);
        // The first vehicle from the server; the test reads its states from the file row with id
        // 1.
        String cityE = evaluations.cars.getJSONObject(0).toString();
        Intent intent = new Intent(app, ConsumptionDetailsActivity.class).putExtra("vehicle", cityE)
                .putExtra("vehicleTag", HOME + ";Home").putExtra("evaluationFileName", name);
        final ConsumptionDetailsActivity activity = Robolectric.buildActivity(ConsumptionDetailsActivity.class, intent).setup().get();
        // Loading shows a dialog that is dismissed when the diagrams are filled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        List<Double> energy = (List<Double>) field(activity.detailDiagram, "yValues");
        List<String> lines = EvaluationFileManager.getFileContent(name);
        double[] states = EvaluationFileManager.getChargingStates(lines, 1);
        // 61 values for 60 fixes: the starting state, then one value after each fix.
        assertEquals(61, energy.size());
        // Home is the second track, so its starting state is index 2, after Work's start and end.
        assertEquals(states[2], energy.get(0), 1e-9);
        assertEquals(energy.get(0), energy.get(1), 0); // the first point has no distance and costs nothing
        assertTrue(energy.get(60) < energy.get(0));
        List<Double> speeds = (List<Double>) field(activity.speedDiagram, "yValues");
        // The first fix is at 20 m/s, which is 72 km/h.
        assertEquals(72.0, speeds.get(0), 1e-9);
        // The incline diagram plots the altitudes as read from the track file.
        assertEquals(CsvFileManager.getAltitudesFromFile(HOME), field(activity.inclineDiagram, "yValues"));
        assertFalse(activity.isFinishing());

        // A charging period has no track data: the diagrams show none.
        intent.putExtra("vehicleTag", HOME + ";" + app.getString(R.string.charging));
        final ConsumptionDetailsActivity charging = Robolectric.buildActivity(ConsumptionDetailsActivity.class, intent).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((List<Double>) field(charging.detailDiagram, "yValues")).isEmpty());
    }
}
