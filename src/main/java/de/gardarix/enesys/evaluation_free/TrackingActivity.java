/*
 * Shows live tracking readings from a bound TrackingService and lets the user start tracking and
 * later hand over charging data. onCreate copies the track name and passenger count from the
 * launching intent into a service intent, then starts and binds the service. onServiceConnected
 * stores the service, registers this activity as its data listener and, when a quick start was
 * requested, checks the toggle and begins location updates. Each service callback posts its view
 * update through that view, so the text changes run on the UI thread. Unchecking the toggle opens
 * ChargingActivity; an OK result is turned into a map, given to the service, and then tracking,
 * the service and this activity are ended.
 */
package de.gardarix.enesys.evaluation_free;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrackingActivity extends AppCompatActivity implements View.OnClickListener,
        ServiceConnection,TrackingService.OnDataChangeListener, DialogInterface.OnClickListener{

    private final String TAG = "TrackingActivity";
    /**
     * Request code that onActivityResult matches to recognise the ChargingActivity result.
     */
    private final int CHARGING_REQUEST = 1;

    ToggleButton startButton;
    TrackingService.TrackingServiceBinder tsBinder;
    /**
     * Filled only from an OK charging result: each key listed under "Vehicle.Connector.keys" maps
     * to its float array as a list.
     */
    HashMap<String, List<Float>> hashMap = null;
    /**
     * Taken from the launch extras; onServiceConnected uses it to start tracking without a button
     * press.
     */
    boolean shouldStartFast = false;

    TextView longText;
    TextView latText;
    TextView altText;
    TextView speedText;
    TextView accelText;
    TextView gpsText;
    TextView distText;
    ImageView aligView;
    /**
     * Null until onServiceConnected and again after unbinding or disconnection; each method that
     * uses it checks for null first.
     */
    private TrackingService trackingService = null;
    Intent serviceIntent;
    public String gpsStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracking);
        Log.d(TAG, "onCreate()");

        longText = (TextView)findViewById(R.id.table_longitude);
        latText = (TextView)findViewById(R.id.table_latitude);
        altText = (TextView)findViewById(R.id.table_altitude);
        speedText = (TextView)findViewById(R.id.table_speed);
        accelText = (TextView)findViewById(R.id.table_accel);
        gpsText = (TextView)findViewById(R.id.table_gps_status);
        aligView = (ImageView)findViewById(R.id.table_aligment_icon);
        distText = (TextView)findViewById(R.id.table_track_distance);

        startButton = (ToggleButton) findViewById(R.id.start_btn);
        startButton.setOnClickListener(this);

        //Service bind
        Intent receiveIntent =getIntent();

        // The launching intent must carry all three extras, because the casts unbox the Integer
        // and Boolean values directly.
        String trackName = (String)receiveIntent.getExtras().get("trackName");
        int numberPassengers = (Integer)receiveIntent.getExtras().get("numberPassengers");
        shouldStartFast = (Boolean)receiveIntent.getExtras().get("shouldStart");

        serviceIntent = new Intent(this, TrackingService.class);
        serviceIntent.putExtra("trackName" , trackName);
        serviceIntent.putExtra("numberPassengers" , numberPassengers);

        // The service is started as well as bound, so it keeps running after onDestroy unbinds,
        // until endTrackingService stops it.
        startTrackingService();

        // Only logs here; the quick start waits for onServiceConnected, because startTracking
        // needs the service reference.
        if(shouldStartFast == true){
            Log.d(TAG, "Schnellstart!");
        }
    }

    public void startTrackingService(){

        Log.d(TAG, "startTrackingService()");
        startService(serviceIntent);
        bindTrackingService();
    }

    public void bindTrackingService(){

        Log.d(TAG , "bindTrackingService()");

        if(trackingService==null){
            Log.d(TAG, "Service ==null -> bindService() wird ausgeführt...");
            bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onClick(View view) {
        Log.d(TAG, "onClick()");
        Log.d(TAG, "ButtonChecked? -> " + startButton.isChecked());

        // ToggleButton flips its state before the click listener runs, so a checked state means
        // the user has just switched tracking on.
        if(view.getId() == R.id.start_btn) {
            if (startButton.isChecked())
                startTracking();
            else if(!(startButton.isChecked()))
                showChargingActivity();
        }
    }

    public void endTrackingService(){

        Log.d(TAG,"endTrackingService()");
        unbindTrackingService();
        stopService(serviceIntent);
    }

    public void unbindTrackingService(){

        // The guard skips unbindService when no connection was stored; Android throws on unbinding
        // a connection that is not bound.
        if(trackingService!=null){
            Log.d(TAG, "Service !=null -> unbindService() wird ausgeführt...");
            unbindService(this);
            trackingService = null;
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {

        Log.d(TAG, "onServiceConnected() wurde aufgerufen...," + componentName.toString());

        tsBinder = (TrackingService.TrackingServiceBinder)iBinder;
        trackingService = tsBinder.getService();
        trackingService.setOnDataChangeListener(this);

        // The toggle is checked to match the state, and tracking starts now that the service
        // reference exists.
        if(shouldStartFast == true) {
            startButton.setChecked(true);
            startTracking();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

        Log.d(TAG, "onServiceDisconnected() wurde aufgerufen...");
        trackingService = null;
    }

    /**
     * Does nothing while disconnected or while locations are already being collected, so repeated
     * presses do not restart the listener.
     */
    public void startTracking() {

        if(trackingService!=null){
            if(trackingService.isLocationListnerRunning()==false){
                trackingService.startGettingLocations();
            }
        }
    }

    public void stopTracking() {

        if(trackingService!=null){
            if(trackingService.isLocationListnerRunning() == true){
                trackingService.endGettingLocations();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG , "onDestroy()wurde aufgerufen...");

        // Only unbinds, so a started service keeps running unless endAll has already stopped it.
        unbindTrackingService();
    }

    @Override
    public void onDataChange(double[] data){

        Log.d(TAG, "onDataChange() wurde aufgerufen...");

        // The runnables read this array reference when they run. By the views they fill, index 0
        // is longitude, 1 latitude, 2 altitude, 3 speed, 8 distance and 9 acceleration.
        final double[] dat = data;

        longText.post(new Runnable() {
            @Override
            public void run() {
                double value = round(dat[0],4);
                longText.setText(Double.toString(value));
            }
        });

        latText.post(new Runnable() {
            @Override
            public void run() {
                double value = round(dat[1],4);
                latText.setText(Double.toString(value));
            }
        });

        altText.post(new Runnable() {
            @Override
            public void run() {
                double value = round(dat[2],1);
                altText.setText(Double.toString(value));
            }
        });

        speedText.post(new Runnable() {
            @Override
            public void run() {
                // Speed is scaled by 3.6 before rounding, so 10.0 shows as 36.0.
                double value = round((dat[3]*3.6),2);
                speedText.setText(Double.toString(value));
            }
        });

        accelText.post(new Runnable() {
            @Override
            public void run() {
                double value = round(dat[9],2);
                accelText.setText(Double.toString(value));
            }
        });

        distText.post(new Runnable() {
            @Override
            public void run() {
                // Distance is divided by 1000, so 12345.0 becomes 12.345, which rounds to 12.35.
                double value = round((dat[8]/1000),2);
                distText.setText(Double.toString(value));
            }
        });

    }

    /**
     * Builds factor as 10 to the power dec, rounds d*factor to the nearest whole number and
     * divides back. For example, 52.51236 with dec 4 gives 525123.6, which rounds to 525124 and
     * then to 52.5124; a dec of 0 or less leaves factor at 1.
     */
    public double round(double d ,int dec){

        int factor=1;

        for(int i=0 ; i< dec ; i++){
            factor = factor*10;
        }

        return((double)Math.round(d*factor)/factor);
    }

    @Override
    public void onGpsStatusChange(int status) {

        // An unlisted status code leaves the text empty; the runnable reads this field when it
        // runs, not when it is posted.
        gpsStatus ="";

        switch (status){

            case LocationProvider.TEMPORARILY_UNAVAILABLE: gpsStatus = getResources().getString(R.string.gps_status_temp_unavailable);
                break;
            case LocationProvider.OUT_OF_SERVICE: gpsStatus = getResources().getString(R.string.gps_status_out_of_service);
                break;
            case LocationProvider.AVAILABLE: gpsStatus = getResources().getString(R.string.gps_status_available);
                break;
        }

        gpsText.post(new Runnable() {
            @Override
            public void run() {
                gpsText.setText(gpsStatus);
            }
        });
    }

    @Override
    public void onProviderInfoChange(String info) {

        // The text is copied to a final local so the runnable can use it; it replaces whatever GPS
        // status is shown.
        final String i = info;

        gpsText.post(new Runnable() {
            @Override
            public void run() {
                gpsText.setText(i);
            }
        });
    }

    @Override
    public void onCanNotAccessGPS() {

        Log.d(TAG, "onCanNotAccessGPS()");
        Log.d(TAG, "StartButtonChecked? = " + startButton.isChecked());
        // setChecked does not fire the click listener, so unchecking here does not open
        // ChargingActivity.
        startButton.setChecked(false);
    }

    /**
     * Location updates are stopped while the service is still bound, before it is unbound and
     * stopped and the activity is closed.
     */
    public void endAll(){

        stopTracking();
        endTrackingService();
        finish();
    }

    @Override
    public void onAligmentChange(int position) {

        // Any position outside 1 to 6 keeps the up icon; positions 5 and 6 share the lying icon.
        int drawId = R.drawable.up;

        switch (position){

            case 1: drawId = R.drawable.right;
                break;

            case 2: drawId = R.drawable.left;
                break;

            case 3: drawId = R.drawable.up;
                break;

            case 4: drawId = R.drawable.down;
                break;

            case 5: drawId = R.drawable.lying;
                break;

            case 6: drawId = R.drawable.lying;
                break;

        }

        final int id = drawId;

        aligView.post(new Runnable() {
            @Override
            public void run() {
                aligView.setImageResource(id);
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Back moves the task to the background instead of finishing, so the binding and the
        // running tracking remain.
        moveTaskToBack(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(TAG, "onActivityResult()");

        // Any other result changes nothing: the toggle stays unchecked, and location updates keep
        // running because unchecking did not stop them.
        if(requestCode == CHARGING_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {

                hashMap = new HashMap<>();
                float[] values;
                List<Float> list;
                // Each listed key names a float array extra in the same bundle, converted element
                // by element; a key holding {1.5, 2.0} becomes the list [1.5, 2.0].
                ArrayList<String> keys = data.getExtras().getStringArrayList("Vehicle.Connector.keys");

                for (int i = 0; i < keys.size(); i++) {

                    Bundle bundle = data.getExtras();
                    values = bundle.getFloatArray(keys.get(i));
                    list = new ArrayList<>();

                    for (int f = 0; f < values.length; f++) {

                        list.add(values[f]);
                    }

                    hashMap.put(keys.get(i), list);
                }

                // The map reaches the service before endAll stops tracking and ends the service.
                if(trackingService != null)
                    trackingService.setChargingPosibility(hashMap);

                endAll();
            }
        }
    }

    public void showChargingActivity(){

        final Intent intent = new Intent(this ,ChargingActivity.class);

        // The service's notification is removed before the charging screen opens.
        if(trackingService != null)
            trackingService.delteNotification();

        startActivityForResult(intent , CHARGING_REQUEST);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
