/*
 * A single-choice list dialog that is its own click listener. Tapping an item only records its
 * index. The positive button reports that index to the registered listener, and only if something
 * was chosen. The negative button cancels the dialog.
 */
package de.gardarix.enesys.evaluation_free;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class SortResultListDialog extends AlertDialog.Builder implements DialogInterface.OnClickListener{

    private Context context;
    private String[] list;
    private OnChoosenChangedListener onChoosenChangedListener;

    public void setChoosenChangedListaner(OnChoosenChangedListener choosenChangedListaner) {
        onChoosenChangedListener = choosenChangedListaner;
    }

    /**
     * -1 means nothing is selected yet, and it is also passed to setSingleChoiceItems so no item
     * starts checked.
     */
    private int selectedIndex = -1;




    public SortResultListDialog(Context context, String[] list){
        super(context);
        this.context = context;
        this.list = list;

        this.setNegativeButton(R.string.sort_result_list_negative, this);
        this.setPositiveButton(R.string.sort_result_list_positiv,this);
        this.setTitle(R.string.sort_result_list_title);
        this.setSingleChoiceItems(list,selectedIndex,this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Item taps pass their list index (0 or more) while buttons pass negative constants, so
        // the default case always receives an item position.
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                if(selectedIndex != -1) {
                    // If an item was chosen, a listener must have been set first, because this is
                    // called without a null check.
                    onChoosenChangedListener.onChoosenChanged(selectedIndex);
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.cancel();
                break;
            default:
                selectedIndex = which;
                break;
        }
    }

    public interface OnChoosenChangedListener{
        void onChoosenChanged(int index);
    }

}
