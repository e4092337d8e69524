/*
 * Shows one vehicle's evaluation. It reads the vehicle JSON, an evaluation file name and four
 * number arrays from the launching intent, then fills the summary texts and builds a scrollable
 * energy diagram. fillScroll weights each track's specific consumption by its distance, splits
 * hybrid driving into a fuel part and an electric part, and prices both with the user's stored
 * costs. setDataDiagram interleaves the tracks with the charging gaps between them into parallel
 * lists, then creates one diagram per step of energyArray plus a legend, all sharing one min/max
 * scale. Back returns the received vehicle string and file name as the result.
 */
package de.gardarix.enesys.evaluation_free;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowVehicleActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "ShowVehicleActivity";

    LinearLayout linearLayout;
    LinearLayout staticLayout;
    ScrollView scrollView;
    TextView savingsText, manufacturerText, modelText, typeText, consumptionText, fuelConsText, specCostText, costText;
    Button webButton;
    JSONObject vehicle;
    String stringVehicles;
    String evaluationFileName;
    /**
     * The arrays line up with the evaluation's track files: specificConsumptions and
     * fuelConsumptions have one entry per track, powerArray one per gap between two tracks, and
     * energyArray holds the boundary values between diagram segments.
     */
    double[] energyArray;
    double[] powerArray;
    double[] specificConsumptions;
    double[] fuelConsumptions;
    /**
     * Filled by setDataDiagram with one label per diagram segment, where track names alternate
     * with the charging label.
     */
    List<String> trackNames;
    /**
     * Distance-weighted mean of specificConsumptions, set in fillScroll and reused there for the
     * electric cost.
     */
    double electricAverageConsumption;
    /**
     * Set only for hybrids; for other types it keeps its default 0, so the fuel cost term is zero.
     */
    double nedcFuelConsumption;

    /**
     * Kept as a field so onClick can toggle the legend's values after setDataDiagram has created
     * it.
     */
    ConsumptionLegend legend;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_vehicle);

        linearLayout = (LinearLayout)findViewById(R.id.show_vehicle_linear_layout);
        staticLayout = (LinearLayout)findViewById(R.id.show_vehicle_diagramm_key);
        scrollView = (ScrollView)findViewById(R.id.scroll_vehicle);
        manufacturerText = (TextView)findViewById(R.id.show_vehicle_manufacturer);
        modelText = (TextView)findViewById(R.id.show_vehicle_model);
        typeText = (TextView)findViewById(R.id.show_vehicle_type);
        consumptionText = (TextView) findViewById(R.id.show_vehicle_spec_cons);
        fuelConsText = (TextView) findViewById(R.id.show_vehicle_spec_cons_fuel);
        specCostText = (TextView) findViewById(R.id.show_vehicle_spec_costs);
        costText = (TextView) findViewById(R.id.show_vehicle_costs);
        savingsText = (TextView) findViewById(R.id.show_vehicle_savings);
        webButton = (Button)findViewById(R.id.show_vehicle_search_web);
        webButton.setOnClickListener(this);

        //get vehicle, filename and array from intent

        Intent intent = getIntent();
        try {
            // A parse failure is only logged, and the screen setup continues.
            vehicle = new JSONObject(intent.getStringExtra("carString"));
        } catch (JSONException je){Log.e(TAG,je.toString());}

        setTitle(Vehicle.getModell(vehicle));

        stringVehicles = intent.getStringExtra("stringVehicles");

        evaluationFileName = intent.getStringExtra("evaluationFileName");
        energyArray = intent.getDoubleArrayExtra("energyArray");
        powerArray = intent.getDoubleArrayExtra("powerArray");
        specificConsumptions = intent.getDoubleArrayExtra("specificConsumptions");
        fuelConsumptions = intent.getDoubleArrayExtra("fuelConsumptions");


        Log.d(TAG,"stringVehicvle: " + stringVehicles);
        Log.d(TAG,"evaluationFileNAme: " + evaluationFileName);
        Log.d(TAG,"array: " + energyArray);

        // Both calls write into the views looked up above and read the intent fields, so they must
        // come after those assignments.
        fillScroll();



        setDataDiagram();
    }


    /**
     * Computes every summary value and writes it to its TextView; it expects specificConsumptions
     * to have an entry for each track file and, for hybrids, uses every entry of fuelConsumptions.
     */
    public void fillScroll(){

        manufacturerText.setText(Vehicle.getManufacturer(vehicle));
        modelText.setText(Vehicle.getModell(vehicle));
        typeText.setText(Vehicle.getType(vehicle));
        double round;


        double distanceSum = 0;
        double sum = 0;
        String trackFiles[] = EvaluationFileManager.getTrackFileNames(evaluationFileName);
        // Distance-weighted average, e.g. 0.15 over 10000 and 0.20 over 30000 give sum 7500 and
        // distanceSum 40000, so the mean is 0.1875.
        for(int i = 0; i<trackFiles.length;i++){
            double distance = CsvFileManager.getDistanceFromHeader(trackFiles[i]);
            sum +=  specificConsumptions[i]*distance;
            Log.d(TAG,"sum: " + sum);
            distanceSum += distance;
            Log.d(TAG,"distanceSum: " + distanceSum);
        }
        electricAverageConsumption = sum/distanceSum ;

        // Multiplies once by 100 for the per-100 scale and once more for two-decimal rounding:
        // 0.1875 becomes 1875, and after the division it is shown as 18.75.
        round = (sum/distanceSum)*100*100;
        round = Math.round(round);
        round = round / 100.0;
        consumptionText.setText(round + " kWh/100km");


        double distancePerFuel = 0;
        double fuelSum = 0;
        // Only a hybrid has a fuel share; other types show "-" and leave distancePerFuel at 0, so
        // the whole distance is priced as electric.
        if(Vehicle.getType(vehicle).equals(Vehicle.Type.HYBRID.key())){
            nedcFuelConsumption = Vehicle.getEnergieConsumption(vehicle, Vehicle.ConsumptionType.HYBRID_FUEL);
            round = Math.round(nedcFuelConsumption * 100.0);
            round = round / 100.0;
            fuelConsText.setText(round + " l/100km");

            for(int i = 0; i<fuelConsumptions.length;i++){
                fuelSum += fuelConsumptions[i];
            }
            // Distance that the summed fuel covers at the vehicle's fuel consumption, e.g. 1 l at
            // 5 l/100km gives 20.
            distancePerFuel = fuelSum/nedcFuelConsumption*100;
        }else{
            fuelConsText.setText("-");
        }

        Log.d(TAG, "distancePerFuel: " + distancePerFuel);


        UserFileManager userManager = new UserFileManager(this);
        // Index 0 is the energy price, index 1 the fuel price, and index 2 is multiplied by the
        // fuel price to get the comparison cost per 100 km.
        double[] comsuptionStuff = userManager.getConsumptionStuff();

        double costPerEnergie = comsuptionStuff[0];
        double costPerFuel = comsuptionStuff[1];

        // Electric distance is the total divided by 1000 minus the fuel distance, e.g. 40000/1000
        // - 20 = 20, priced at the average consumption times the energy price.
        double costElectric = electricAverageConsumption * costPerEnergie * ((distanceSum/ 1000.0)-distancePerFuel);
        Log.d(TAG,"costElectric:" + costElectric);
        // Fuel used over the fuel distance times the fuel price, e.g. 5/100 * 20 = 1 l times
        // costPerFuel.
        double costFuel = nedcFuelConsumption/ 100 * costPerFuel * distancePerFuel;
        Log.d(TAG,"costFuel: " + costFuel);
        double cost = costElectric + costFuel;

        // Math.round of value*100, divided by 100.0, keeps two decimals: 3.14159 gives 314 and
        // then 3.14.
        round = Math.round(cost * 100.0);
        round = round / 100.0;
        costText.setText(round + " \u20ac");

        // Total cost per 100 of the scaled distance, e.g. cost 6 over 40000/1000 = 40 gives 15.
        double specCost = (cost/(distanceSum/1000.0))*100;

        round = Math.round(specCost * 100.0);
        round = round / 100.0;
        specCostText.setText(round+ " \u20ac/100km");

        double conventionSpecCosts = comsuptionStuff[2]*costPerFuel;
        // A positive result means the evaluated vehicle costs less per 100 km than the comparison
        // value.
        double savings = conventionSpecCosts-specCost;

        round = Math.round(savings * 100.0);
        round = round / 100.0;
        savingsText.setText(round + " \u20ac/100km");



    }

    /**
     * Builds the diagram row from the track files and the intent arrays, and recreates the legend;
     * views from an earlier call are removed first.
     */
    public void  setDataDiagram(){

        String[] trackFileNames = EvaluationFileManager.getTrackFileNames(evaluationFileName);


        //get Track data from files for diagram view
        trackNames = new ArrayList<>();
        List<String> trackDates = new ArrayList<>();
        List<String> trackTimes = new ArrayList<>();
        List<Double> trackDurations = new ArrayList<>();
        List<Double> charginPowers = new ArrayList<>();
        List<Double> fuelsNeeded = new ArrayList<>();
        List<Double> trackLenghts = new ArrayList<>();
        List<String> trackFiles = new ArrayList<>();
        // The lists stay parallel: n tracks give 2n-1 entries, e.g. three tracks give track0,
        // charge0, track1, charge1, track2.
        for(int i = 0; i<trackFileNames.length;i++){
            //indexed by tracks(activities) and chargings

            //tracks
            String s = CsvFileManager.getTrackNameFromFile(trackFileNames[i]);
            trackFiles.add(trackFileNames[i]);
            trackNames.add(s);
            charginPowers.add(0.0);
            trackLenghts.add(CsvFileManager.getDistanceFromHeader(trackFileNames[i]));
            trackDates.add(CsvFileManager.getTrackDateFromFile(trackFileNames[i]));
            trackTimes.add(CsvFileManager.getTrackTimeFromFile(trackFileNames[i]));
            // The header duration is divided by 3600.0, so 5400 becomes 1.5, which matches the
            // unit of the charging entries' durations.
            trackDurations.add(CsvFileManager.getDurationFromHeader(trackFileNames[i])/3600.0);
            fuelsNeeded.add(fuelConsumptions[i]);


            //chargings
            if((i+1)<trackFileNames.length){
                double chargingTime = EvaluationMaker.getChargingTime(trackFileNames[i],trackFileNames[i+1]);
                charginPowers.add(powerArray[i]);
                trackLenghts.add(0.0);
                trackDurations.add(chargingTime);
                trackDates.add(CsvFileManager.getTrackDateFromFile(trackFileNames[i]));
                trackTimes.add("");
                trackNames.add(getResources().getString(R.string.charging));
                trackFiles.add(trackFileNames[i]);
                fuelsNeeded.add(0.0);

            }
        }


        //get range of power
        double maxMax =0;
        double minMin=Double.MAX_VALUE;

        Log.d(TAG,energyArray.length+"");

        // One shared max and min across all segments, so the diagrams and the legend draw on the
        // same vertical scale; an empty array leaves 0 and Double.MAX_VALUE.
        for (int i = 0; i<energyArray.length;i++){
            double y = energyArray[i];
            if(y>maxMax){
                maxMax = y;
            }
            if(y<minMin){
                minMin = y;
            }
            Log.d(TAG,"max: "+ maxMax + " min: " + minMin);

        }

        linearLayout.removeAllViews();
        // The weight sum equals the number of energy values, while only length-1 diagrams are
        // added below.
        linearLayout.setWeightSum(energyArray.length);
        // Starts at 1 because each diagram spans the pair energyArray[i-1] to energyArray[i],
        // using list entry i-1; the lists therefore need at least energyArray.length-1 entries.
        for(int i = 1; i<energyArray.length;i++)
        {
            ConsumptionDiagram diagram = new ConsumptionDiagram(this);
            diagram.setData(maxMax,minMin,energyArray[i-1], energyArray[i],
                    trackNames.get(i-1),trackDurations.get(i-1),charginPowers.get(i-1),
                    trackDates.get(i-1)+" "+trackTimes.get(i-1),
                    fuelsNeeded.get(i-1),trackLenghts.get(i-1));
            diagram.setPadding(0,10,0,10);
            int width = getResources().getDisplayMetrics().widthPixels;
            diagram.setMinimumWidth((int) (width*0.5));
            // The tag "file;name" lets onClick tell charging segments, whose name is the charging
            // string, from track segments.
            String tag = trackFiles.get(i-1)+";"+trackNames.get(i-1);
            diagram.setTag(tag);
            diagram.setOnClickListener(this);

            linearLayout.addView(diagram);
            Log.d(TAG,"childrencount: "+ linearLayout.getChildCount());
        }

        staticLayout.removeAllViews();

        //create constant key legend
        legend = new ConsumptionLegend(this);
        legend.setPadding(0,10,0,10);
        String periodLabel = getResources().getString(R.string.show_vehicle_legend_period);
        String durationLabel = getResources().getString(R.string.show_vehicle_legend_duration);
        String dateLabel = getResources().getString(R.string.show_vehicle_legend_date);
        String consumptionLabel = getResources().getString(R.string.show_vehicle_legend_consum);
        String fuelLabel = getResources().getString(R.string.show_vehicle_legend_fuel);
        // Gets the same max and min as the diagrams, so its scale matches theirs.
        legend.setData(maxMax,minMin,periodLabel,durationLabel,dateLabel,consumptionLabel,fuelLabel);
        legend.setTag("key");
        legend.setOnClickListener(this);

        staticLayout.addView(legend);


    }

    @Override
    public void onClick(View v) {
        // Only the web button is matched by id; diagrams and the legend fall to the default case
        // and are told apart by their String tags.
        switch (v.getId()){
            case R.id.show_vehicle_search_web:
                showFullVersionDialog();
                break;
            default:
                String tag = (String) v.getTag();
                // The legend toggles its values, track segments open the full-version dialog, and
                // charging segments do nothing.
                if(tag.equals("key")){
                    legend.toogleValues();
                } else if(!tag.contains(getResources().getString(R.string.charging))){
                    showFullVersionDialog();

                }

                break;

        }

    }

    /**
     * Tells the user the feature is missing from this edition; the positive button opens the
     * full-version link with ACTION_VIEW.
     */
    public void showFullVersionDialog() {

        //open full version dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String notInFree = getResources().getString(R.string.not_in_free);
        String getFull = getResources().getString(R.string.get_full_version);
        builder.setMessage(notInFree + "\n\n\n" + getFull);

        builder.setPositiveButton(R.string.full_version_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Uri webpage = Uri.parse(getResources().getString(R.string.link_full_version));
                Intent i = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(i);
            }
        });
        // A null listener means this button only closes the dialog.
        builder.setNegativeButton(R.string.sort_result_list_negative, null);
        builder.create().show();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Passes the received vehicle string and file name back with RESULT_OK, so the calling screen
     * gets back the data it sent; onBackPressed routes here instead of plain finishing.
     */
    public void goBack(){
        Intent returnIntent = new Intent();
        returnIntent.putExtra("stringVehicles", stringVehicles);
        returnIntent.putExtra("evaluationFileName",evaluationFileName);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
    /**
     * Shows a non-cancelable progress dialog before the background step and dismisses it
     * afterwards; doInBackground does no work.
     */
    public class LoadData extends AsyncTask<Void, Void, Void> {

        /**
         * Built from the outer activity, so an instance can only be created while that activity
         * exists.
         */
        private ProgressDialog dialog = new ProgressDialog(ShowVehicleActivity.this);

        @Override
        protected void onPreExecute() {
            String loadingText = getResources().getString(R.string.progress_loading_data);
            dialog.setMessage(loadingText);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }


        @Override
        protected void onPostExecute(final Void success) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
