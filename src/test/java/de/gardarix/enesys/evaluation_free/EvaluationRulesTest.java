/*
 * Checks the rules under the evaluation screens directly, without going through the activities:
 * the EvaluationMaker simulation over two written tracks, charging power and time between tracks,
 * the naming and parsing of evaluation files, the list adapter's handling of unreadable files, the
 * six vehicle sort orders, the cost dialog, Vehicle's fallbacks and the consumption diagram's
 * scaling. The base class clears the storage folder before each test, so each test writes its own
 * tracks with writeTrack and can reuse the names A and B. Where a result comes from a formula, the
 * expected value is rebuilt from CsvFileManager's header getters, so the checks follow the formula
 * rather than fixed numbers.
 */
package de.gardarix.enesys.evaluation_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The rules under the evaluations: simulation, evaluation files, their list, sorting, costs, vehicle data. */
public class EvaluationRulesTest extends AppTestBase {

    /**
     * Both names follow the dd_MM_yyyy_HH_mm_ss.csv pattern writeTrack expects, with A at 08:00
     * and B at 18:00 on the same day; the time stamps written into the tracks are chosen
     * separately by each test.
     */
    static final String A = "01_03_2026_08_00_00.csv";
    static final String B = "01_03_2026_18_00_00.csv";

    /**
     * Pairs alternating arguments into keys and values; an odd count makes the last key read past
     * the array and throws.
     */
    private static JSONObject vehicle(Object... keysAndValues) throws Exception {
        JSONObject vehicle = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) vehicle.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return vehicle;
    }

    /**
     * Mass 1500 kg, cw 0.3 and area 2.2 are fixed so the simulation test can rebuild the energy
     * from them; only the capacity and the Type2 power change between cases.
     */
    private static JSONObject bev(int id, double capacity, double type2) throws Exception {
        return vehicle("ev_id", id, "Type", "BEV", "CAP_vehicle_battery", capacity, "EKM_vehicle_NEDC", 300,
                "CONSMPT_vehicle_electric", 15, "MASS_vehicle", 1500, "CW_vehicle", 0.3, "AREA_vehicle", 2.2,
                "CON_vehicle_Type2", type2);
    }

    /** Runs EvaluationMaker over tracks A and B and returns the file's lines; progress goes to calls. */
    private List<String> simulate(List<JSONObject> vehicles, int temperature, final List<String> calls) {
        // The temperature is part of the name, so the warm and the cold run in one test write
        // separate files.
        EvaluationFileManager file = new EvaluationFileManager("EValuation test " + temperature);
        // "2026.11" becomes the file's first line, the track list its third, and the temperature
        // condition its fourth.
        EvaluationMaker maker = new EvaluationMaker(file, Arrays.asList(A, B), vehicles, "2026.11", temperature);
        // Progress is logged as "progress/max" and the end as "done", so the whole sequence can be
        // compared as one string.
        maker.setProgressUpdater(new EvaluationMaker.ProgressUpdater() {
            public void onUpdateProgress(int max, int progress, String name) { calls.add(progress + "/" + max); }
            public void onFinishedWork() { calls.add("done"); }
        });
        // The calls list and the file are read as soon as this returns, so the work must be
        // finished by then.
        maker.startEvaluationVersionCombinedConsum();
        file.closeFile();
        return EvaluationFileManager.getFileContent(file.getFileName());
    }

    /**
     * Two tracks of 40 fixes a minute apart at 20 to 22 m/s; Work ends at an 11 kW Type2 socket,
     * Home at none. Car 10 has a 60 kWh battery and a 22 kW Type2 inlet, car 11 a 0.5 kW inlet,
     * car 12 is a 4 kWh PHEV with a 3.7 kW inlet, and car 13 a 4 kWh BEV.
     */
    @Test
    public void simulationChargesBetweenTracksAndUsesTheRangeExtender() throws Exception {
        // Track A starts at this epoch second and ends after 39 steps of 60 s; track B starts
        // 36000 s later, and both have the same shape, so they have the same integrals and the
        // same energy.
        writeTrack(A, "Work", 2, "{CON_vehicle_Type2=[11.0]}", 1772352000, 40, 60, 20);
        writeTrack(B, "Home", 2, "{NO_Socket=[0.0]}", 1772352000 + 36000, 40, 60, 20);
        JSONObject hybrid = bev(12, 4, 3.7).put("Type", "PHEV").put("CONSMPT_vehicle_fuel", 5);
        List<JSONObject> vehicles = Arrays.asList(bev(10, 60, 22), bev(11, 60, 0.5), hybrid, bev(13, 4, 11));
        List<String> calls = new ArrayList<>();
        List<String> lines = simulate(vehicles, 0, calls);

        // Header lines: the database version, the track count, the track list and the temperature
        // condition.
        assertEquals(Arrays.asList("2026.11", "2", "[" + A + ", " + B + "]", "0"), lines.subList(0, 4));
        assertEquals("[10, 11, 12]", EvaluationFileManager.getVehicleIds(lines).toString());
        assertEquals("[1/9, 2/9, 3/9, 4/9, 5/9, 6/9, 7/9, done]", calls.toString());

        // The header distance is in metres; it is turned into km here so that energy / km gives
        // kWh per km.
        double km = CsvFileManager.getDistanceFromHeader(A) / 1000;
        // The vehicle mass plus 80 kg for each of the two passengers: 1660 kg.
        double mass = 1500 + 2 * 80;
        // The incline term (g times the integrated incline), the acceleration term scaled by 1.1,
        // the air term with density 1.2041, cw 0.3, area 2.2 and one half, and a 0.01 friction
        // term; the sum in joules becomes kWh through /3600/1000 and is then divided by 0.8.
        double energy = (9.80665 * CsvFileManager.getCalculatedIntegratedInclineAccels(A) * mass
                + CsvFileManager.getCalculatedIntegratedAccels(A) * mass * 1.1
                + 1.2041 * CsvFileManager.getCalculatedIntegratedSpeedSquares(A) * 0.3f * 2.2f * 0.5
                + 9.80665 * CsvFileManager.getCalculatedIntegratedFriction(A) * mass * 0.01) / 3600 / 1000 / 0.8;
        // From A's last fix at 39 × 60 = 2340 s to B's start at 36000 s: 33660 s, which is 9.35 h.
        double hours = (1772352000 + 36000 - (1772352000 + 39 * 60)) / 3600.0;
        // battery only, charging capped at the capacity
        assertArrayEquals(new double[]{60, 60 - energy, 60, 60 - energy}, EvaluationFileManager.getChargingStates(lines, 10));
        // The socket at A's end gives 11 kW, below car 10's 22 kW inlet; B ends at NO_Socket, so
        // the second power is 0.
        assertArrayEquals(new double[]{11, 0}, EvaluationFileManager.getChargingPowers(lines, 10));
        // Both trips use the same energy over the same distance, so both values are energy / km.
        assertArrayEquals(new double[]{energy / km, energy / km}, EvaluationFileManager.getSpecificConsumptions(lines, 10));
        // A BEV never needs fuel, so both entries are zero.
        assertArrayEquals(new double[]{0, 0}, EvaluationFileManager.getFuelsNeeded(lines, 10));
        // the car's socket limits the power: not full again
        assertArrayEquals(new double[]{60, 60 - energy, 60 - energy + 0.5 * hours, 60 - 2 * energy + 0.5 * hours},
                EvaluationFileManager.getChargingStates(lines, 11));
        // hybrid: the part of the track past an empty battery is driven on fuel
        double post = 4 - energy;
        // post is below zero when the trip needs more than the 4 kWh battery holds; -post / (-post
        // + 4) is the share of the trip driven past empty, multiplied by km and 5 l/100 km (0.05
        // l/km). If energy were 6 kWh, post = -2 and the share would be 2/6, a third of the
        // distance.
        double fuel = -post / (-post + 4) * km * 0.05;
        // At 3.7 kW for 9.35 h the car could take about 34.6 kWh, so its 4 kWh battery is full
        // again before B. States below zero are written as they are, not raised to zero.
        assertArrayEquals(new double[]{4, post, 4, post}, EvaluationFileManager.getChargingStates(lines, 12));
        assertArrayEquals(new double[]{fuel, fuel}, EvaluationFileManager.getFuelsNeeded(lines, 12));

        // Condition 1 is the cold case, run with car 10 alone.
        List<String> cold = simulate(Arrays.asList(bev(10, 60, 22)), 1, new ArrayList<String>());
        // The cold value equals the warm value divided by 0.5 and multiplied by 0.8, which is 1.6
        // times as high.
        assertEquals(EvaluationFileManager.getSpecificConsumptions(lines, 10)[0] / 0.5 * 0.8,
                EvaluationFileManager.getSpecificConsumptions(cold, 10)[0], 1e-9);
    }

    /**
     * The length check's message prints the expected array, so a wrong count shows what was
     * wanted; values are then compared one by one within 1e-6.
     */
    private static void assertArrayEquals(double[] expected, double[] actual) {
        assertEquals(Arrays.toString(expected), expected.length, actual.length);
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], actual[i], 1e-6);
    }

    @Test
    public void chargingPowerFollowsTheSocketsAtTheTrackEnd() throws Exception {
        // Socket maps in the same text form as the track summary header, one per track.
        String[] sockets = {"{NO_Socket=[0.0], CON_vehicle_Type2=[22.0]}", "{Unknown=[1.8]}", "{CON_vehicle_Type2=[22.0]}",
                "{CON_vehicle_Type2=[3.7, 22.0]}", "{CON_vehicle_wallbox_Type_1=[11.0]}", "{CON_vehicle_CCS=[50.0]}"};
        JSONObject car = bev(1, 40, 11).put("CON_vehicle_wallbox_Type_2_3ph", 22);
        // NO_Socket gives 0 even when a Type2 socket is listed with it. The Unknown socket gives
        // its own 1.8. Type2 at 22 and at [3.7, 22] give the car's 11 kW inlet, and a Type 1
        // wallbox at 11 gives 11. CCS, which the car data does not list, gives 0.
        double[] powers = {0, 1.8, 11, 11, 11, 0};
        // Built with no tracks and no vehicles; only chargeIfPossible and the static
        // getChargingTime are used.
        EvaluationMaker maker = new EvaluationMaker(new EvaluationFileManager("EValuation power"), new ArrayList<String>(), new ArrayList<JSONObject>(), "", 0);
        for (int i = 0; i < sockets.length; i++) {
            // Each case gets its own day, 01_03 to 06_03, so no file is overwritten.
            String name = "0" + (i + 1) + "_03_2026_08_00_00.csv";
            // Three fixes 10 s apart from second 1000, so each of these tracks ends at 1020.
            writeTrack(name, "T", 1, sockets[i], 1000, 3, 10, 10);
            assertEquals(sockets[i], powers[i], maker.chargeIfPossible(name, car), 1e-6);
        }
        writeTrack(B, "Home", 1, "{}", 1000 + 7200, 3, 10, 10);
        // From the 01_03 track's last fix at 1020 to B's first at 8200: 7180 s, about 1.99 h.
        assertEquals((7200 - 20) / 3600.0, EvaluationMaker.getChargingTime("01_03_2026_08_00_00.csv", B), 1e-9);
        // In reverse order the difference is negative; it is not raised to zero.
        assertTrue(EvaluationMaker.getChargingTime(B, "01_03_2026_08_00_00.csv") < 0);
    }

    @Test
    public void evaluationFilesAreNumberedAndParsed() throws Exception {
        // Each constructor creates its file at once, so the next manager with the same name finds
        // it and the first keeps the plain name.
        EvaluationFileManager first = new EvaluationFileManager("EValuation 01_03_26");
        EvaluationFileManager second = new EvaluationFileManager("EValuation 01_03_26");
        EvaluationFileManager third = new EvaluationFileManager("EValuation 01_03_26");
        assertEquals("EValuation 01_03_26 #2", second.getFileName());
        assertEquals("EValuation 01_03_26 #3", third.getFileName());
        // Header: version, one track, the track list, temperature condition 1.
        first.writeToFile("2026.11\n1\n[" + A + "]\n1\n");
        // One row per vehicle: id, charging states, charging powers, specific consumptions and
        // fuels, separated by semicolons, each list in brackets.
        first.writeToFile("12;[40.0, 30.0];[];[0.25];[0.0]\n1;[8.0, -2.5];[];[0.3];[1.2]\n");
        first.closeFile();
        String name = first.getFileName();
        List<String> lines = EvaluationFileManager.getFileContent(name);
        assertEquals("2026.11", EvaluationFileManager.getDbVersion(name));
        // Tracks come from the header's second line; vehicles are counted from the two rows.
        assertEquals("[1, 2]", Arrays.toString(EvaluationFileManager.getNumberOfTracksAndVehicles(name)));
        assertEquals("[" + A + "]", Arrays.toString(EvaluationFileManager.getTrackFileNames(name)));
        assertEquals(1, EvaluationFileManager.getTempCondition(name));
        assertEquals("[12, 1]", EvaluationFileManager.getVehicleIds(lines).toString());
        assertArrayEquals(new double[]{8, -2.5}, EvaluationFileManager.getChargingStates(lines, 1));
        assertArrayEquals(new double[]{40, 30}, EvaluationFileManager.getChargingStates(lines, 12));
        // The empty powers list of vehicle 1 reads back as one zero.
        assertArrayEquals(new double[]{0}, EvaluationFileManager.getChargingPowers(lines, 1));
        assertArrayEquals(new double[]{0.3}, EvaluationFileManager.getSpecificConsumptions(lines, 1));
        assertArrayEquals(new double[]{1.2}, EvaluationFileManager.getFuelsNeeded(lines, 1));
        // An id with no row gives zeros, two for the file's one track, the same two-per-track
        // count the simulation writes.
        assertArrayEquals(new double[]{0, 0}, EvaluationFileManager.getChargingStates(lines, 7));
        assertTrue(EvaluationFileManager.deleteFile(name));
        // Deleting again reports false once the file is gone.
        assertFalse(EvaluationFileManager.deleteFile(name));

        // A folder that cannot be made leaves the manager without a file.
        delete(ROOT);
        // A plain file now sits where the ROOT folder would be, so the folders beneath it cannot
        // be made.
        assertTrue(ROOT.createNewFile());
        assertNull(new EvaluationFileManager("EValuation 02_03_26").getFileName());
    }

    @Test
    public void listDropsFilesThatDoNotParse() throws Exception {
        File folder = new File(ROOT, "EvaluationsFree");
        folder.mkdirs();
        // Only the first entry is complete: one has a track count that is not a number, one stops
        // after the version, and notes.txt has no vehicle row and no EValuation name.
        String[][] files = {{"EValuation 01_03_26", "2026.11\n2\n[a, b]\n0\n1;[1]\n"}, {"EValuation broken", "2026.11\ntwo\n"},
                {"EValuation short", "2026.11\n"}, {"notes.txt", "2026.11\n2\n[a, b]\n0\n"}};
        for (String[] file : files) {
            try (FileWriter writer = new FileWriter(new File(folder, file[0]))) {
                writer.write(file[1]);
            }
        }
        EvaluationAdapter adapter = new EvaluationAdapter(app, EvaluationFileManager.getAllEvaluations());
        assertEquals(1, adapter.getCount());
        // The other three are removed from the folder itself, not only left out of the list.
        assertEquals("[EValuation 01_03_26]", Arrays.toString(folder.list()));
        ListView parent = new ListView(app);
        View row = adapter.getView(0, null, parent);
        // The row shows the track count from the header and the number of vehicle rows.
        assertEquals("2", text(row, R.id.list_item_evaluation_number));
        assertEquals("1", text(row, R.id.list_item_evaluation_vehicle));
    }

    @Test
    public void vehiclesSortBySixCriteria() throws Exception {
        // Speeds 10, 11 and 12 m/s: A covers 110 + 120 = 230 m, B with 30 s steps 330 + 360 = 690
        // m.
        writeTrack(A, "Work", 1, "{}", 1000, 3, 10, 10);
        writeTrack(B, "Home", 1, "{}", 9000, 3, 30, 10);
        EvaluationFileManager file = new EvaluationFileManager("EValuation 01_03_26");
        file.writeToFile("2026.11\n2\n[" + A + ", " + B + "]\n0\n");
        file.writeToFile("1;[1, 1, 1, 1];[0];[0.20, 0.10];[0, 0]\n2;[1, 1, 1, 1];[0];[0.15, 0.15];[0, 0]\n"
                + "3;[1, 1, 1, 1];[0];[0.05, 0.30];[0, 0]\n");
        file.closeFile();
        // Vehicle 4 has no row in the file, and every expected order below holds only the other
        // three.
        JSONArray cars = new JSONArray()
                .put(vehicle("ev_id", 1, "Model_name", "One", "Type", "BEV", "COST_vehicle", 30000, "LUG_vehicle_pure", 300,
                        "SPEED_vehicle_max", 150, "LOAD_vehicle", 400, "X_vehicle_seats", 5))
                .put(vehicle("ev_id", 2, "Model_name", "Two", "Type", "BEV", "COST_vehicle", 20000, "LUG_vehicle_pure", 500,
                        "SPEED_vehicle_max", 130, "LOAD_vehicle", 600, "X_vehicle_seats", 2))
                .put(vehicle("ev_id", 3, "Model_name", "Three", "Type", "PHEV", "COST_vehicle", 40000, "LUG_vehicle_pure", 100,
                        "SPEED_vehicle_max", 180, "LOAD_vehicle", 500, "X_vehicle_seats", 4))
                .put(vehicle("ev_id", 4, "Model_name", "Not evaluated", "Type", "BEV"));
        Intent intent = new Intent(app, ListVehiclesActivity.class).putExtra("selected", file.getFileName())
                .putExtra("cars", cars.toString());
        ActivityController<ListVehiclesActivity> controller = Robolectric.buildActivity(ListVehiclesActivity.class, intent).setup();
        ListVehiclesActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.list_vehicles);
        // costs up; luggage, max speed, payload, seats down; consumption weighted by the track
        // distances (230 m and 690 m): One 0.125, Two 0.15, Three 0.2375 kWh/km
        String[] orders = {"[Two, One, Three]", "[Two, One, Three]", "[Three, One, Two]", "[Two, Three, One]",
                "[One, Three, Two]", "[One, Two, Three]"};
        // The first row's value column for each criterion; sorting by consumption shows no value.
        String[] values = {"20000", "500 l", "180 km/h", "600 kg", "5", ""};
        for (int i = 0; i < orders.length; i++) {
            // The index into R.array.sort_arguments, whose entry serves as the failure message.
            activity.onChoosenChanged(i);
            List<String> models = new ArrayList<>();
            for (int p = 0; p < list.getCount(); p++) models.add(Vehicle.getModell((JSONObject) list.getItemAtPosition(p)));
            assertEquals(activity.getResources().getStringArray(R.array.sort_arguments)[i], orders[i], models.toString());
            assertEquals(values[i], text(list.getAdapter().getView(0, null, list), R.id.item_text_value));
        }
        // back on the screen, the list is sorted again by the last choice
        activity.onChoosenChanged(2);
        // Moving the first car to the end breaks the max-speed order; pausing and resuming must
        // sort it again.
        activity.vehicles.add(activity.vehicles.remove(0));
        controller.pause().resume();
        assertEquals("Three", Vehicle.getModell(activity.vehicles.get(0)));
    }

    /**
     * The three values are the electric cost, the fuel cost and the conventional consumption, in
     * the order the dialog edits them.
     */
    @Test
    public void costSettingsAreKeptOnlyOnSave() throws Exception {
        UserFileManager users = new UserFileManager(app);
        users.createUser("Ann", "ann@mail.example", 0, 0, 0);
        users.setConsumptionStuff(0.3, 1.8, 6.5);
        assertEquals("[0.3, 1.8, 6.5]", Arrays.toString(users.getConsumptionStuff()));
        // The second pass still opens with 0.3, which shows the negative button stored nothing;
        // the positive one then stores 0.41.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            SetConsumptionDialog dialog = new SetConsumptionDialog(app);
            assertEquals("0.3", dialog.editElectricCost.getText().toString());
            dialog.editElectricCost.setText("0.41");
            dialog.onClick(null, button);
        }
        SetConsumptionDialog cleared = new SetConsumptionDialog(app);
        cleared.editFuelCost.setText("");
        // The emptied fuel field leaves the stored 1.8 in place.
        cleared.onClick(null, DialogInterface.BUTTON_POSITIVE);
        assertEquals("[0.41, 1.8, 6.5]", Arrays.toString(users.getConsumptionStuff()));
        // Saving costs leaves the user's name and mail unchanged.
        assertEquals("[Ann, ann@mail.example]", Arrays.toString(users.getUser()));
    }

    @Test
    public void vehicleDataFallsBackWhereItIsMissing() throws Exception {
        JSONObject empty = new JSONObject();
        // Missing values and values of zero or below fall back alike: 1500 kg, cw 0.5, area 2.2
        // m².
        JSONObject zero = vehicle("MASS_vehicle", 0, "CW_vehicle", -1, "AREA_vehicle", 0);
        for (JSONObject v : new JSONObject[]{empty, zero}) {
            assertEquals(1500, Vehicle.getMass(v), 0);
            assertEquals(0.5f, Vehicle.getCwCoefficient(v), 0);
            assertEquals(2.2f, Vehicle.getAirSurface(v), 0);
        }
        JSONObject given = vehicle("MASS_vehicle", 1200, "CW_vehicle", 0.28, "AREA_vehicle", 2.4, "CON_vehicle_Type2", 11,
                "CON_vehicle_CCS", 0, "CON_vehicle_CHAdeMO", -1, "CHT_vehicle_1,8kW", 9, "CHT_vehicle_3kW", 5,
                "Battery_Energie", "[12.5,13,14]", "Out_of_sale", "used", "EKM_vehicle_winter", 150);
        assertEquals(1200, Vehicle.getMass(given), 0);
        assertEquals(0.28f, Vehicle.getCwCoefficient(given), 0);
        assertEquals(2.4f, Vehicle.getAirSurface(given), 0);
        // A power of 0 leaves CCS out, while -1 still lists CHAdeMO.
        assertEquals("[TYPE_2, CHADEMO]", Vehicle.getConnectorTypes(given).toString());
        assertEquals(0, Vehicle.getConnectorPower(given, Vehicle.Connector.CCS), 0);
        assertEquals("[LEVEL_1_8, LEVEL_3_0]", Vehicle.getChargingLevels(given).toString());
        assertEquals("[WINTER]", Vehicle.getRangeTypes(given).toString());
        assertEquals("[12.5, 13.0, 14.0]", Vehicle.getBatteryEnergieList(given).toString());
        assertEquals("[]", Vehicle.getBatteryEnergieList(vehicle("Battery_Energie", "[]")).toString());
        assertEquals(Vehicle.OutOfSaleStatus.ONLY_USED_CAR, Vehicle.getOutOfSaleStatus(given));
        assertNull(Vehicle.getOutOfSaleStatus(empty));
        assertNull(Vehicle.getId(empty));
        // Unlike getMass, getVehicleMass has no fallback: an empty object gives 0.
        assertEquals(0, Vehicle.getVehicleMass(empty), 0);
        // Limits are inclusive: up to 500 l is SMALL, 501 to 1000 is MEDIUM, and above that BIG.
        int[] luggage = {0, 500, 501, 1000, 1001};
        String[] classes = {"SMALL", "SMALL", "MEDIUM", "MEDIUM", "BIG"};
        for (int i = 0; i < luggage.length; i++) {
            assertEquals(classes[i], Vehicle.getLuggageSpace(vehicle("LUG_vehicle_pure", luggage[i])).name());
        }
        assertEquals("SMALL", Vehicle.getLuggageSpace(empty).name());
    }

    @Test
    public void energyBelowZeroStaysInsideTheGrid() {
        // -10..20 kWh over the grid from y 10 to 690 (70 % of 1000 less the padding of 10)
        ConsumptionDiagram diagram = new ConsumptionDiagram(app);
        diagram.setPadding(0, 10, 0, 10);
        diagram.layout(0, 0, 400, 1000);
        diagram.setData(20, -10, 20, -10, "Work", 1, 0, "01.03.2026", 2, 5000);
        // Keeps the circle centres only; nothing is painted.
        Dots dots = new Dots();
        diagram.onDraw(dots);
        // The first dot is the top of the range, 20 kWh, and the second the bottom, -10 kWh; 0 kWh
        // lies 10/30 of the 680 px span above the bottom.
        assertEquals(10, dots.centres.get(0)[1], 0.01);
        assertEquals(690, dots.centres.get(1)[1], 0.01);
        assertEquals(690 - 680 / 3f, dots.centres.get(2)[1], 0.01); // where the line crosses 0 kWh
    }
}
