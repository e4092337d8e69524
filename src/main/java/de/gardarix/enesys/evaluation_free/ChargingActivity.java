/*
 * Shows a checklist of Vehicle.Connector types and returns the user's choice to the calling
 * activity as an Intent result. onCreate builds the connector list, hands it to ChargingAltAdapter
 * and registers itself as that adapter's check listener. The listener keeps somethingChecked and
 * the button label in step with the selection. Pressing the button with a selection reads the
 * adapter's selection, packs it into extras and finishes.
 */
package de.gardarix.enesys.evaluation_free;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChargingActivity extends AppCompatActivity implements View.OnClickListener, ChargingAltAdapter.CheckStateListener {

    List<Vehicle.Connector> connectors;

    ListView altListView;
    ExpandableListView listView;
    ChargingAltAdapter altAdapter;
    ChargingPossAdapter adapter;

    Button chooseButton;
    Button okButton;
    boolean somethingChecked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_alt);

        // This order is the adapter's row order; the adapter finds NO_CONNECTOR and
        // POSSIBLE_UNKNOWN by looking them up in this list.
        connectors = new ArrayList<>();
        connectors.add(Vehicle.Connector.NO_CONNECTOR);
        connectors.add(Vehicle.Connector.POSSIBLE_UNKNOWN);
        connectors.add(Vehicle.Connector.DOMESTIC);
        connectors.add(Vehicle.Connector.CEEBLUE);
        connectors.add(Vehicle.Connector.CEERED);
        connectors.add(Vehicle.Connector.WALL_BOX_TYPE_1);
        connectors.add(Vehicle.Connector.TYPE_2);
        connectors.add(Vehicle.Connector.CHADEMO);
        connectors.add(Vehicle.Connector.CCS);

        //Gathering ressources
        okButton = (Button) findViewById(R.id.charge_btn_alt);
        okButton.setOnClickListener(this);

        altAdapter = new ChargingAltAdapter(this, connectors);
        // Registering reports the empty selection at once and sets okButton's label, so okButton
        // has to be looked up above first.
        altAdapter.setCheckStateListener(this);

        altListView = (ListView) findViewById(R.id.charge_list_alt);
        altListView.setAdapter(altAdapter);

        showInfoDialog();
    }

    public void showInfoDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(R.string.charge_dialog_title);
        dialog.setMessage(R.string.charge_dialog_message);
        dialog.setPositiveButton("OK", null);

        dialog.create().show();
    }

    @Override
    public void onClick(View view) {
        // Without a selection a click only shows a hint toast, and the activity stays open.
        if (view.getId() == R.id.charge_btn_alt && somethingChecked) {
            Log.d("Charg.Activity", altAdapter.getSelection().toString());
            returnResult(altAdapter.getSelection());
        } else {
            Toast.makeText(this, R.string.charge_toast_hint, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so the back key never returns a
        // result.
        moveTaskToBack(true);
    }

    /**
     * Each chosen connector becomes an extra under its key() holding a float array, which from
     * this adapter has a single element with the chosen power. The list of all keys goes under
     * Vehicle.Connector.keys so the receiver can find them. The cast works because keyList is
     * created as an ArrayList.
     */
    public void returnResult(HashMap<Vehicle.Connector, List<Float>> hashMap) {
        Intent returnIntent = new Intent();
        List<String> keyList = new ArrayList<>();
        for (Vehicle.Connector keyCon : hashMap.keySet()) {
            Log.d("Charg.Act.", keyCon.toString());
            List<Float> values = hashMap.get(keyCon);
            //Bei den Alternativen eine maximal Leistung!
            float[] floatValues = new float[values.size()];
            for (int i = 0; i < floatValues.length; i++) {
                floatValues[i] = values.get(i);
            }
            returnIntent.putExtra(keyCon.key(), floatValues);

            keyList.add(keyCon.key());
        }
        returnIntent.putStringArrayListExtra("Vehicle.Connector.keys", (ArrayList<String>) keyList);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void somethingChecked(boolean somethingChecked) {
        // Called by the adapter after every check change and once on registration; the stored flag
        // gates onClick.
        if (somethingChecked) {
            okButton.setText("OK");
        } else {
            okButton.setText(R.string.button_choose_poss_default);
        }
        this.somethingChecked = somethingChecked;
    }
}
