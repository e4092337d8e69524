package de.gardarix.enesys.evaluation_free;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Diese Klasse wird dazu verwendet die Simulation der Strecken mit den Fahrzeugen durchzuführen.
 * Für jede Strecke erhält das Fahrzeug an diesem Endpunkt einen neuen Ladezustand.
 * Das Ergebnis wird in einer Datei gespeichert.
 */

public class EvaluationMaker {

    private final String TAG = "EvaluationMaker";

    // Konstanten für die Berechnung des Verbrauchs
    public static final double GRAVITY_ACCELERAITON = 9.80665f; // m/s²
    public static final double WATTS_IN_KWATTS = 1000; // 1 kW = 1000 W
    public static final double METER_IN_KM = 1000; // 1 km = 1000 m
    public static final double SECONDS_IN_HOUR = 3600; // 1 Hour = 3600 seconds
    public static final double FRICTION_COEFF = 0.010;
    public static final double AIRTIGHT = 1.2041; // kg/m³
    public static final double WEIGHT_PERSON = 80; // kg
    public  static final double MASS_FACTOR = 1.1;

    private EvaluationFileManager file; // Auswertungsdatei
    private int maxProgress; // Größe der Fortschrittsanzeige
    private int progress; // Fortschritt
    private List<String> trackFileNames; // Liste mit Strecken
    private List<JSONObject> dbVehicles; // Liste mit Fahrzeugen aus der DB
    private String dbVersion; // DB Version
    ProgressUpdater progressUpdater; // Objekt des Interface ProgressUpdater
    private int temCondition;

    /**
     *
     * Mit diesem Konstruktor wird ein Objekt der Klasse EvaluationMaker erstellt.
     * @param file Auswertungsdatei
     * @param csvFileNames Liste von Strecken
     * @param carDbVehicles Liste von Fahrzeugen
     * @param dbVersion Version der Fahrzeugdatenbank
     * @param temperatureCondition Außentemperatur wann die Auswertung durchgeführt wird
     */
    public EvaluationMaker(EvaluationFileManager file, List<String> csvFileNames, List<JSONObject> carDbVehicles,
                           String dbVersion, int temperatureCondition) {
        this.file = file;
        this.trackFileNames = csvFileNames;
        this.dbVehicles = carDbVehicles;
        this.dbVersion = dbVersion;
        this.temCondition = temperatureCondition;
        // One step per vehicle and track, plus one. The loop never reaches the extra step, so the
        // bar stops short of its maximum until onFinishedWork. A vehicle that breaks off early
        // skips its remaining steps.
        this.maxProgress = (this.trackFileNames.size() * this.dbVehicles.size()) + 1;
        this.progress = 0;
        // The four header lines come first and in this order. They are written here, on the
        // thread that made the file, so no list refresh there finds the file without them.
        this.file.writeToFile(this.dbVersion + "\n"); // DB Version in 1. Zeile
        this.file.writeToFile(this.trackFileNames.size() + "\n"); // Anzahl der Strecken in 2. Zeile
        this.file.writeToFile(this.trackFileNames.toString() + "\n"); // Liste der Strecken in 3. Zeile
        this.file.writeToFile(this.temCondition + "\n"); //Temperaturbedingung in der vierten Zeile
    }

    /**
     * setzt das Interface
     * @param progressUpdater Objekt vom Interface ProgressUpdater
     */
    public void setProgressUpdater(ProgressUpdater progressUpdater){
        this.progressUpdater = progressUpdater;
    }

    /**
     *
     * Das ist die Methode in der der Fahrzeugverbrauch berechnet und die Simulation stattfindet.
     * Darüberhinaus wird das Ergebnis in eine Datei geschrieben.
     */
    public void startEvaluationVersionCombinedConsum() {

        Log.e(TAG, "STARTE EVALUATION");

        // Each vehicle is simulated on its own. Every vehicle starts from a full battery and gets
        // fresh lists.
        for (JSONObject vehicle : dbVehicles) {

            boolean vehicleIsSuitable = true;
            Log.e(TAG, "FAHRZEUG: " + Vehicle.getManufacturer(vehicle) + ", " + Vehicle.getModell(vehicle) + ", " + Vehicle.getType(vehicle));

            double mass = Vehicle.getMass(vehicle); // Kilogramm
            double cwKoeffizient = Vehicle.getCwCoefficient(vehicle);
            double frontArea = Vehicle.getAirSurface(vehicle); //m^2

            Log.d(TAG, "MASS: " + mass + " CW: " + cwKoeffizient + "FRONT AREA: " + frontArea);

            double batteryCap = Vehicle.getUsableBatteryCapacity(vehicle);
            Log.v(TAG, "BATTERIE CAPACITY: " + batteryCap);

            double rangeOfCar = Vehicle.getElectricRange(vehicle, Vehicle.RangeType.NEDC);
            // Usable capacity divided by the NEDC range gives energy per km from the battery's
            // point of view. A range of 0 gives Infinity, because this is double division.
            double consumptionVehicle = batteryCap / rangeOfCar; // Verbrauch pro km
            Log.v(TAG, "VEHICLE CONSUMPTION: " + consumptionVehicle);

            double consumptionNedc = Vehicle.getEnergieConsumption(vehicle, Vehicle.ConsumptionType.ELECTRIC);
            // Turns the database value per 100 km into a value per km, so it can be compared with
            // consumptionVehicle.
            consumptionNedc = (consumptionNedc / 100);
            Log.d(TAG, "NEDC CONSUMPTION: " + consumptionNedc);
            // ggf. Ladeverluste beim Laden des Akkus errechnen

            double efficiencyCharging = consumptionVehicle / consumptionNedc;
            // Only logged. It is never applied to the energy balance or to charging below.
            Log.d(TAG, "CHARGING EFFICENCY: " + efficiencyCharging); // 1 = verlustfrei
            // TODO: hier Laden noch über Ladeverluste

            // Listen für das Fahrzeug
            // -----------------------
            List<Double> batteryStateAfterTrack = new ArrayList<>();
            List<Double> chargingEnergyAfterTrack = new ArrayList<>();
            List<Double> fuelConsumptionAfterTrack = new ArrayList<>();
            List<Double> consumptionAfterTrack = new ArrayList<>();
            // The list is seeded with the full capacity, so the first track starts full. Later
            // entries alternate between state after driving and state after charging. Its length
            // is therefore not one per track.
            batteryStateAfterTrack.add(batteryCap);

            // -----------------------

            for (int j = 0; j < this.trackFileNames.size(); j++) {

                Log.v(TAG, "TRACK: " + this.trackFileNames.get(j));

                // PassengerCount
                // -----------------------
                int passengerCount = CsvFileManager.getNumberOfPassengersFromFile(this.trackFileNames.get(j));
                Log.v(TAG, "NUMBER PASSENGER: " + passengerCount);

                // Distance
                // -----------------------
                double distance = CsvFileManager.getDistanceFromHeader(this.trackFileNames.get(j)) / METER_IN_KM;
                Log.v(TAG, "DISTANCE: " + distance);

                // Each passenger adds a fixed 80 kg. For example, 1500 kg with 2 passengers gives
                // 1660 kg, and this mass is used for incline, acceleration and rolling.
                double massWithPerson = (passengerCount * WEIGHT_PERSON) + mass;

                // Inclination
                // -----------------------
                double integratedInclineAccels = CsvFileManager.getCalculatedIntegratedInclineAccels(this.trackFileNames.get(j));
                Log.v(TAG, "INTEGRSATED INCLINES: " + integratedInclineAccels);
                // Dividing by 3600 and then by 1000 turns watt-seconds into kWh: 3,600,000 Ws = 1
                // kWh.
                double consumpitonInclines = (GRAVITY_ACCELERAITON * integratedInclineAccels * massWithPerson) / SECONDS_IN_HOUR / WATTS_IN_KWATTS;
                Log.v(TAG, "CONSUMPTION INCLINE: " + consumpitonInclines);

                // Acceleration
                //------------------------
                double integratedAccels = CsvFileManager.getCalculatedIntegratedAccels(this.trackFileNames.get(j));
                Log.v(TAG, "INTEGRATED ACCEL: " + integratedAccels);
                // Acceleration uses the mass raised by MASS_FACTOR (1660 kg becomes 1826 kg).
                // Incline and rolling use the plain mass.
                double consumptionAcceleration = (integratedAccels * massWithPerson * MASS_FACTOR) / SECONDS_IN_HOUR / WATTS_IN_KWATTS;
                Log.d(TAG, "CONSUMPTION ACCEL: " + consumptionAcceleration);

                // AirResistance
                //------------------------
                double integratedSpeedSquared = CsvFileManager.getCalculatedIntegratedSpeedSquares(this.trackFileNames.get(j));
                Log.v(TAG, "INTEGRATED SPEED: " + integratedSpeedSquared);
                // Air resistance term 0.5 * air density * cw * frontal area, applied to the
                // integrated squared speed. Passenger mass does not enter it.
                double consumptionAirResistance = (AIRTIGHT * integratedSpeedSquared * cwKoeffizient * frontArea * 0.5f) / SECONDS_IN_HOUR / WATTS_IN_KWATTS;
                Log.d(TAG, "CONSUMPTION AIRRESIS: " + consumptionAirResistance);

                // RollResistance
                //------------------------
                double integratedRoll = CsvFileManager.getCalculatedIntegratedFriction(trackFileNames.get(j));
                Log.v(TAG, "INTEGRATED FRICTION: " + integratedRoll);
                double consumptionFriction = (GRAVITY_ACCELERAITON * integratedRoll * massWithPerson * FRICTION_COEFF) / SECONDS_IN_HOUR / WATTS_IN_KWATTS;
                Log.d(TAG, "CONSUMPTION FRICTION: " + consumptionFriction);

                // ENERGY SUM
                // -----------------------
                double engergySum = consumpitonInclines + consumptionAcceleration + consumptionAirResistance + consumptionFriction;
                Log.d(TAG, "ENERGIE SUM: " + engergySum);

                // Any value below 1 counts as mild and divides by 0.8. Everything else divides by
                // 0.5. A sum of 4 kWh becomes 5 kWh or 8 kWh.
                if (temCondition < 1)
                    engergySum = engergySum / 0.8;
                else
                    engergySum = engergySum / 0.5;

                Log.d(TAG, "ENERGY SUM TEMP: " + engergySum + " CONDITIONS: " + temCondition + " // 0 = mild, 1 = kalt");

                // SPECIFIC CONSUMPTION
                // -----------------------
                double specConsumption = engergySum / distance;
                Log.d(TAG, "SPECIFIC CONSUMPTION: " + specConsumption);
                // All three consumption values are only logged or stored. A distance of 0 makes
                // specConsumption Infinity or NaN instead of throwing.
                double consumptionDiff = specConsumption - consumptionVehicle;
                Log.d(TAG, "DIFF CONSUMPTION: " + consumptionDiff);
                double relDiffConsumption = consumptionDiff / consumptionVehicle;
                Log.d(TAG, "RELATIV: " + 100 * relDiffConsumption + " % ");

                // Energie vor der Strecke
                // ------------------------
                double energyPreTrack = batteryStateAfterTrack.get(batteryStateAfterTrack.size() - 1);
                Log.d(TAG, "ENERGY PRE TRACK: " + energyPreTrack);

                // Energie nach der Strecke
                // ------------------------
                double engergyPostTrack = energyPreTrack - engergySum;
                Log.d(TAG, "ENERGY POST TRACK: " + engergyPostTrack);

                // Progress counts each simulated track before the outcome is known.
                this.progress++;

                // setProgressUpdater must have been called before starting, or this throws a
                // NullPointerException.
                progressUpdater.onUpdateProgress(maxProgress, progress, this.file.getFileName());

                // A result of exactly 0 still counts as driven on battery alone.
                if (engergyPostTrack >= 0) {

                    batteryStateAfterTrack.add(engergyPostTrack);
                    consumptionAfterTrack.add(specConsumption);
                    fuelConsumptionAfterTrack.add(0.0); // Fahrzeug ist rein elektrisch, da kein Kraftstoff benötigt

                    Log.v(TAG, "BATTERIELADUNG NACH TRACK: " + batteryStateAfterTrack.toString());

                    // Damit letzte Strecke nicht geladen wird, auch kein neuer Ladezustand notwendig für nur eine Strecken-Datei

                    if (j + 1 < trackFileNames.size()) { // Es sind mehrere Trackpunkte vorhanden, also anschließen laden
                        // Ladezeit errechnen (in Stunden, da Leistung in kW, dann ist wie folgt zu berechnen)
                        double chargingTime = getChargingTime(this.trackFileNames.get(j), this.trackFileNames.get(j + 1));
                        Log.v(TAG, "CHARGING TIME: " + chargingTime);
                        // Ladeleistung errechnen
                        double powerForCharging = chargeIfPossible(this.trackFileNames.get(j), vehicle);
                        chargingEnergyAfterTrack.add(powerForCharging);
                        // Ladeenergie errechnen
                        double charingEnergy = powerForCharging * chargingTime;
                        Log.v(TAG, "POSSIBLE CHARGING ENERGIE: " + charingEnergy);
                        // Charging adds to the post-track state and is capped at the usable
                        // capacity. Example: 10 + 2 kW * 4 h = 18, capped to 16 when capacity is
                        // 16.
                        double energyAfterCharging = batteryStateAfterTrack.get(batteryStateAfterTrack.size() - 1) + charingEnergy;
                        if (energyAfterCharging > batteryCap) // Ladevorgang gelaufen, Fahrzeug ist voll geladen
                            energyAfterCharging = batteryCap;
                        Log.v(TAG, "ENERGIE WAS CHARGED: " + energyAfterCharging);
                        batteryStateAfterTrack.add(energyAfterCharging); // Energie als Ladezustand nach Fahrten und Laden speichern
                    }
                } else if ((engergyPostTrack < 0) && (Vehicle.getType(vehicle).equals(Vehicle.Type.HYBRID.key()))) { // Akku leer, aber Hybrid -> Range-Extender-Modus
                    Log.d(TAG, "AKKU LEER! ABER HYBRID -> RANGE EXTENDER MODUS");

                    // Energie nach Fahrten speichern
                    batteryStateAfterTrack.add(engergyPostTrack);

                    // Spezifischen Verbrauch nach der Strecke (für Akkufahrt und Extenderfahrt) speichern
                    consumptionAfterTrack.add(specConsumption);

                    // Kraftstoffverbrauch aus dem Eingabefeld / Parameterdaten aus der Fahrzeugdatenbank versuchen zu ziehen
                    double fuelConsumption = Vehicle.getEnergieConsumption(vehicle, Vehicle.ConsumptionType.HYBRID_FUEL) / 100.0f;
                    Log.d(TAG, "FUELCONSUMPTION: " + fuelConsumption);

                    // Share of the track driven on fuel is the deficit over the total energy
                    // needed. Example: pre 2 kWh, sum 3 kWh, post -1, giving 1/3. On a 30 km track
                    // that is 10 km on fuel.
                    double amountExtender = Math.abs(engergyPostTrack) / (Math.abs(engergyPostTrack) + energyPreTrack);
                    Log.d(TAG, "AMOUNT: " + amountExtender);

                    double kilometer = distance * amountExtender;
                    Log.d(TAG, "AMOUNT DISTANCE: " + kilometer);

                    double kraftstoffmenge = kilometer * fuelConsumption;
                    Log.d(TAG, "FUEL NEEDED IN EXTENDER OR HYBRID MODE: " + kraftstoffmenge);

                    // Kraftstoffmenge nach Fahrten speichern
                    fuelConsumptionAfterTrack.add(kraftstoffmenge);

                    // Jetzt wird geladen!

                    if (j + 1 < trackFileNames.size()) { // Nach der letzten Strecke wird nicht geladen
                        // Ladezeit errechnen (in Stunden, da Leistung in kW, dann ist wie folgt zu berechnen)
                        double chargingTime = getChargingTime(this.trackFileNames.get(j), this.trackFileNames.get(j + 1));
                        // Ladeleistung errechnen
                        double powerForCharging = chargeIfPossible(this.trackFileNames.get(j), vehicle);
                        chargingEnergyAfterTrack.add(powerForCharging);
                        // Ladeenergie errechnen
                        double charingEnergy = powerForCharging * chargingTime;
                        Log.v(TAG, "POSSIBLE CHARGING ENERGIE: " + charingEnergy);
                        // After range-extender mode the negative state is not added. The next
                        // track starts from the charged energy alone, capped at capacity.
                        double energyAfterCharging = charingEnergy;
                        if (energyAfterCharging > batteryCap) // Ladevorgang gelaufen, Fahrzeug ist voll geladen
                            energyAfterCharging = batteryCap;
                        Log.v(TAG, "ENERGIE WAS CHARGED: " + energyAfterCharging);
                        batteryStateAfterTrack.add(energyAfterCharging); // Energie als Ladezustand nach Fahrten und Laden speichern
                    }

                }
                else{
                    // A pure battery vehicle that runs below zero ends its track loop here. No
                    // line is written for it, and its remaining tracks add no progress.
                    Log.e(TAG, "FAHRZEUG " + Vehicle.getModell(vehicle) + " IST NICHT GEEIGNET!");
                    vehicleIsSuitable = false;
                    break;
                }
            }

            // One line per suitable vehicle: id;battery states;charging powers;consumptions;fuel
            // amounts. The lists print in their toString form.
            if (vehicleIsSuitable) {
                // Datei schreiben
                Log.d(TAG, "ES WIRD IN DATEI GESCHRIEBEN!");
                // TODO: die Anzahl an Kraftstoffverbrauch und/oder Akkuzustand ungleich der Strecken prüfen

                String res = "" + Vehicle.getId(vehicle) + ";" + batteryStateAfterTrack.toString() + ";" + chargingEnergyAfterTrack.toString() + ";" + consumptionAfterTrack.toString() + ";" + fuelConsumptionAfterTrack.toString() + "\n"; // id;Akkuzustände;Ladeleistungen;Verbräuche;Kraftstoffmengen
                this.file.writeToFile(res);

            }
        }

        // Runs once after all vehicles, on the calling thread.
        progressUpdater.onFinishedWork();
    }

    /**
     * Die Methode geht zwei Strecken durch und errechnet die Zeit die zwischen den Strecken verstrichen ist.
     * @param trackOne Strecke
     * @param trackTwo folgende Strecke
     * @return die Zeit zwischen den beiden Strecken oder 0.0, wenn keine Zeitstempel vorhanden sind.
     */
    public static double getChargingTime(String trackOne, String trackTwo) {

        // zunaechts Zeitstempel in beiden Tracks pruefen auf vorhanden

        List<Double> timeStampTrackTwo = CsvFileManager.getTimeStampsFromFile(trackTwo);
        List<Double> timeStampTrackOne = CsvFileManager.getTimeStampsFromFile(trackOne);

        // If either track has no timestamps the charging time is 0, so no energy is charged.
        if ((timeStampTrackOne.size() > 0) && (timeStampTrackTwo.size() > 0)) {

            double startTime = timeStampTrackTwo.get(0);
            double endTime = timeStampTrackOne.get(timeStampTrackOne.size() - 1); // last entry of list

            // Timestamps are divided by 3600, so 7200 becomes 2 h. If the next track starts before
            // this one ends, the result is negative, which is why the tracks must be sorted.
            double difference = (startTime - endTime) / SECONDS_IN_HOUR; // in hours

            return difference;

        }

        return 0.0; // Keine Zeitstempel in mindestens einer Strecke vorhanden, also keine Zeit zu rechnen


    }

    /**
     * Ermittelt die Leistung, mit der das Fahrzeug an der Station geladen werden kann.
     * @param trackFileName Dateinname der Strecke, auf der ermittelt werden soll, mit welcher
     *                      Leistung an der Station geladen werden kann.
     * @param vehicle Json Fahrzeugobjekt
     * @return maximale Ladeleistung
     */
    public double chargeIfPossible(String trackFileName, JSONObject vehicle){

        HashMap<String, List<Float>> chargingPossibilities = CsvFileManager.getChargingPossibilitys(trackFileName);
        Log.d(TAG, "chargeIfPossible");
        Log.d(TAG, "Lademöglichkeiten am Ende der Strecke: " + chargingPossibilities.toString());

        List<Vehicle.Connector> chargingPossibilitiesCar = Vehicle.getConnectorTypes(vehicle);
        Log.d(TAG, "Lademöglicheiten des Fahrzeugs: " + chargingPossibilitiesCar.toString());

        List<Double> possibleChargingPowers = new ArrayList<>();
        // Seeding with 0.0 keeps Collections.max from failing on an empty list. It also makes the
        // result 0 when nothing matches.
        possibleChargingPowers.add(0.0);

        for(String possibility : chargingPossibilities.keySet()){ // Hashmap mit String Key key "possibility"


            Log.d(TAG, "Hashmap->" + possibility);


            // Both early returns end the search the moment their key is met, whatever other
            // entries the map holds.
            if(possibility.equals(Vehicle.Connector.NO_CONNECTOR.key())) // Keine Ladung moeglich, weil simulierter Endpunkt (im Auto/Wohngebiet usw.)
                return 0.0;

            if(possibility.equals(Vehicle.Connector.POSSIBLE_UNKNOWN.key())) // Eigentlich koennte man vom Aufbau abhängig machen;
                // Unbekannt wie es da aussieht; sehr unwahrscheinlich das man lädt...
                return 1.8; // in kW

            for(Vehicle.Connector onCar : chargingPossibilitiesCar){

                Log.d(TAG, "Anschlussmöglichkeit Auto:" + onCar.key());

                float powerForConnectorFromCar = Vehicle.getConnectorPower(vehicle, onCar);

               // Hausanschluss mit Auto vergleichen!!!
                String homeStation = "CON_vehicle_wallbox";

                // Keys match exactly, or both contain the wallbox text, so any wallbox variant
                // fits any other.
                if(onCar.key().equals(possibility) ||
                        (onCar.key().contains(homeStation) && possibility.contains(homeStation))) { // also gleicher Anschluss

                    Log.d(TAG, "Gleicher Anschluss-> Auto: " + onCar.key() + " Track: " + possibility);
                    Log.d(TAG, "Leistung Auto: " + powerForConnectorFromCar);

                    // Nun also mit Leistungen vergleichen

                    for(float powerForChargingFromStation : chargingPossibilities.get(possibility)){

                        Log.d(TAG, "Leistung an Station: " + powerForChargingFromStation);

                        // Each station power is limited by the car's connector power, which means
                        // the smaller of the two counts.
                        if(powerForConnectorFromCar < powerForChargingFromStation) {
                            Log.d(TAG, "Auto kann mit " + powerForConnectorFromCar + "geladen werden");
                            possibleChargingPowers.add((double) powerForConnectorFromCar);
                        }
                        else{
                            Log.d(TAG, "Auto kann mit " + powerForChargingFromStation + "geladen werden");
                            possibleChargingPowers.add((double) powerForChargingFromStation);
                        }

                    }

                }
                else {
                    Log.d(TAG, "Lademöglichkeiten stimmen nicht überein! Auto: " + onCar.key() + " Fahrtende: " + possibility + " Auto kann nicht geladen werden...");
                }
            }
        }

        // The best of all matching connector and station pairs is used.
        double maxPower = Collections.max(possibleChargingPowers);

        Log.d(TAG, "Maximale Leistung, mit der geladen werden kann: " + maxPower);

        return maxPower;

    }


    /*
     * Interface, um Fortschrittsanzeige zu aktualisieren
     */
    interface ProgressUpdater{

        void onUpdateProgress(int progressBarMax, int currentProgress, String filename); // Inhalte für Progressbar

        void onFinishedWork(); // Auswertung fertig
    }

}
