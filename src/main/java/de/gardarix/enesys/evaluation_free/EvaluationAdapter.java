/*
 * Backs a list view of evaluation file names, showing for each row either the track count, vehicle
 * count and database version read from that file, or a progress bar for the one file being
 * processed. The constructor and setNoProgress call updateContent, which reads each file through
 * EvaluationFileManager into three lists kept parallel to the name list, and deletes files whose
 * name or content it cannot use. getView reads those lists by row position. setProgress and
 * setNoProgress switch which row shows progress and ask the list to redraw.
 */
package de.gardarix.enesys.evaluation_free;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EvaluationAdapter extends ArrayAdapter<String> implements Serializable {

    private Context context;
    private List<String> list;
    /**
     * Name of the row that shows the progress bar instead of counts, compared with equals in
     * getView.
     */
    private String fileWhichIsUpdated;
    private int proggress;
    private int maxProgress;
    /**
     * Filled by updateContent in the same order as list; getView indexes them by row position, so
     * they must be rebuilt whenever list changes.
     */
    List<Integer> numbersOfTracks;
    List<Integer> numbersOfVehicles;
    List<String> dbVersions;

    public EvaluationAdapter(Context context, List<String> list) {
        super(context, R.layout.item_evaluation, list);
        this.context = context;
        this.list = list;

        // With an empty list the three count lists stay null; ArrayAdapter then reports no rows,
        // so getView never reads them.
        if (!list.isEmpty()) { updateContent();}
    }

    /**
     * Rebuilds the count and version lists in list order, so index position matches
     * list.get(position). A name not starting with "EValuation", or a file that fails to parse, is
     * deleted and removed.
     */
    public void updateContent(){
        numbersOfTracks = new ArrayList<>();
        numbersOfVehicles = new ArrayList<>();
        dbVersions = new ArrayList<>();
        // Iterate over a copy, since errorHandling() removes entries from the list
        for (String result : new ArrayList<>(list)) {
            // The prefix matches EvaluationFileManager.FILE_NAME without its trailing space.
            if (result.startsWith("EValuation")) {
                try {
                    // getNumberOfTracksAndVehicles throws IndexOutOfBoundsException for a file
                    // with fewer than two lines and NumberFormatException when index 1 is not an
                    // integer; either lands in the catches below before any value for this file is
                    // added.
                    numbersOfVehicles.add(EvaluationFileManager.getNumberOfTracksAndVehicles(result)[1]);
                    numbersOfTracks.add(EvaluationFileManager.getNumberOfTracksAndVehicles(result)[0]);

                    dbVersions.add(EvaluationFileManager.getDbVersion(result));
                } catch (IndexOutOfBoundsException e) {
                    Log.d("EvalAdapter","IndexOutOfBounds Error");
                    errorHandling(result);

                } catch (NumberFormatException e){
                    Log.d("EvalAdapter", "NumberFormat Error");
                    errorHandling(result);
                }
            }
            else {
                Log.d("EvalAdapter", result + " ist keine Evaluationsdatei" );
                errorHandling(result);
            }
        }
    }

    private void errorHandling(String filename){
        EvaluationFileManager.deleteFile(filename);
        // list is the same object handed to ArrayAdapter, so removing it here also removes the
        // row; indexOf takes the first match.
        list.remove(list.indexOf(filename));
        Log.d("EvalAdapter","Datei " + filename + " wurde gelöscht und aus Liste entfernt!");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;

        if (itemView == null) {
            // convertView is a recycled row, so both branches below set the progress bar, its text
            // and the clickable state each time.
            itemView = LayoutInflater.from(context).inflate(R.layout.item_evaluation, parent, false);
        }

        String current = list.get(position);
        TextView textView = (TextView) itemView.findViewById(R.id.id_text_evaluation);
        textView.setText(current);

        TextView progrTextView = ((TextView)itemView.findViewById(R.id.item_evaluation_progress_text));
        TextView dbVersionTextView = ((TextView)itemView.findViewById(R.id.item_evaluation_db_version));
        ProgressBar progressBar = ((ProgressBar)itemView.findViewById(R.id.evaluation_progress));
        TextView txtNumberTracks = ((TextView)itemView.findViewById(R.id.list_item_evaluation_number));
        TextView txtNumberVehicles = ((TextView)itemView.findViewById(R.id.list_item_evaluation_vehicle));

        if (current.equals(fileWhichIsUpdated)){
            Log.e("ADAPTER", "SOLLTE ES ZEIGEN!!");
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(maxProgress);
            progressBar.setProgress(proggress);
            // Integer percentage: progress 3 of max 8 gives 3*100/8 = 37.
            progrTextView.setText(proggress*100/maxProgress+" "+context.getResources().getString(R.string.evaluation_adapter_progress));
            // A clickable row view handles its own clicks, so the list's item-click listener does
            // not fire for the file being processed.
            itemView.setClickable(true);
        }
        else{
            progressBar.setVisibility(View.GONE);
            progrTextView.setText("");
            itemView.setClickable(false);
            // position indexes the parallel lists built by updateContent.
            txtNumberTracks.setText(String.valueOf(numbersOfTracks.get(position)));
            txtNumberVehicles.setText(String.valueOf(numbersOfVehicles.get(position)));
            dbVersionTextView.setText(context.getResources().getString(R.string.evaluation_adapter_db_version)+" "+dbVersions.get(position));

        }
        

        return itemView;
    }

    /**
     * notifyDataSetChanged redraws the visible rows so getView shows the bar on the named file.
     */
    public void setProgress(String item, int progress, int maxProgeress){
        fileWhichIsUpdated = item;
        proggress = progress;
        maxProgress = maxProgeress;
        Log.d("ADAPTER", "setProgress");
        notifyDataSetChanged();
    }

    public void setNoProgress(){
        maxProgress = 0;
        proggress = 0;
        fileWhichIsUpdated = "";
        // Rereads every file so each row shows counts from its current content; a file that now
        // fails to parse is deleted and dropped.
        updateContent();
        notifyDataSetChanged();
    }


}
