/*
 * Builds a single-choice dialog that lists distinct pairs of track name and passenger count, read
 * from the given CSV file names, and reports the choice to an OnChooseTrackListener. One onClick
 * handles both list item clicks, which record selectedIndex, and the three buttons. The negative
 * button cancels. The neutral and positive buttons pass the selected pair with repetition false or
 * true.
 */
package de.gardarix.enesys.evaluation_free;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.util.HashSet;
import java.util.List;

public class ChooseTrackDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener {


    private OnChooseTrackListener onChooseTrackListener;
    /**
     * -1 means no item is chosen; it is also passed to setSingleChoiceItems so that nothing starts
     * checked.
     */
    int selectedIndex = -1;
    //Array von den möglichen Optionen
    NameAndNumber[] array;
    Context context;
    List<String> files;

    public ChooseTrackDialog(Context context, List<String> files) {
        super(context);

        this.context = context;
        this.files = files;

        //Alle Buttons werden in onClick ausgewertet
        this.setNegativeButton(R.string.dialog_choose_tracks_negativ, this);
        this.setPositiveButton(R.string.dialog_choose_tracks_positiv, this);
        this.setNeutralButton(R.string.dialog_choose_tracks_neutral, this);

        this.setTitle(R.string.dialog_choose_tracks_title);

        // The set drops files that share both track name and passenger count, relying on
        // NameAndNumber's equals and hashCode.
        HashSet<NameAndNumber> nameSet = new HashSet<>();

        //Anzahl der Mitfahrer und Namen extrahieren
        for (String file : files) {
            String name = CsvFileManager.getTrackNameFromFile(file);
            int numberOfPassagiers = CsvFileManager.getNumberOfPassengersFromFile(file);

            Log.d("Dialog: ", "name: " + name + " number: " + numberOfPassagiers);

            NameAndNumber nameAndNumber = new NameAndNumber(name, numberOfPassagiers);
            nameSet.add(nameAndNumber);
        }

        // The array follows the HashSet's iteration order, not the file order. onClick indexes
        // this same array, so the item text and the reported pair stay aligned.
        array = nameSet.toArray(new NameAndNumber[nameSet.size()]);
        String[] stringArray = new String[array.length];

        String itemPart1 = context.getResources().getString(R.string.dialog_choose_tracks_item_part1);
        String itemPart2 = context.getResources().getString(R.string.dialog_choose_tracks_item_part2);
        //Zusammensetzen der Strings
        for (int i = 0; i < array.length; i++) {
            // Each item shows two lines: the first label and the name, then the second label and
            // the passenger count.
            stringArray[i] = itemPart1 + "\t\t" + array[i].name + "\n" + itemPart2 + "\t\t" + array[i].number;
        }

        this.setSingleChoiceItems(stringArray, selectedIndex, this);
    }

    /**
     * Must be set before the user clicks an item, or presses neutral or positive with a selection,
     * because onClick calls the listener without a null check.
     */
    public void setOnChooseTrackListener(OnChooseTrackListener listener) {
        this.onChooseTrackListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // DialogInterface button constants are negative, so item clicks, which pass a zero-based
        // index, reach the last branch.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            dialog.cancel();
        } else if (which == DialogInterface.BUTTON_NEUTRAL && selectedIndex != -1) {
            String name = array[selectedIndex].name;
            int numberOfPassengers = array[selectedIndex].number;
            onChooseTrackListener.onTrackChoose(name, numberOfPassengers, false);
        } else if (which == DialogInterface.BUTTON_POSITIVE && selectedIndex != -1) {
            String name = array[selectedIndex].name;
            int numberOfPassengers = array[selectedIndex].number;
            onChooseTrackListener.onTrackChoose(name, numberOfPassengers, true);
        } else {
            selectedIndex = which;
            onChooseTrackListener.onItemClicked();
        }
    }

    public interface OnChooseTrackListener {
        void onTrackChoose(String name, int passagiers, boolean repetition);

        void onItemClicked();
    }

    public class NameAndNumber {
        public String name;
        public int number;

        public NameAndNumber(String name, int number) {
            this.name = name;
            this.number = number;

        }

        @Override
        public boolean equals(Object o) {
            // Two objects are equal when their passenger counts match and their names are equal,
            // with two null names counting as equal. hashCode combines the same two fields, so the
            // HashSet treats such entries as duplicates.
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            NameAndNumber that = (NameAndNumber) o;

            if (number != that.number) return false;
            return name != null ? name.equals(that.name) : that.name == null;

        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + number;
            return result;
        }
    }
}
