/*
 * Shows the vehicles named in an evaluation file, taken from a JSON array of all vehicles that
 * arrives with the launching intent. loadData keeps the JSON objects whose id matches an id read
 * from the file content, in the array's order. Tapping a vehicle sends its per-track arrays to
 * ShowVehicleActivity for a result, and the file name and JSON that come back replace the list.
 * sortList orders the vehicles list by one of six criteria and tells the adapter which one is
 * active. onResume reapplies the adapter's criterion, so a reloaded list is sorted again before it
 * is shown.
 */
package de.gardarix.enesys.evaluation_free;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListVehiclesActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, SortResultListDialog.OnChoosenChangedListener {

	private final static String TAG = "ListVehiclesActivity";
	VehicleAdapter vehicleAdapter;
	ListView carList;
	String stringVehicles;
	JSONArray allVehicles;
	List<JSONObject> vehicles;
	/**
	 * Lines of the evaluation file; the per-vehicle arrays and the consumption sort read from
	 * them.
	 */
	List<String> content;
	String evaluationFileName;
	String[] sortArguments;
	/**
	 * Request code that onActivityResult matches to recognise the vehicle screen's answer.
	 */
	final int REQUEST_CODE = 1;
	int criterion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_vehicles);

		// The list is never reassigned, so later clears, refills and sorts act on the same object
		// that was handed to the adapter.
		vehicles = new ArrayList<JSONObject>();
		sortArguments = getResources().getStringArray(R.array.sort_arguments);
		vehicleAdapter = new VehicleAdapter(this, vehicles);
		carList = (ListView) findViewById(R.id.list_vehicles);
		carList.setAdapter(vehicleAdapter);
		carList.setOnItemClickListener(this);

		// The nulls make loadData read the launching intent's extras.
		loadData(null, null);
		
		showDisclaimer();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter stores the criterion plus one, so subtracting one gives back the case index.
		// A stored 0 gives -1, which matches no case and leaves the loaded order. onActivityResult
		// runs before onResume, so a list that came back is also re-sorted here.
		if (vehicleAdapter != null)
			sortList(vehicleAdapter.getSearchCriterion() - 1);
	}
	
	public void showDisclaimer() {

		AlertDialog.Builder infobox = new AlertDialog.Builder(ListVehiclesActivity.this);
		infobox.setTitle(R.string.disclaimer_title);
		String text1 = getResources().getString(R.string.disclaimer_text);
		String text2 = getResources().getString(R.string.disclaimer_text2);
		String text = text1 + "\n" + text2;
		infobox.setMessage(text);
		infobox.setPositiveButton(R.string.btn_ok, null);
		infobox.create().show();
	}

	public void loadData(String fileName, String JsonVehiclesAsString) {

		Intent intent = getIntent();
		// Cleared first so a reload from a returning screen replaces the list instead of appending
		// to it.
		vehicles.clear();

		// The arguments, as a returning screen passes them, take precedence. The extras of the
		// launching intent are used when the arguments are null.
		if (fileName != null && JsonVehiclesAsString != null){
			evaluationFileName = fileName;
			stringVehicles = JsonVehiclesAsString;
		} else if (intent != null && intent.getExtras() != null) {
			evaluationFileName = (String) intent.getExtras().get("selected");
			stringVehicles = (String) intent.getExtras().get("cars");
		} else {
			finish();
		}

		content = EvaluationFileManager.getFileContent(evaluationFileName);
		Log.d(TAG, content.toString());
		// An id listed twice in the file adds that vehicle twice, and ids with no vehicle are
		// ignored. A JSONException stops the loop and keeps the vehicles added so far.
		List<Integer> vehicleIds = EvaluationFileManager.getVehicleIds(content);
		try {
			allVehicles = new JSONArray(stringVehicles);
			Log.d(TAG, "Umgewandeltes JSONArray" + allVehicles.toString());

			for (int i = 0; i < allVehicles.length(); i++) {
				String idAsString = Vehicle.getId(allVehicles.getJSONObject(i));
				// Ids are held as strings in the JSON and compared as ints.
				int idAsInt = Integer.parseInt(idAsString);
				for (int id : vehicleIds) {
					if (id == idAsInt)
						vehicles.add(allVehicles.getJSONObject(i));
				}
			}
		} catch (JSONException e) {
			Log.d(TAG, e.toString());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		JSONObject car = (JSONObject) parent.getItemAtPosition(position);
		String idAsString = Vehicle.getId(car);
		int carId = Integer.parseInt(idAsString);
		Intent intent = new Intent(this, ShowVehicleActivity.class);
		
		
		// Each array is read from the content for this one vehicle. The file name and the full
		// vehicle JSON go along under the same keys that onActivityResult reads back.
		double[] energyArray = EvaluationFileManager.getChargingStates(content, carId);
		double[] powerArray = EvaluationFileManager.getChargingPowers(content, carId);
		double[] specificConsumptions = EvaluationFileManager.getSpecificConsumptions(content, carId);
		double[] fuelConsumptions = EvaluationFileManager.getFuelsNeeded(content, carId);
		intent.putExtra("energyArray", energyArray);
		intent.putExtra("powerArray", powerArray);
		intent.putExtra("specificConsumptions", specificConsumptions);
		intent.putExtra("carString", car.toString());
		intent.putExtra("evaluationFileName", evaluationFileName);
		intent.putExtra("stringVehicles", stringVehicles);
		intent.putExtra("fuelConsumptions", fuelConsumptions);
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult()");
		// The returned vehicle JSON and file name replace the current list.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
			String JsonArrayCars = data.getExtras().getString("stringVehicles");
			String fileName = data.getExtras().getString("evaluationFileName");
			loadData(fileName, JsonArrayCars);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_list_vehicles, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.list_vehicles_sort) {
			showSortDialog();
		} else if (item.getItemId() == R.id.list_vehicles_settings) {
			showSettingsDialog();
		}
		// The superclass call runs for every item, including the two handled here.
		return super.onOptionsItemSelected(item);
	}
	
	public void showSettingsDialog() {
		SetConsumptionDialog settingDialog = new SetConsumptionDialog(this);
		settingDialog.create().show();
	}

	public void showSortDialog() {
		SortResultListDialog dialog = new SortResultListDialog(this, sortArguments);
		dialog.setChoosenChangedListaner(this);
		dialog.create().show();
	}
	
	@Override
	public void onChoosenChanged(int choosenId) {
		// The chosen index goes straight to sortList, whose cases are 0 to 5.
		sortList(choosenId);
	}

	public void sortList(int choosenId) {

		Comparator<JSONObject> c;
		// Case 0 sorts by costs, lowest first. Cases 1 to 4 negate the comparison, putting the
		// largest luggage space, top speed, payload or seat count first. Case 5 sorts by average
		// consumption, lowest first. Any other index changes nothing.
		switch (choosenId) {
		case 0:
			c = new Comparator<JSONObject>() {

				public int compare(JSONObject lhs, JSONObject rhs) {
					Integer car1Costs = Vehicle.getCosts(lhs);
					Integer car2Costs = Vehicle.getCosts(rhs);
					return car1Costs.compareTo(car2Costs);
				}

			};
			sortListBy(c, choosenId + 1);
			break;
		case 1:
			c = new Comparator<JSONObject>() {
				public int compare(JSONObject lhs, JSONObject rhs) {

					Integer car1Luggage = Vehicle.getExactLuggageSpace(lhs);
					Integer car2Luggage = Vehicle.getExactLuggageSpace(rhs);
					return -car1Luggage.compareTo(car2Luggage);
				}
			};
			sortListBy(c, choosenId + 1);
			break;
		case 2:
			c = new Comparator<JSONObject>() {

				public int compare(JSONObject lhs, JSONObject rhs) {
					Integer car1MaxSpeed = Vehicle.getMaxSpeed(lhs);
					Integer car2MaxSpeed = Vehicle.getMaxSpeed(rhs);
					return -car1MaxSpeed.compareTo(car2MaxSpeed);
				}
			};
			sortListBy(c, choosenId + 1);
			break;
		case 3:
			c = new Comparator<JSONObject>() {

				public int compare(JSONObject lhs, JSONObject rhs) {
					Integer car1Lasten = Vehicle.getMaximumPayload(lhs);
					Integer car2Lasten = Vehicle.getMaximumPayload(rhs);
					return -car1Lasten.compareTo(car2Lasten);
				}
			};
			sortListBy(c, choosenId + 1);
			break;
		case 4:
			c = new Comparator<JSONObject>() {

				public int compare(JSONObject lhs, JSONObject rhs) {
					Integer car1Sitze = Vehicle.getSeats(lhs);
					Integer car2Sitze = Vehicle.getSeats(rhs);
					return -car1Sitze.compareTo(car2Sitze);
				}
			};
			sortListBy(c, choosenId + 1);
			break;
		case 5:
			c = new Comparator<JSONObject>() {

				// Averages each vehicle's specific consumption over the evaluation's tracks,
				// weighted by track distance. With tracks of 10 and 30 and consumptions 2 and 4,
				// this gives (20 + 120) / 40 = 3.5. The consumption arrays are indexed in
				// track-file order and need one entry per track.
				public int compare(JSONObject lhs, JSONObject rhs) {
					
					Double sum1 = 0.0;
					Double sum2 = 0.0;
					double distanceSum = 0;
						// The track names and consumption arrays are read again on every
						// comparison.
						String[] trackFileNames = EvaluationFileManager.getTrackFileNames(evaluationFileName);
						double[] specCons1 = EvaluationFileManager.getSpecificConsumptions(content, Integer.parseInt(Vehicle.getId(lhs)));
						double[] specCons2 = EvaluationFileManager.getSpecificConsumptions(content, Integer.parseInt(Vehicle.getId(rhs)));
						for (int i = 0; i < trackFileNames.length; i++) {
								double distance = CsvFileManager.getDistanceFromHeader(trackFileNames[i]);
								sum1 += distance * specCons1[i];
								sum2 += distance * specCons2[i];
								distanceSum += distance;
						}
						// With no tracks or a total distance of zero, both averages are NaN, and
						// Double.compareTo treats two NaN values as equal.
						sum1 /= distanceSum;
						sum2 /= distanceSum;
						return sum1.compareTo(sum2);
					
				}
			};
			sortListBy(c, choosenId + 1);
			break;
		}
	}

	private void sortListBy(Comparator<JSONObject> c, int searchCriterion) {
		// Sorts the list in place, then gives the adapter the one-based criterion that onResume
		// reads back.
		Collections.sort(vehicles, c);
		vehicleAdapter.showSearchResults(searchCriterion);
	}
}
