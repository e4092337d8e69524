/*
 * Backs an ExpandableListView whose groups are connectors and whose children are each connector's
 * power levels, and lets the user tick several power levels. checkedStates is a grid of connector
 * index by power index, shared by view binding, the click handler and getSelection. A child click
 * flips its cell and applies the rule that NO_CONNECTOR and POSSIBLE_UNKNOWN exclude every other
 * choice. It then redraws and tells the listener whether anything is still selected.
 */
package de.gardarix.enesys.evaluation_free;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChargingPossAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    List<Vehicle.Connector> connectors;
    /**
     * Rows follow the connector list and columns the longest power list, so cells past a
     * connector's own list length exist but are never shown or set.
     */
    boolean[][] checkedStates;
    Context context;
    LayoutInflater infalInflater;
    CheckStateListener checkStateListener;

    public ChargingPossAdapter(Context context, List<Vehicle.Connector> connectorList) {
        this.connectors = connectorList;
        this.context = context;

        //Maximale Anzahl verschiedener Leistungsangebote bestimmen
        int maxLeistungsanzahl = 0;
        for (Vehicle.Connector con : connectorList) {
            if (maxLeistungsanzahl < con.powerList().length) {
                maxLeistungsanzahl = con.powerList().length;
            }
        }

        checkedStates = new boolean[connectorList.size()][maxLeistungsanzahl];
        //Alle sind anfangs Unchecked
        resetCheckedStates();

        infalInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void resetCheckedStates() {
        for (int i = 0; i < checkedStates.length; i++) {
            for (int h = 0; h < checkedStates[i].length; h++) {
                checkedStates[i][h] = false;
            }
        }
    }

    /**
     * Maps each connector to its checked power values, in power list order. A connector enters the
     * map only if at least one of its cells is set. Returns null instead of an empty map, and
     * updateSelection uses that null as the nothing-selected signal.
     */
    public HashMap<Vehicle.Connector, List<Float>> getSelection() {
        HashMap<Vehicle.Connector, List<Float>> hashMap = new HashMap<>();

        for (int i = 0; i < checkedStates.length; i++) {
            Vehicle.Connector connect = null;
            List<Float> powers = new ArrayList<>();
            for (int h = 0; h < checkedStates[i].length; h++) {
                if (checkedStates[i][h]) {
                    connect = connectors.get(i);
                    powers.add(connect.powerList()[h]);
                }
            }
            if (connect != null) {
                hashMap.put(connect, powers);
            }
        }
        Log.d("ChargingAdapter", hashMap.toString());
        return hashMap.isEmpty() ? null : hashMap;
    }

    public void setCheckStateListener(AppCompatActivity aktivitaet) {
        if (aktivitaet instanceof ChargingPossAdapter.CheckStateListener) {
            this.checkStateListener = (ChargingPossAdapter.CheckStateListener) aktivitaet;
        } else {
            throw new ClassCastException(aktivitaet.toString() +
                    "musst implement ChargingPossAdapter.CheckStateListener");
        }
    }

    /**
     * Needs setCheckStateListener to have been called first, since the listener is used without a
     * null check.
     */
    private void updateSelection() {
        if (getSelection() != null) {
            checkStateListener.somethingChecked(true);
        } else {
            checkStateListener.somethingChecked(false);
        }
    }

    @Override
    public int getGroupCount() {
        return connectors.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group has as many children as its connector's power list has entries, matching the
        // columns checkedStates uses for that row.
        return connectors.get(groupPosition).powerList().length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return connectors.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return connectors.get(groupPosition).powerList()[childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = infalInflater.inflate(R.layout.item_connector, null);
        }
        TextView connectorTextView = (TextView) view.findViewById(R.id.item_text_connector);
        connectorTextView.setText(connectors.get(groupPosition).description());

        ImageView imageView = (ImageView) view.findViewById(R.id.item_image);
        imageView.setImageResource(connectors.get(groupPosition).iconRessource());
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // getChild returns a boxed Float from the power list, which is unboxed here.
        float powerMax = (float) getChild(groupPosition, childPosition);
        ChildViewHolder holder;

        View view = convertView;
        // A freshly inflated view gets a new holder, and a recycled one reuses its tag. Either way
        // the positions and text view are refreshed below and the tag is set again, so onClick
        // reads the positions of the current binding.
        if (view == null) {
            view = infalInflater.inflate(R.layout.item_connector_power, null);
            holder = new ChildViewHolder();
        } else {
            holder = (ChildViewHolder) view.getTag();
        }

        //Saving ressources
        holder.ctv = (CheckedTextView) view.findViewById(R.id.item_power_text);
        holder.groupPosition = groupPosition;
        holder.childPosition = childPosition;

        holder.ctv.setText(powerMax + " kW");
        holder.ctv.setChecked(checkedStates[groupPosition][childPosition]);

        view.setTag(holder);
        // The adapter itself handles child clicks here, instead of the list's child click
        // callback.
        view.setOnClickListener(this);

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View v) {
        ChildViewHolder holder = (ChildViewHolder) v.getTag();
        // The visual state is flipped first and the grid copies it; checkingStates may then
        // overrule both and redraw.
        holder.ctv.setChecked(!holder.ctv.isChecked());
        checkedStates[holder.groupPosition][holder.childPosition] = holder.ctv.isChecked();

        //Prueft ob No_Connector oder Possible_Unkown betroffen ist und passt die checkedStates ggf an
        checkingStates(holder.groupPosition);
    }

    /**
     * Choosing NO_CONNECTOR or POSSIBLE_UNKNOWN clears the whole grid and sets only that group's
     * first cell, so after any click on it that cell ends up checked. Choosing any other power
     * level clears the first cell of those two groups. Either way the list is redrawn and the
     * listener is updated.
     */
    public void checkingStates(int groupPosition) {
        Vehicle.Connector connector = (Vehicle.Connector) getGroup(groupPosition);

        //Ueberprueft, ob gerade No_Connector oder Possible_unkown ausgewählt wurde
        if (connector.equals(Vehicle.Connector.NO_CONNECTOR) || connector.equals(Vehicle.Connector.POSSIBLE_UNKNOWN)) {
            resetCheckedStates();
            checkedStates[groupPosition][0] = true;
        } else {
            //No_Connector und Possible_Unkown von der Liste entfernen
            for (int i = 0; i < connectors.size(); i++) {
                if (connectors.get(i).equals(Vehicle.Connector.NO_CONNECTOR)) {
                    checkedStates[i][0] = false;
                }
                if (connectors.get(i).equals(Vehicle.Connector.POSSIBLE_UNKNOWN)) {
                    checkedStates[i][0] = false;
                }
            }
        }

        notifyDataSetChanged();
        updateSelection();
    }

    public interface CheckStateListener {
        void somethingChecked(boolean checked);
    }


    static class ChildViewHolder {
        int groupPosition;
        int childPosition;
        CheckedTextView ctv;
    }

}
