/*
 * Backs a ListView with one row per connector, each showing a check box. The row for the type 1
 * wall box also shows a seek bar that picks a power level. checkedPositions holds the checked row
 * indexes and powerMaxes the chosen power per row, both indexed like connectorList. A check box
 * click updates the set under an exclusivity rule, redraws the list and notifies the
 * CheckStateListener. getSelection turns the set into a map from connector to a one-element power
 * list.
 */
package de.gardarix.enesys.evaluation_free;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ChargingAltAdapter extends ArrayAdapter<Vehicle.Connector> {

    private static String TAG = "ChargingAltAdapter";
    Context context;
    /**
     * Row indexes into connectorList; being a set, each row is counted once.
     */
    HashSet<Integer> checkedPositions;
    List<Vehicle.Connector> connectorList;
    CheckStateListener checkStateListener;
    /**
     * Parallel to connectorList; an entry changes only when that row's seek bar moves.
     */
    List<Float> powerMaxes;

    public ChargingAltAdapter(Context context, List<Vehicle.Connector> connectorList) {
        super(context, R.layout.item_connector_alt, connectorList);

        this.context = context;
        this.connectorList = connectorList;
        this.checkedPositions = new HashSet<>();

        powerMaxes = new ArrayList<>();
        //Defaultwert die maximal mögliche Leistung
        for (Vehicle.Connector con : connectorList) {
            // The default is the last entry of each connector's power list.
            powerMaxes.add(con.powerList()[con.powerList().length - 1]);
        }
    }

    /**
     * Throws ClassCastException unless the activity implements CheckStateListener. It then reports
     * the current state at once, so the activity sees false right after registering.
     */
    public void setCheckStateListener(AppCompatActivity aktivitaet) {
        if (aktivitaet instanceof ChargingAltAdapter.CheckStateListener) {
            this.checkStateListener = (ChargingAltAdapter.CheckStateListener) aktivitaet;
            updateCheckStates();
        } else {
            throw new ClassCastException(aktivitaet.toString() +
                    "musst implement ChargingAltAdapter.CheckStateListener");
        }
    }

    private void updateCheckStates() {
        if (checkStateListener != null) {
            if (checkedPositions.isEmpty()) {
                checkStateListener.somethingChecked(false);
            } else {
                checkStateListener.somethingChecked(true);
            }
        }
    }

    /**
     * Iterates checkedPositions in HashSet order, so the map order carries no meaning. With
     * nothing checked the result is an empty map, not null.
     */
    public HashMap<Vehicle.Connector, List<Float>> getSelection() {
        HashMap<Vehicle.Connector, List<Float>> hashMap = new HashMap<>();

        //Alle Positionen durchgehen
        for (int position : checkedPositions) {
            List<Float> powerList = new ArrayList<>();
            powerList.add(powerMaxes.get(position));

            hashMap.put(connectorList.get(position), powerList);
        }

        return hashMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder;

        // Holder reuse: a new row caches its child views in its tag, and a recycled row reads them
        // back. Every binding below is redone for the new position.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_connector_alt, null);

            holder = new ViewHolder();

            //Finding ressources
            holder.connectorText = (TextView) row.findViewById(R.id.item_connector_text);
            holder.imgView = (ImageView) row.findViewById(R.id.item_connector_img);
            holder.checkBox = (CheckBox) row.findViewById(R.id.item_check_connector);
            holder.powerBar = (SeekBar) row.findViewById(R.id.connector_power_bar);
            holder.powerText = (TextView) row.findViewById(R.id.item_connector_power_text);

            //Assing ressources to attributes
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        //Eintragen der UI elemente
        holder.connectorText.setText(connectorList.get(position).description());
        holder.imgView.setImageResource(connectorList.get(position).iconRessource());

        // Set from checkedPositions on every bind, because a recycled row still shows the state of
        // its previous position.
        if (checkedPositions.contains(position)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        final ViewHolder finalHolder = holder;
        // A new listener replaces the old one on each bind, so it captures the current position.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking an ordinary connector unchecks NO_CONNECTOR and POSSIBLE_UNKNOWN.
                // Checking either of those clears every other row, so neither is ever checked
                // together with anything else. Removing the index -1 of an entry missing from the
                // list changes nothing.
                if (finalHolder.checkBox.isChecked()) {
                    //Verbindungsklasse Auswählen falls nicht No_Connector oder Possible_Unkown ausgewählt wurde
                    if (position != connectorList.indexOf(Vehicle.Connector.NO_CONNECTOR)
                            && position != connectorList.indexOf(Vehicle.Connector.POSSIBLE_UNKNOWN)) {
                        checkedPositions.remove(connectorList.indexOf(Vehicle.Connector.NO_CONNECTOR));
                        checkedPositions.remove(connectorList.indexOf(Vehicle.Connector.POSSIBLE_UNKNOWN));
                    } else { //Wenn No_Connector oder Possible_unkown ausgewählt wird
                        checkedPositions.clear();
                    }
                    checkedPositions.add(position);
                } else {
                    checkedPositions.remove(position);
                }
                // Redraws all rows so the check boxes cleared by the rule above also turn off on
                // screen.
                notifyDataSetChanged();

                updateCheckStates();
                Log.d(TAG, "checkedPositions: " + checkedPositions);
            }
        });

        //Nur darstellen, wenn es sich um die Wallbox Typ 1 handelt.
        if (connectorList.get(position).equals(Vehicle.Connector.WALL_BOX_TYPE_1)) {
            holder.powerBar.setVisibility(View.VISIBLE);
            holder.powerText.setVisibility(View.VISIBLE);

            final ViewHolder finalHolder1 = holder;
            holder.powerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Finds the smallest and largest listed power so that progress can be mapped
                    // linearly onto that range.
                    float[] liste = connectorList.get(position).powerList();
                    float max = liste[0];
                    float min = liste[0];
                    for (int i = 0; i < liste.length; i++) {
                        if (max < liste[i]) {
                            max = liste[i];
                        }
                        if (min > liste[i]) {
                            min = liste[i];
                        }
                    }
                    float seekBarMax = seekBar.getMax();
                    // With x1 = seekBarMax/(max-min) and y1 = x1*min, the result simplifies to min
                    // + progress*(max-min)/seekBarMax. Progress 0 gives min and the bar maximum
                    // gives max. For a list 3.7, 7.4, 11 and a bar maximum of 100, progress 50
                    // gives 7.35.
                    float x1 = seekBarMax / (max - min);
                    float y1 = x1 * min;
                    float testUmgerechnet = (progress + y1) / x1;
                    Log.d(TAG, "Leistung: " + testUmgerechnet);

                    // Keeps the last listed power that is not above the mapped value, so in the
                    // example 7.35 selects 3.7 because 7.4 is larger. If no entry qualifies, the
                    // text and powerMaxes keep their old values.
                    for (float leistung : liste) {
                        if (testUmgerechnet >= leistung) {
                            finalHolder1.powerText.setText(leistung + " kW");
                            powerMaxes.set(position, leistung);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        } else {
            // Hidden for every other connector; this is also needed because a recycled wall box
            // row may be reused here.
            holder.powerBar.setVisibility(View.GONE);
            holder.powerText.setVisibility(View.GONE);
        }

        return row;
    }

    public interface CheckStateListener {
        void somethingChecked(boolean checked);
    }

    static class ViewHolder {
        private ImageView imgView;
        private TextView connectorText;
        private CheckBox checkBox;
        private SeekBar powerBar;
        private TextView powerText;
    }
}
