/*
 * Feeds a list view with one row per track file, showing date, name, time, distance in km and
 * passenger count. The constructor reads every file's data through CsvFileManager up front, in
 * list order, into lists that run parallel to the path list, and reports each file to the listener
 * as soon as it is read. getView then only looks values up by position.
 */
package de.gardarix.enesys.evaluation_free;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CsvFileAdapter extends ArrayAdapter<String> implements Serializable {

    /**
     * Marked transient, so the context and the listener are left out when the adapter is
     * serialized.
     */
    private transient Context context;
    private List<String> list;
    private List<String> trackDates;
    private List<String> trackTimes;
    private List<String> trackNames;
    private List<String> checked;

    private List<Double> trackDistanceSum;
    private List<Integer> trackPoints;
    private List<Integer> trackPassengers;
    private final String TAG = "CsvFileAdapter";
    public transient OnLoadingFileListener onLoadingFileListener;

    /**
     * Notified each time a file's track data has been loaded.
     */
    public interface OnLoadingFileListener {
        void onFileWasLoaded(int index);
    }

    public CsvFileAdapter(Context context, OnLoadingFileListener listener, List<String> filePaths) {

        super(context, R.layout.item_csv_file, filePaths);
        this.context = context;
        this.list = filePaths;

        // A null listener fails this test, so the constructor throws a ClassCastException instead
        // of storing it.
        if (listener instanceof OnLoadingFileListener) {
            onLoadingFileListener = listener;
        } else {
            throw new ClassCastException(context.toString()
                    + "must implement CsvFileAdapter.OnLoadingFileListener");
        }

        trackNames = new ArrayList<>();
        trackDates = new ArrayList<>();
        trackTimes = new ArrayList<>();
        trackDistanceSum = new ArrayList<>();
        trackPoints = new ArrayList<>();
        trackPassengers = new ArrayList<>();
        checked = new ArrayList<>();


        // Runs on the calling thread, so the constructor returns only after every file has been
        // read and reported.
        for (String file: filePaths)
        {
            trackNames.add(CsvFileManager.getTrackNameFromFile(file));
            trackDates.add(CsvFileManager.getTrackDateFromFile(file));
            trackTimes.add(CsvFileManager.getTrackTimeFromFile(file));
            trackPoints.add(CsvFileManager.getTrackPointsFromHeader(file));
            trackPassengers.add(CsvFileManager.getNumberOfPassengersFromFile(file));
            trackDistanceSum.add(CsvFileManager.getDistanceFromHeader(file));
            Log.d(TAG, "File: " +filePaths.indexOf(file));
            // indexOf finds the first match, so a path listed twice is reported with the index of
            // its first occurrence both times.
            onLoadingFileListener.onFileWasLoaded(filePaths.indexOf(file));

        }
    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View itemView = convertView;

        // Rows are reused when the list offers a recycled view; every text field is overwritten
        // each time, so no old values remain.
        if (itemView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            itemView = inflater.inflate(
                    R.layout.item_csv_file, parent, false);
        }

        TextView date = (TextView) itemView.findViewById(R.id.item_text_date);
        date.setText(trackDates.get(position));

        TextView name = (TextView) itemView.findViewById(R.id.item_text_track_name);
        name.setText(trackNames.get(position));

        TextView time = (TextView) itemView.findViewById(R.id.item_text_time);
        time.setText(trackTimes.get(position));

        TextView distance = (TextView) itemView.findViewById(R.id.item_text_distance);
        double dist = trackDistanceSum.get(position);
        // metres to kilometres, two decimals
        dist = Math.round(dist / 1000d * 100) / 100d;
        distance.setText(dist +"km");

        TextView passengers = (TextView) itemView.findViewById(R.id.item_text_passengers);
        passengers.setText(String.valueOf(trackPassengers.get(position)));

        return itemView;
    }
}
