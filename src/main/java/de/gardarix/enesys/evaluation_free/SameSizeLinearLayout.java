package de.gardarix.enesys.evaluation_free;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Diese Klasse ist ein spezielles LinearLayout, das die Breite des Bildschirms
 * als Mindestbreite bekommt. Dadurch ist jedes dieser Layouts mindestens so breit
 * wie der Bildschirm.
 */
public class SameSizeLinearLayout extends LinearLayout {
    /**
     * The screen width is read only once, here, so the minimum width does not follow later size
     * changes unless the view is recreated.
     */
    public SameSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Übergebe die Breite als Mindestbreite. Siehe Beschreibung /Klasse.
        setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
    }
}
