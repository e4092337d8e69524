package de.gardarix.enesys.evaluation_free;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the energy, altitude and speed curves of one track; the data is read and computed on a
 * background task, so the screen only fills once that task has finished.
 */
public class ConsumptionDetailsActivity extends AppCompatActivity {

    final String TAG = "ConsumptionDetailAct";
    String evaluationFileName;
    String trackFileName;
    JSONObject vehicle;
    String kindOfPeriod;

    Diagram detailDiagram;
    Diagram speedDiagram;
    Diagram inclineDiagram;
    LoadData loadData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consumption_detail);

        detailDiagram = (Diagram) findViewById(R.id.detail_diagram);
        speedDiagram = (Diagram) findViewById(R.id.speed_diagram);
        inclineDiagram = (Diagram) findViewById(R.id.incline_diagramm);


        //Get the vehicle and track information passed to this activity
        Intent intent = getIntent();
        if (intent != null){

            // The intent must carry the extras "vehicle", "vehicleTag" and "evaluationFileName".
            // If the vehicle JSON does not parse, vehicle stays null.
            String vehicleString  = (String) intent.getExtras().get("vehicle");
            try {
                vehicle = new JSONObject(vehicleString);
            }catch (JSONException e){
                Log.e(TAG, e.toString());
            }

            //Get trackfileName and kind of period from the vehicle tag
            String fileTag  = (String) intent.getExtras().get("vehicleTag");
            // vehicleTag must hold "trackFile;period". With fewer than two parts, the index 1 read
            // below fails.
            String seperates[] = fileTag.split(Pattern.quote(";"));
            trackFileName = seperates[0];
            kindOfPeriod = seperates[1];
            evaluationFileName  = (String) intent.getExtras().get("evaluationFileName");
        }

        // Started last because the task reads trackFileName, kindOfPeriod, vehicle and
        // evaluationFileName set above.
        loadData = new LoadData();
        loadData.execute();
    }

    /**
     * put data that should be shown in this diagram to the Diagram View
     */
    public void setDiagramData(List<Double> energys, List<Double> distances, List<Double> speeds, List<Double> altitudes){

        String axLabelDistance = getResources().getString(R.string.ax_label_diagramm_distamce);
        String axLabelSpeed = getResources().getString(R.string.ax_label_diagramm_speed);
        String axLabelAltitude = getResources().getString(R.string.ax_label_diagramm_altitude);
        String axLabelSOC = getResources().getString(R.string.show_vehicle_act_history) + "(kWh)";
        float density = getResources().getDisplayMetrics().density;
        // Each diagram is given at least the full screen height in pixels.
        int displayHeight = getResources().getDisplayMetrics().heightPixels;

        detailDiagram.setMinimumHeight(displayHeight);
        detailDiagram.setData(distances, energys, axLabelDistance, axLabelSOC, Color.BLUE);
        inclineDiagram.setMinimumHeight(displayHeight);
        inclineDiagram.setData(distances, altitudes, axLabelDistance, axLabelAltitude, Color.GREEN);
        speedDiagram.setMinimumHeight(displayHeight);
        speedDiagram.setData(distances, speeds, axLabelDistance, axLabelSpeed, Color.RED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask does not run onPostExecute, so a destroyed activity never receives
        // diagram data, and its progress dialog is dismissed here.
        loadData.cancel(true);
        loadData.dialog.dismiss();
    }

    private class LoadData extends AsyncTask<Void, Void, Void> {
        ProgressDialog dialog = new ProgressDialog(ConsumptionDetailsActivity.this);

        private List<Double> consumptions = new ArrayList<>();

        private double trackDistance;
        private String trackTime;
        private double trackDutation;
        private String trackDate;
        private int trackPoints;
        private String trackName;
        private int numberOfPassengers;
        private int tempConditions;
        private double stateOfChargeBegin;
        private double massVehicle;
        private double frontArea;
        private double cwValue;

        private List<Double> altitudes = new ArrayList<>();
        private List<Double> speeds = new ArrayList<>();
        private List<Double> accels;
        private List<Double> longitudes;
        private List<Double> latitudes;
        private List<Double> distances;
        private List<Double> distanceSums = new ArrayList<>();
        private List<Double> timeDiffs;
        private List<Double> timeDiffsSums;

        @Override
        protected void onPreExecute() {

            //show the progress dialog to prevent a white screen and to show the user that something happens
            dialog.setMessage(getResources().getString(R.string.calculating_data) + "...");
            // Not cancelable, so the dialog stays up until onPostExecute or onDestroy dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Charging periods load no track data, so every list and value below keeps its
            // default, and the diagrams show no data.
            if (!kindOfPeriod.equals(getResources().getString(R.string.charging))){

                //read in the track data
                altitudes = CsvFileManager.getAltitudesFromFile(trackFileName);
                speeds = CsvFileManager.getSpeedsFromFile(trackFileName);
                accels = CsvFileManager.getAccelerationsFromFile(trackFileName);
                distances = CsvFileManager.getDistancesFromFile(trackFileName);
                distanceSums = CsvFileManager.getDistanceSumsFromFile(trackFileName);
                timeDiffs = CsvFileManager.getTimeDiffsFromFile(trackFileName);

                numberOfPassengers = CsvFileManager.getNumberOfPassengersFromFile(trackFileName);
                massVehicle = Vehicle.getVehicleMass(vehicle);
                cwValue = Vehicle.getCwCoefficient(vehicle);
                frontArea = Vehicle.getAirSurface(vehicle);

                //put here the other calculation to have all together in the doInBackground
                List<String> content = EvaluationFileManager.getFileContent(evaluationFileName);
                // The vehicle id must be a numeric string, otherwise parseInt throws.
                double[] chargingStates = EvaluationFileManager.getChargingStates(content, Integer.parseInt(Vehicle.getId(vehicle)));
                String[] trackFileNames = EvaluationFileManager.getTrackFileNames(evaluationFileName);
                tempConditions = EvaluationFileManager.getTempCondition(evaluationFileName);


                // If the track is not listed in the evaluation file, stateOfChargeBegin stays 0.
                for (int i=0; i<trackFileNames.length; i++){
                    if (trackFileNames[i].equals(trackFileName)) {
                        stateOfChargeBegin = chargingStates[i+i];   // chargingStates holds two entries per track; i+i picks the first of each pair
                        Log.d(TAG, "stateOfChargeBegin: " + String.valueOf(stateOfChargeBegin));
                        break;
                    }
                }

                // Needs all track lists loaded and index-aligned with distances.
                calculateConsumptions();

            }


            return null;
        }

        @Override
        protected void onPostExecute(Void v) {

            //have to do some calculation to put it to the diagram view
            List<Double> distancesKm = new ArrayList<Double>();
            List<Double> speedskmh = new ArrayList<Double>();
            // Metres to kilometres and m/s to km/h, for example 10 m/s gives 36 km/h.
            for (double distance : distanceSums){
                distancesKm.add(distance/1000);
            }
            for (double speed : speeds){
                speedskmh.add(speed*3.6);
            }

            // Argument order is energy, distance, speed, altitude, matching setDiagramData.
            setDiagramData(consumptions, distancesKm, speedskmh, altitudes);

            if (dialog.isShowing())
                dialog.dismiss();
        }


        /**
         * Builds the battery level curve in kWh: the start value, then one entry per track point,
         * each lower than the previous one by that segment's energy. The list must be empty on
         * entry, because get(i) below assumes entry i is the previous level.
         */
        public List<Double> calculateConsumptions(){
            consumptions.add(stateOfChargeBegin);

            // For example, 1500 kg plus 3 passengers gives 1740 kg.
            double massAll = massVehicle + numberOfPassengers*EvaluationMaker.WEIGHT_PERSON;   //80 kg per Person
            // 1 kWh = 3,600,000 Ws, so this is 1/3,600,000.
            double unitFactor = 1 / (EvaluationMaker.SECONDS_IN_HOUR * EvaluationMaker.WATTS_IN_KWATTS);   // from Ws to kWh

            for (int i = 0; i < distances.size(); i++){

                Log.d(TAG, "unitFactor: " + unitFactor + " massAll: " + massAll);

                double consAccel = 0;
                // Only positive acceleration costs energy and braking adds nothing. Without a
                // positive time step the previous point's acceleration is used. The first point
                // then contributes 0.
                if (timeDiffs.get(i)>0)
                    consAccel = (accels.get(i)>0) ? accels.get(i) * massAll * distances.get(i) * EvaluationMaker.MASS_FACTOR * unitFactor : 0;  //not the most accurate formula
                else
                    consAccel = (i-1>=0 && accels.get(i - 1)>0) ? accels.get(i - 1) * massAll * distances.get(i) * EvaluationMaker.MASS_FACTOR * unitFactor : 0;  //not the most accurate formula
                Log.d(TAG, "timeDiffs(i): " + String.valueOf(timeDiffs.get(i)) + " accels(i): " + String.valueOf(accels.get(i)) + "distances(i): " + String.valueOf(distances.get(i)));
                Log.d(TAG, "consAccel: " + consAccel);

                // The first point has no predecessor, so it counts as flat.
                double heightDiff = (i > 0)? altitudes.get(i) - altitudes.get(i-1) : 0;
                Log.d(TAG, "heightDiff: " + heightDiff);
                // Slope angle from rise over distance. Zero distance is treated as flat to avoid
                // dividing by zero. Example: 5 m rise over 100 m gives atan(0.05) ≈ 0.05 rad.
                double alpha = (distances.get(i)>0)? Math.atan(heightDiff/distances.get(i)) : 0;
                Log.d(TAG, "alpha: " + alpha);
                double sinAlpha = Math.sin(alpha);
                Log.d(TAG, "sinAlpha: " + sinAlpha);
                // Downhill, sin is negative, so this term lowers the sum.
                double consIncline = SensorManager.GRAVITY_EARTH * massAll * (sinAlpha) * distances.get(i) * unitFactor;
                Log.d(TAG, "consIncline: " + consIncline);

                double cosAplpha = Math.cos(alpha);
                Log.d(TAG, "cosAlpha: " + cosAplpha);
                // Rolling resistance with coefficient 0.01. Example: 1740 kg over 100 m on the
                // flat gives 9.80665·1740·0.01·100 ≈ 17064 Ws ≈ 0.0047 kWh.
                double consFriction = SensorManager.GRAVITY_EARTH * massAll * (cosAplpha) * distances.get(i) * EvaluationMaker.FRICTION_COEFF * unitFactor;
                Log.d(TAG, "consFriction: " + consFriction);
                // Drag equation 0.5·A·cw·ρ·v² with air density 1.2041, over the segment distance.
                double consAirResis = 0.5 * frontArea * cwValue * EvaluationMaker.AIRTIGHT * speeds.get(i) * speeds.get(i) * distances.get(i) * unitFactor;
                Log.d(TAG, "consAirResis: " + consAirResis);
                double sumCons = consAccel + consFriction + consIncline + consAirResis;

                //Calculate the losses of the battery and other losses
                if (tempConditions<1)
                    sumCons /= 0.8;
                else
                    sumCons /= 0.5;

                Log.d(TAG, "sumCons: " + sumCons);

                //subtract the consumption from the previous state of charge
                consumptions.add(consumptions.get(i)-sumCons);
                Log.d(TAG, "Old: "+String.valueOf(consumptions.get(i)) + " New: "+String.valueOf(consumptions.get(i+1)));
            }

            return consumptions;

        }

        public List<Double> calculateChargings() {

            List<Double> chargings = new ArrayList<>();

            return chargings;
        }
    }
}
