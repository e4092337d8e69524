/*
 * A bound service that records a GPS track and accelerometer readings into two files while
 * tracking runs. startGettingLocations checks permissions and looks for an enabled "gps" provider;
 * if it finds one, it creates both file managers and registers the location listener and two
 * sensors. Each GPS fix fills data, works out differences from the previous fix, writes a row,
 * refreshes the notification and restarts a timer thread that reports "found GPS" and then "lost
 * GPS" if no new fix comes. Sensor callbacks track which axis is vertical and integrate linear
 * acceleration, writing a row about every 0.9 s. The activity must bind with the extras, set the
 * listener before starting, and set the connector map before endGettingLocations writes the
 * summary header.
 */
package de.gardarix.enesys.evaluation_free;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

public class TrackingService extends Service implements SensorEventListener{

    public final String TAG = TrackingService.class.getSimpleName();
    /**
     * Set true only once an enabled GPS provider is found and set false in endGettingLocations;
     * the activity reads it through isLocationListnerRunning.
     */
    public volatile boolean isloclisrunning = false; // für die activity zum abfragen

    public final int NOT_ID = 0;
    private NotificationManager notificationManager;
    /**
     * Zero minimum time and zero minimum distance ask the provider for every fix it produces.
     */
    private final long MIN_TIME_UPDATE = 0;
    private final float MIN_DIS_UPDATE = 0f;
    private volatile boolean isCounterRunning = false;

    public LocationManager locmanager;
    private SensorManager sensManager;
    private Sensor accelerometer;
    private Sensor acceleWithGravity;
    public Location oldlocation;
    public CsvFileManager fileManager;
    public AccelFileManager accelFileManager;
    public String trackName;
    public int numberPassengers;
    private OnDataChangeListener onDataChangeListener;


    private volatile Thread counterThread;//the one availability timer that may run; any other ends
    public HashMap<String,List<Float>> possibleConnectors;


    /**
     * Ticks of the availability timer, one per 10 ms sleep; reaching 300 (about 3 s plus callback
     * time without a new fix) reports "lost GPS". A new fix that stops a live timer sets it back
     * to 0.
     */
    long counter;
    /**
     * Number of linear-acceleration samples in the current window; the per-axis sums are divided
     * by it when the window is flushed.
     */
    long accelCounter = 0;
    /**
     * Stays 0 until the first gravity sample arrives.
     */
    int position = 0; // 1/2 = x-Achse vertikal, 3/4 = y-Achse vertikal, 5/6 = z-Achse vertikal (Bildschirm oben/unten)







    //öffentliche Methoden, die man von der Activity abfragen/nutzen kann
    public interface OnDataChangeListener{ //Interface dafür, dass Activities vom Service was abfragen können
        void onDataChange(double[] data);
        void onProviderInfoChange(String change);
        void onGpsStatusChange(int statusCode);
        void onCanNotAccessGPS();
        void onAligmentChange(int aligment);
    }

    /**
     * Must be called before startGettingLocations and before any sensor or location callback,
     * because those callbacks use onDataChangeListener without a null check.
     */
    public void setOnDataChangeListener(AppCompatActivity activity) {
        if (activity instanceof OnDataChangeListener) {
            this.onDataChangeListener = (OnDataChangeListener) activity;
        } else {
            throw new ClassCastException(activity.toString() + "must implement TrackingService.OnDataChangeListener");
        }
    }

    /**
     * Indices: 0 longitude, 1 latitude, 2 altitude, 3 speed in m/s, 4 fix time in s, 5 time since
     * last fix, 6 summed time, 7 distance to last fix in m, 8 summed distance, 9 calculated
     * acceleration, 10 accelerometer-synced time; this is the same order as the GPS file's column
     * names.
     */
    public volatile double data[]  = new double[11]; //Array mit Informationen, welche gepollt werden können
    /**
     * Sensor event timestamps in nanoseconds; oldTime 0.0 marks the start of a new window.
     */
    private double oldTime = 0.0, newTime = 0.0;
    private double[] accelValues = new double[3];
    /**
     * Running per-axis sum of acceleration × dt since tracking started, so it holds a
     * velocity-like value in m/s and is never cleared.
     */
    private volatile double[] integratedAccelValues = new double[3];
    /**
     * The same integral, but overwritten from data[3] at the 20 s checkpoints while GPS is marked
     * available.
     */
    private volatile double[] integratedAccelValuesOffset = new double[3];
    // accelData[0] time
    // accelData[1] accX
    // accelData[2] accY
    // accelData[3] accZ
    // accelData[4] aligment
    // accelData[5] available
    // accelData[6] offsetX
    // accelData[7] offsetY
    // accelData[8] offsetZ
    // accelData[9] m_x
    // accelData[10] m_y
    // accelData[11] m_z
    private volatile double[] accelData = new double[12];
    /**
     * Seconds accumulated in the current window; the window is flushed once this reaches 0.9.
     */
    private double accelTimeDiffSum = 0.0;


    /**
     * Smoothing factor for lowPass: each call moves the stored vector 58% of the way toward the
     * new sample.
     */
    private final float ALPHA = 0.58f;

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // The two registered sensors are told apart by comparing the Sensor reference.
        if(sensorEvent.sensor == acceleWithGravity)
        {
            //Abgleich welche Achse am nächsten am Schwerkraftvektor/Erdmittelpunkt ist (Hochkant oder Querformat ebenso wie Bilschrim schaut nach unten)
            double square_x = sensorEvent.values[0]*sensorEvent.values[0];
            double square_y = sensorEvent.values[1]*sensorEvent.values[1];
            double square_z = sensorEvent.values[2]*sensorEvent.values[2];

            // The axis with the largest magnitude counts as vertical, and its sign picks one of
            // two positions. Example: values (0.3, 9.7, 1.2) make y the largest and positive,
            // giving position 3. If two axes tie for largest, no branch matches and position is
            // left unchanged.
            if(Math.sqrt(square_x) > Math.sqrt(square_y) && Math.sqrt(square_x) > Math.sqrt(square_z))
            {
                if(sensorEvent.values[0] > 0)
                {
                    if(position != 1)
                    {
                        Log.d(TAG, "x-Achse ist vertikale Achse!");
                        Log.d(TAG, "Buttons müssten nach rechts zeigen!");
                        position = 1;
                    }
                }
                else
                {
                    if(position != 2)
                    {
                        Log.d(TAG, "x-Achse ist vertikale Achse!");
                        Log.d(TAG, "Buttons müssten nach links zeigen!");
                        position = 2;
                    }
                }
            }
            else if(Math.sqrt(square_y) > Math.sqrt(square_x) && Math.sqrt(square_y) > Math.sqrt(square_z))
            {
                if(sensorEvent.values[1] > 0)
                {
                    if(position != 3)
                    {
                        Log.d(TAG, "y-Achse ist vertikale Achse!");
                        Log.d(TAG, "Bildschirm ist richtig herum!");
                        position = 3;
                    }
                }
                else
                {
                    if(position != 4)
                    {
                        Log.d(TAG, "y-Achse ist vertikale Achse!");
                        Log.d(TAG, "Bildschirm steht auf dem Kopf");
                        position = 4;
                    }
                }
            }
            else if(Math.sqrt(square_z) > Math.sqrt(square_x) && Math.sqrt(square_z) > Math.sqrt(square_y))
            {
                if(sensorEvent.values[2] > 0)
                {
                    if(position != 5)
                    {
                        Log.d(TAG, "z-Achse ist vertikale Achse!");
                        Log.d(TAG, "Bildschirm zeigt nach oben!");
                        position = 5;
                    }
                }
                else
                {
                    if(position != 6)
                    {
                        Log.d(TAG, "z-Achse ist vertikale Achse!");
                        Log.d(TAG, "Bildschirm zeigt nach unten!");
                        position = 6;
                    }
                }
            }
            // Stored and sent to the listener on every gravity sample, even when the position did
            // not change.
            accelData[4] = position;
            onDataChangeListener.onAligmentChange(position);
        }

        if(sensorEvent.sensor == accelerometer)
        {
            newTime = sensorEvent.timestamp;
            for(int i=0; i<accelValues.length;i++)
            {
                accelValues[i] = sensorEvent.values[i];
            }
            // Erster Messwert darf nicht sein, das alte auf null gesetzt ist, dann würde Zeitdifferenz sehr hoch werden
            if(oldTime == 0.0)
                oldTime = sensorEvent.timestamp;
            // Nanoseconds to seconds: 20,000,000 ns becomes 0.02 s. The first sample after start
            // or after a flush has oldTime equal to its own timestamp, so its dt is 0; it counts
            // toward the averages but adds nothing to the integrals.
            double accelTimeDiff = (newTime - oldTime)/1000/1000/1000; // umrechnen von Nanosekunden in Sekunden (daher durch 1000³)
            integratedAccelValues[0] = integratedAccelValues[0] + accelValues[0] * accelTimeDiff;
            integratedAccelValues[1] = integratedAccelValues[1] + accelValues[1] * accelTimeDiff;
            integratedAccelValues[2] = integratedAccelValues[2] + accelValues[2] * accelTimeDiff;
            // Durchschnittliche Beschleunigung für Einweg in m/s²
            accelData[9] += accelValues[0];
            accelData[10] += accelValues[1];
            accelData[11] += accelValues[2];

            accelCounter ++;


            integratedAccelValuesOffset[0] = integratedAccelValuesOffset[0] + accelValues[0] * accelTimeDiff;
            integratedAccelValuesOffset[1] = integratedAccelValuesOffset[1] + accelValues[1] * accelTimeDiff;
            integratedAccelValuesOffset[2] = integratedAccelValuesOffset[2] + accelValues[2] * accelTimeDiff;
            accelTimeDiffSum += accelTimeDiff;
            // Example: samples 0.3 s apart give sums of 0.3, 0.6 and 0.9, so the window is written
            // on the third sample.
            if ((accelTimeDiffSum >= 0.9))
            {
                accelData[1] = integratedAccelValues[0];
                accelData[2] = integratedAccelValues[1];
                accelData[3] = integratedAccelValues[2];
                // Cumulative synced time, copied into data[10] so that GPS rows carry the same
                // clock.
                accelData[0] = accelData[0] + accelTimeDiffSum;
                data[10] = accelData[0];

                accelData[6] = integratedAccelValuesOffset[0];
                accelData[7] = integratedAccelValuesOffset[1];
                accelData[8] = integratedAccelValuesOffset[2];


                accelData[9] = accelData[9]/accelCounter;
                accelData[10] = accelData[10]/accelCounter;
                accelData[11] = accelData[11]/accelCounter;

                // Fires when the integer part of the total time is a multiple of 20 and the timer
                // has marked GPS available. Because windows last at least 0.9 s, a multiple can be
                // skipped. The condition also holds while the total is still below 1 s. When it
                // fires, all three offset integrals are set to the last GPS speed.
                if((((int)accelData[0] )% 20 == 0) && accelData[5] == 1 )
                {
                    integratedAccelValuesOffset[0]=data[3];
                    integratedAccelValuesOffset[1]=data[3];
                    integratedAccelValuesOffset[2]=data[3];
                }
                // Written after the means are computed and before the sums are cleared, so the
                // file gets the window averages.
                saveAccelData();

                accelData[9] = 0.0;
                accelData[10] = 0.0;
                accelData[11] = 0.0;

                accelCounter = 0;
                accelTimeDiffSum = 0.0;
                // Resetting oldTime makes the next sample start a new timing window.
                oldTime = 0.0;
            }
            else
                oldTime = newTime;

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * If vector1 is null, returns vector2 unchanged. Otherwise it blends vector2 into vector1 in
     * place and returns vector1. Example: old value 0 and new value 10 give 5.8.
     */
    private float[] lowPass(float[] vector1, float[] vector2)
    {
        if(vector1 != null)
        {
            for(int i = 0; i < vector2.length; i++)
            {
                vector1[i] = vector1[i] + ALPHA * (vector2[i] - vector1[i]);
            }
            vector2 = vector1;
        }
        return vector2;
    }


    /**
     * Writes only when a manager exists and reports its file open; a null manager is only logged.
     */
    private void saveData() {
        if(fileManager != null)
        {
            if(fileManager.isFileOpen())
                fileManager.writeToFile(data);
        }
        else
            Log.d(TAG, "Probleme beim Datei-Schreiben!");

    }

    private void saveAccelData() {
        if(accelFileManager != null)
        {
            if(accelFileManager.isFileOpen())
                accelFileManager.writeToFile(accelData);
        }
        else
            Log.d(TAG, "Probleme beim Datei-Schreiben (Accel)");

    }


    /**
     * Needs the listener already set and trackName/numberPassengers taken from onBind. If either
     * fine location or external storage write permission is missing, it shows a toast, calls
     * onCanNotAccessGPS and registers nothing.
     */
    public void startGettingLocations()
    {
        //Nicht verlassen,sondern im Hintegrund am lauschen
        //holt sich die benötigten Systemservices
        locmanager = (LocationManager) getSystemService(LOCATION_SERVICE);
        sensManager = (SensorManager) getSystemService(SENSOR_SERVICE);



        final List<String> providers = locmanager.getAllProviders();

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
        {
            Log.d(TAG, "no permission!");
            Toast.makeText(this, "No Permission!",Toast.LENGTH_LONG).show();
            onDataChangeListener.onCanNotAccessGPS();
        }
        else
        {
            boolean gpsfound = false;
            for(String name: providers)
            {
                LocationProvider locprovider = locmanager.getProvider(name);


                // Only a provider named "gps" that is also enabled is used; other providers are
                // logged and skipped. The break after a match means the files and listeners are
                // set up once per call.
                if(!locprovider.getName().equals("gps") || !locmanager.isProviderEnabled(locprovider.getName()))
                {
                    Log.d(TAG, locprovider.getName() + "-Provider enabled = " + locmanager.isProviderEnabled(locprovider.getName()) + "\nNoch kein GPS-Provider gefunden!");
                }
                else
                {
                    gpsfound = true;
                    isloclisrunning = true; // thread variable
                    Log.d(TAG, "GPS PROVIDER FOUND AND ENABLED - WEITER!");

                    //Neue Datei
                    fileManager = new CsvFileManager(trackName, numberPassengers, this,
                    "Longitude [°]",
                    "Latitude [°]",
                    "Altitude [m]",
                    "Speed [m/s]",
                    "TimeStamp [s]",
                    "TimeDiff [s]",
                    "TimeDiff_Sum [s]",
                    "Distance [m]",
                    "Sum_Distance [m]",
                    "Calc_Accel [m/s^2]",
                    "Sync_Time_Diff_Sum");
                    // The eleven column names match data indices 0 to 10 in order, which is the
                    // array that writeToFile receives.
                    fileManager.createFile();

                    accelFileManager = new AccelFileManager(trackName, this,
                    "Sync_Time_Diff_Sum",
                    "int_x_accel",
                    "int_y_accel",
                    "int_z_accel",
                    "Device_Alligment",
                    "GPSStatus",
                    "int_x_offset",
                    "int_y_offset",
                    "int_z_offset",
                    "x_m",
                    "y_m",
                    "z_m");
                    // The twelve column names match accelData indices 0 to 11 in order.
                    accelFileManager.createFile();

                    //new locationreq and go
                    locmanager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_UPDATE, MIN_DIS_UPDATE, locationListener);
                    // Status shown until the first fix starts the timer.
                    onDataChangeListener.onProviderInfoChange("waiting for GPS"); //activity was status zurückgeben

                    //new accelreq and go
                    accelerometer = sensManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
                    acceleWithGravity = sensManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    // Marked unavailable until a fix starts the timer thread.
                    accelData[5] = 0;

                    sensManager.registerListener(this,accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                    sensManager.registerListener(this,acceleWithGravity, SensorManager.SENSOR_DELAY_NORMAL);

                    break; // for schleife exit
                }
            }
            if(!gpsfound)
            {
                Log.d(TAG, "GPS nicht gefunden, nicht eingeschaltet!");
                Toast.makeText(this, R.string.turn_on_GPS, Toast.LENGTH_LONG).show();
                onDataChangeListener.onCanNotAccessGPS(); // Message beim Nutzer rausgeben
            }
        }
    }


    public void endGettingLocations()
    {
        Log.d(TAG, "endGettingLocations() wurde aufgerufen...");
        // Clearing the flag and the timer reference first makes a running timer thread leave its
        // loop, so it sends no status after "Tracking stoped".
        isloclisrunning = false;
        counterThread = null; // the availability timer ends, so it reports nothing after this

        onDataChangeListener.onProviderInfoChange("Tracking stoped"); // activity was anzeigen

        // Location calls can throw SecurityException when permission has been withdrawn, so that
        // case is caught and only logged.
        try{
            if(locmanager != null)
                locmanager.removeUpdates(locationListener);
        }
        catch(SecurityException ex){
            Log.e(TAG, "Fehler beim Abmelden des ListnereInterfaces");

        }
        if(sensManager != null)
            sensManager.unregisterListener(this);

        //Datei-Operationen:=============================================================
        if(fileManager != null)
        {
            // When closeFile reports the file was kept, the summary header is written. That step
            // reads possibleConnectors, so setChargingPosibility must have been called before
            // this.
            boolean fileWasDeleted = fileManager.closeFile(true, 20);// 20 = Schwellenwert
            Log.d(TAG, "fileWasDeleted = " + fileWasDeleted);
            if(!fileWasDeleted)
            {
                writeFileHeader();
            }
            // The accel manager receives the same deleted/kept result as the GPS file.
            if(accelFileManager != null)
                accelFileManager.closeFile(fileWasDeleted);
        }
        //===============================================================================
        notificationManager.cancel(NOT_ID);
    }



    private LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
            // A new fix restarts the timer. The running thread ends once it is no longer
            // counterThread, and counter goes back to 0.
            if(counterThread != null)
            {
                // Only a live timer is stopped. Clearing counterThread matters here, because the
                // new thread sets the shared isCounterRunning back to true, which alone would
                // restart the old loop; the identity check in the loop is what ends it.
                if(counterThread.isAlive())
                {
                    isCounterRunning = false;
                    counterThread = null;
                    counter = 0;
                }
            }
            Log.d(TAG, "onLocationChanged wurde aufgerufen!");

            data[0] = location.getLongitude();
            data[1] = location.getLatitude();
            data[2] = location.getAltitude();
            data[3] = location.getSpeed();
            data[4] = location.getTime()/1000.0; // ms in s

            // Example: a previous fix at 1000 ms with speed 5 and this fix at 3000 ms with speed 9
            // give data[5] = 2.0 s and data[9] = (9-5)/2 = 2 m/s². Equal fix times make data[5]
            // zero, so data[9] becomes Infinity or NaN. The first fix sets all the difference and
            // sum fields to 0.
            if(oldlocation != null){
                data[7] = location.distanceTo(oldlocation); // Distance
                data[8] = data[8] + data[7]; // Sum Distance
                long timediff = (location.getTime() - oldlocation.getTime()); // Calc Time (Millisekunden)
                data[5] =  (double)timediff/1000 ;
                data[6] = data[6] + data[5]; // Sum Time
                data[9] = (location.getSpeed() - oldlocation.getSpeed())/data[5]; // calculated acceleration
            }
            else
            {
                data[5] = 0.0;
                data[6] = 0.0;
                data[7] = 0.0;
                data[8] = 0.0;
                data[9] = 0.0;
            }
            onDataChangeListener.onDataChange(data); // activity was daten zurückgeben

            // The loop runs on this background thread, so the listener is called off the main
            // thread. Each tick below 300 repeats "found GPS" and marks GPS available; tick 300
            // reports "lost GPS", clears the flag and ends the loop.
            counterThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    isCounterRunning = true;
                    try {
                        while(isCounterRunning && counterThread == Thread.currentThread())
                        {
                            if(counter < 300 ) // Warten!
                            {
                                onDataChangeListener.onProviderInfoChange("found GPS"); // activity was daten zurückgeben
                                counter++;
                                accelData[5] = 1;
                            }

                            if(counter >= 300)
                            {
                                onDataChangeListener.onProviderInfoChange("lost GPS"); // activity was daten zurückgeben
                                accelData[5] = 0;
                                isCounterRunning = false;
                                counter = 0;
                            }
                            Thread.sleep(10);//pause the thread
                        }
                    } catch (InterruptedException e) {
                        Log.d(TAG,"Fehler mit counterthread");
                        // An interrupted timer clears its reference so the next fix creates a
                        // fresh one.
                        counterThread = null;
                    }
                }
            });
            counterThread.start();
            // The row is saved after the differences are computed, and oldlocation is updated
            // afterwards, so the next fix is compared with this one.
            saveData();
            oldlocation = location;
            //NOTIFICATION======================================================
            showNotification(data);
            //==================================================================

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            // Forwards the provider's raw status code unchanged.
            onDataChangeListener.onGpsStatusChange(i);
        }

        @Override
        public void onProviderEnabled(String s) {
            onDataChangeListener.onProviderInfoChange("GPS was enabled...");
        }

        @Override
        public void onProviderDisabled(String s) {
            onDataChangeListener.onProviderInfoChange("GPS was dissabled...");

        }
    };
    //=========================================================================

    //Wird ausgelöst, sobald ein Consumer an den Service (bindservice) mit dem Service verbunden ist
    @Override
    public IBinder onBind(Intent intent) {
        // The intent must carry the "trackName" and "numberPassengers" extras. Without an extras
        // bundle getExtras returns null, and a missing numberPassengers throws when it is unboxed.
        // Both values are used when startGettingLocations creates the files.
        Log.d(TAG, "onBind() wurde aufgerufen...");
        //Extras aus dem Intent übernehmen
        trackName = (String)intent.getExtras().get("trackName");
        numberPassengers = (int)intent.getExtras().get("numberPassengers");
        return trackingServiceBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "onRebind() wurde aufgerufen...");
        super.onRebind(intent);
    }

    //Methoden werden vom System triggered. Service live-cycle Methoden

    @Override
    public void onCreate() {
        // The notification manager is fetched here, before any binding, because showNotification,
        // endGettingLocations and delteNotification use it without a null check.
        Log.d(TAG, "onCreate() wurde aufgerufen...");
        //Hole den Notification Manager
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand() wurde aufgerufen...");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() wurde aufgerufen...");
    }


    /**
     * getService is package-private, so only classes in this package can reach the service through
     * the binder.
     */
    public class TrackingServiceBinder extends Binder {
        TrackingService getService(){ //wichtig: damit kann die Activity den Service beziehen
            return TrackingService.this;
        }
    }

    private final IBinder trackingServiceBinder = new TrackingServiceBinder();

    /**
     * Returns the live array rather than a copy, so the caller sees later fixes overwrite it.
     */
    public double[] getData() {
        Log.d(TAG, "getData() wurde aufgerufen...");
        return data;
    }

    public void setChargingPosibility(HashMap<String,List<Float>> keysAndValues)
    {
        // Stores the caller's map; writeFileHeader needs it to be non-null.
        possibleConnectors = keysAndValues;
        Log.d(TAG, "possibleConnectors.toString: "+ possibleConnectors.toString()); //test für keysAndValues
    }

    public void delteNotification()
    {
        notificationManager.cancel(NOT_ID);
    }

    public boolean isLocationListnerRunning()
    {
        return isloclisrunning;
    }

    /**
     * The text shows data[3], the speed in m/s. Using the same NOT_ID replaces the previous
     * notification on each fix, ongoing prevents swiping it away, and a tap opens
     * TrackingActivity.
     */
    private void showNotification(double[] message)
    {
        Log.d(TAG, "showNotification() wurde aufgerufen...");
        Intent notificationIntent = new Intent(this, TrackingActivity.class); // wenn Notification wieder angetippt wird, soll diese Activity aufgerufen werden
        PendingIntent intent = PendingIntent.getActivity(this,0,notificationIntent, 0);
        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this);
        notBuilder.setSmallIcon(R.mipmap.actionbar_logo_new_track);
        notBuilder.setContentTitle("Tracking...");
        notBuilder.setContentText("Speed:\t"+data[3]);
        notBuilder.setAutoCancel(false);
        notBuilder.setOngoing(true);
        notBuilder.setOnlyAlertOnce(true);
        notBuilder.setContentIntent(intent);

        notificationManager.notify(NOT_ID, notBuilder.build());
    }

        public void writeFileHeader(){

            // Eight summary values: seven come from static CsvFileManager helpers that read the
            // finished file by name, and the eighth is the connector map's text.
            String header[] = {CsvFileManager.getTrackPointsFromFile(fileManager.getFileName())+"",
                    CsvFileManager.getDistanceSumFromFile(fileManager.getFileName())+"",
                    CsvFileManager.getDurationFromFile(fileManager.getFileName())+"",
                    possibleConnectors.toString(),
                    CsvFileManager.calculateIntegratedAccels(fileManager.getFileName())+"",
                    CsvFileManager.calculateIntegratedInclineAccels(fileManager.getFileName())+"",
                    CsvFileManager.calculateIntegratedSpeedSquares(fileManager.getFileName())+"",
                    CsvFileManager.calculateIntegratedFriction(fileManager.getFileName())+""};
            fileManager.writeHeaderToFile(header);

        }
}
