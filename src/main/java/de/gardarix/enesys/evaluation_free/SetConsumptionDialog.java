package de.gardarix.enesys.evaluation_free;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

/**
 * Klasse für den Dialog zum einstellen des Verbrauchs für die Berechnen der Kosten
 */
public class SetConsumptionDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {
    private final String TAG = "SetConsumptionDialog";
    LayoutInflater inflater;
    View dialog;
    EditText editConsum, editElectricCost, editFuelCost;

    /**
     * Standardkonstruktor
     * @param context übergebener Kontext
     */
    public SetConsumptionDialog(Context context){
        // As a Builder, no dialog exists until create() or show() is called on it.
        super(context);
        // Neuer Kontext
        this.context = context;
        // Setze Text für den positiven und negativen Butten
        this.setPositiveButton(R.string.set_consum_dialog_positiv, this);
        this.setNegativeButton(R.string.set_consum_dialog_negativ, this);
        // Hole den Inflater
        inflater = LayoutInflater.from(context);
        // Blase Layout auf
        dialog = inflater.inflate(R.layout.dialog_consumption_settings, null);
        // Zeige Inhalt
        this.setView(dialog);
        // Hole alle Views
        editConsum = (EditText) dialog.findViewById(R.id.dialog_edit_consum_conven);
        editElectricCost = (EditText) dialog.findViewById(R.id.dialog_edit_cost_electric);
        editFuelCost = (EditText) dialog.findViewById(R.id.dialog_edit_cost_fuel);
        // Setze den Titel
        this.setTitle(R.string.set_consum_dialog_title);
        // Erzeuge UserFileManager
        UserFileManager userFileManager = new UserFileManager(context);
        // Hole die Daten des Benutzers raus
        double[] stuff = userFileManager.getConsumptionStuff();
        // Indexes 0 to 2 assume getConsumptionStuff returns at least three values: electricity
        // cost, fuel cost and consumption.
        Log.d(TAG, "stuff: " +  stuff[0] + ", " + stuff[1] + ", " + stuff[2]);
        // Setze Daten in die Textfelder
        editElectricCost.setText(Double.toString(stuff[0]));
        editFuelCost.setText(Double.toString(stuff[1]));
        editConsum.setText(Double.toString(stuff[2]));
    }

    /**
     * Kontext für diesen Benutzerdialog
     */
    Context context;

    /**
     * Diese Methode wird beim Drücken auf einen der angezeigten Buttons im Dialog ausgeführt.
     * @param dialogInterface Dialog welcher den Aufruf tätigte
     * @param which id des Buttons
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Only the positive button stores values, passed in the same order they were read:
        // electricity, fuel, consumption. Empty or non-numeric text makes Double.parseDouble throw
        // NumberFormatException, which is logged, and nothing is saved.
        switch (which) {
            // Klicke auf Positiv
            case DialogInterface.BUTTON_POSITIVE:
                try {
                    // Sichere Kosten der Elektrizität
                    double cost_electricty = Double.parseDouble(editElectricCost.getText().toString());
                    Log.d(TAG, "A: " + editElectricCost.getText().toString());
                    // Sichere die Kosten des alternativen Treibstoffs
                    double cost_fuel = Double.parseDouble(editFuelCost.getText().toString());
                    Log.d(TAG, "B: " + editFuelCost.getText().toString());
                    // Sichere den Verbrauch des Alternativ Autos
                    double consumtion = Double.parseDouble(editConsum.getText().toString());
                    Log.d(TAG, "C: " + editConsum.getText().toString());
                    // Erzeuge Dateimanager
                    UserFileManager userFileManager = new UserFileManager(context);
                    // Setze die Nutzer Daten
                    userFileManager.setConsumptionStuff(cost_electricty, cost_fuel, consumtion);
                } catch (NumberFormatException e) {
                    Log.e(TAG, e.toString());
                }
                break;
            // Klicke auf Negativ
            case DialogInterface.BUTTON_NEGATIVE:
                // Cancel needs no action; the stored values stay as they were.
                break;
        }
    }

}
