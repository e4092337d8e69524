/*
 * Turns a list of vehicle JSON objects into list rows. Each row shows the manufacturer and model,
 * plus one value and icon picked by the current search criterion. getView reuses recycled rows
 * through a ViewHolder kept in the view's tag and reads every value through Vehicle's static
 * getters, which give null or 0 when a key is missing or unreadable. showSearchResults sets the
 * criterion and redraws the rows, and getSearchCriterion reports it.
 */
package de.gardarix.enesys.evaluation_free;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class VehicleAdapter extends ArrayAdapter<JSONObject>  implements  Serializable {

    private List<JSONObject> vehicles;

    private Context context;
    private LayoutInflater inflater;


    /**
     * Picks the value column in getView and starts at 0, so rows show the vehicle type until
     * showSearchResults is called; values outside 0 to 6 leave the value text and icon as the
     * recycled row had them.
     */
    private int searchCriterion;


    public VehicleAdapter(Context context, List<JSONObject> vehicles) {
        super(context, R.layout.item_car, vehicles);
        this.context = context;
        this.vehicles = vehicles;

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Only a fresh row is inflated and has its child views looked up once; recycled rows get
        // them back from the tag. attachToRoot is false because the list view adds the row itself.
        if (convertView == null) {
            inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(R.layout.item_car, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.manufacturerView = (TextView) convertView.findViewById(R.id.item_text_manufacturer);
            viewHolder.modelView = (TextView) convertView.findViewById(R.id.item_text_modell);
            viewHolder.vlaueView = (TextView) convertView.findViewById(R.id.item_text_value);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.item_car_icon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        JSONObject current = vehicles.get(position);
        // A null entry keeps whatever text the recycled row last showed.
        if (current != null) {
            viewHolder.manufacturerView.setText(Vehicle.getManufacturer(current));
            viewHolder.modelView.setText(Vehicle.getModell(current));
            switch (searchCriterion) {
                case 0: {
                    String type = Vehicle.getType(current);
                    viewHolder.vlaueView.setText(type);
                    viewHolder.iconView.setImageResource(R.drawable.car);
                    break;
                }
                case 1: {
                    int costs = Vehicle.getCosts(current);
                    // A vehicle without a readable cost shows "0", since getCosts falls back to 0.
                    viewHolder.vlaueView.setText(costs + "");
                    viewHolder.iconView.setImageResource(R.drawable.costs);
                    break;
                }
                case 2: {
                    int luggageSpace = Vehicle.getExactLuggageSpace(current);
                    viewHolder.vlaueView.setText(luggageSpace + " l");
                    viewHolder.iconView.setImageResource(R.drawable.luggage);
                    break;
                }
                case 3: {
                    int maxSpeed = Vehicle.getMaxSpeed(current);
                    viewHolder.vlaueView.setText(maxSpeed + " km/h");
                    viewHolder.iconView.setImageResource(R.drawable.maxspeed);
                    break;
                }

                case 4: {
                    int payload = Vehicle.getMaximumPayload(current);
                    viewHolder.vlaueView.setText(payload + " kg");
                    viewHolder.iconView.setImageResource(R.drawable.payload);
                    break;
                }

                case 5: {
                    int number = Vehicle.getSeats(current);
                    viewHolder.vlaueView.setText(number + "");
                    viewHolder.iconView.setImageResource(R.drawable.number_person);
                    break;
                }

                case 6: {
                    // The text is cleared explicitly so a recycled row does not keep the value of
                    // an earlier criterion.
                    viewHolder.vlaueView.setText("");
                    viewHolder.iconView.setImageResource(R.drawable.consum);
                    break;
                }
            }
        }
        return convertView;
    }

    public void showSearchResults(int criterion) {
        searchCriterion = criterion;
        // Rebinds the visible rows so they switch to the new criterion's value and icon.
        notifyDataSetChanged();
    }

    public int getSearchCriterion() {
        return searchCriterion;
    }



    /**
     * Caches a row's four child views so getView can fill them without searching the row again.
     */
    static class ViewHolder {
        TextView manufacturerView;
        TextView modelView;
        TextView vlaueView;
        ImageView iconView;
    }
}
