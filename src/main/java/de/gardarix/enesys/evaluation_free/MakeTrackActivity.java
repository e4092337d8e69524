/*
 * Collects a track name and a passenger count for a new recording and launches TrackingActivity
 * with them as extras. The count must parse as an integer from 1 to 8. An empty name or a bad
 * count turns the matching label red, shows a hint and focuses that field. Instead, the data of an
 * existing track can be picked from a ChooseTrackDialog listing the CSV files, either to prefill
 * the form or to start tracking at once. The dialog's neutral and positive buttons stay disabled
 * until onItemClicked reports a selection.
 */
package de.gardarix.enesys.evaluation_free;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class MakeTrackActivity extends AppCompatActivity implements View.OnClickListener, ChooseTrackDialog.OnChooseTrackListener {

    EditText editTrackName;
    EditText editNumberPasengers;
    TextView nameText;
    TextView numberText;
    Button applyBtn;
    Button takeButton;
    private final String TAG = "MakeTrackActivity";
    /**
     * Kept as a field so onItemClicked can reach the buttons of the dialog created in takeData.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_track);

        editTrackName = (EditText)findViewById(R.id.edit_track_name);
        editNumberPasengers = (EditText)findViewById(R.id.edit_track_passengers);
        nameText = (TextView)findViewById(R.id.text_name);
        numberText = (TextView)findViewById(R.id.text_number_of_passengers);
        applyBtn = (Button)findViewById(R.id.apply_specifications_btn);
        applyBtn.setOnClickListener(this);
        takeButton = (Button)findViewById(R.id.btn_take_data);
        takeButton.setOnClickListener(this);

        getSupportActionBar().setTitle(R.string.button_new_track);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.actionbar_logo_new_track);

    }

    @Override
    public void onClick(View view) {
        // The name is checked before the count, so when both are invalid only the name hint
        // appears.
        if (view.getId() == R.id.apply_specifications_btn) {
            String trackName = editTrackName.getText().toString();
            if (!trackName.equals("")) {
                checkNumber(trackName);
            }else{
                nameText.setTextColor(Color.RED);
                nameText.setText(R.string.error_hint_track_name);
                editTrackName.requestFocus();
            }
        }else if (view.getId() == R.id.btn_take_data){
            Log.d(TAG, "->Button take data gedrückt!");
            takeData();
        }
    }

    public void checkNumber(String trackName) {
        try {
            // For example, "3" starts tracking, "0" or "9" fall into the range error, and "abc" or
            // an empty field throw NumberFormatException and show the same hint.
            int number = Integer.parseInt(editNumberPasengers.getText().toString());
            if (number > 0 && number <= 8) {
                // Manual entry always passes shouldStart as false.
                startTrackActivity(trackName, number, false);
            }else{
                numberText.setTextColor(Color.RED);
                numberText.setText(R.string.error_hint_number_of_passengers);
                editNumberPasengers.requestFocus();
            }
        } catch (NumberFormatException nfe ) {
            Log.e(TAG, "Keine Zahl!");
            numberText.setTextColor(Color.RED);
            numberText.setText(R.string.error_hint_number_of_passengers);
            editNumberPasengers.requestFocus();
        }
    }

    public void startTrackActivity(String trackName, int numberPassenger, boolean shouldStart) {
        Log.d(TAG, "Einagben richtig -> TrackingActivity wird gestartet");
        Intent intent = new Intent(this, TrackingActivity.class);
        intent.putExtra("trackName", trackName);
        intent.putExtra("numberPassengers", numberPassenger);
        // shouldStart is true only on the path from onTrackChoose with shouldStart set.
        intent.putExtra("shouldStart", shouldStart);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_make_track, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Methode um Optionen Menue neben ActionBar zu verwalten

        boolean isClicked;
        switch (item.getItemId()){
            // Runs the same action as the take-data button.
            case R.id.make_track_menu_item_settings_of_others:
                takeData();
                isClicked = true;
                break;
            case R.id.make_track_menu_item_help:
                Uri uri = Uri.parse("http://help.example/evaluation/android_help.html");
                Intent intent= new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                isClicked = true;
                break;
            default:
                isClicked = super.onOptionsItemSelected(item);
        }
        return isClicked;
    }

    public void takeData(){
        // A null or empty list shows a toast instead of the dialog.
        List<String> trackNames = CsvFileManager.getAllCsvFiles();
        if (trackNames != null && trackNames.size() > 0) {
            ChooseTrackDialog chooseTrackDialog = new ChooseTrackDialog(this, trackNames);
            chooseTrackDialog.setOnChooseTrackListener(this);
            dialog =  chooseTrackDialog.create();
            dialog.show();
            // AlertDialog only returns its buttons after show(), so they are disabled here, right
            // after showing.
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(false);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        }else{
            Toast.makeText(this, R.string.error_no_tracks, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onTrackChoose(String trackName, int nuberPassengers, boolean shouldStart) {
        // With shouldStart, the chosen data skips the name and count checks of the form. Otherwise
        // it only fills the fields, and the user still has to press apply.
        if (shouldStart){
            startTrackActivity(trackName, nuberPassengers, shouldStart);
        }else{
            editTrackName.setText(trackName);
            editNumberPasengers.setText(Integer.toString(nuberPassengers));
        }
    }

    /**
     * gibt nach Auswahl eines Eintrags den neutralen und den fastStart Button frei und lässt letzteren blinken
     */
    @Override
    public void onItemClicked(){
        // Relies on the dialog stored in takeData. The animation fades the positive button from
        // opaque to invisible over 800 ms and back again, repeating without end.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setEnabled(true);
        Button fastStart = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        fastStart.setEnabled(true);
        fastStart.setBackgroundResource(R.color.Enesys_Color_Allert);
        Animation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(800);
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        fastStart.startAnimation(anim);
    }

}
