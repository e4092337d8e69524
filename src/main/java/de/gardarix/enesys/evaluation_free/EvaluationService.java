package de.gardarix.enesys.evaluation_free;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dies ist die Service Klasse in der die Berechnung der Auswertung stattfinden.
 */
public class EvaluationService extends Service implements EvaluationMaker.ProgressUpdater {

    /**
     * Diese Schnittstelle beschreibt konkrete Methoden für das nachladen der Datei und in Abhängigkeit mit der Progressbar,
     * die Fortschrittsanzeige der laufenen Auswertung aktualiziert werden muss.
     */
    public interface OnProgressChangedListener{
        void onFileWasCreated();
        void onProgressChanged(int max, int progress, String fileName);
        void onWorkIsDone();
    }

    private OnProgressChangedListener onProgressChangedListener;

    /**
     * Mit dieser Methode wird das Interface OnProgressChangedListener gesetzt.
     * @param appCompatActivity Object der Klasse AppCompatActivity, den Aktivität in der das Interface
     *                          implementiert wird.
     */
    public void setOnProgressChangedListener(AppCompatActivity appCompatActivity){
        // The listener is the activity itself. Any activity not implementing it fails here with
        // ClassCastException.
        if (appCompatActivity instanceof OnProgressChangedListener) {
            this.onProgressChangedListener = (OnProgressChangedListener) appCompatActivity;
        } else {
            throw new ClassCastException(appCompatActivity.toString() + "must implement EvaluationService.OnProgressChangeListener");
        }
    }

    private final String TAG = "EvaluationService";

    /**
     * volatile because the worker thread clears the flag through onFinishedWork while other
     * threads read it.
     */
    private volatile boolean isRunning;

    private final IBinder evaluationServiceBinder = new EvaluationServiceBinder();

    public class EvaluationServiceBinder extends Binder {
        EvaluationService getService() {
            return EvaluationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind()");
        return evaluationServiceBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "onRebind() wurde aufgerufen...");
        super.onRebind(intent);
    }

    NotificationManager notificationManager;

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate() wurde aufgerufen...");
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

    public void setRunning(boolean running){
        this.isRunning = running;
    }

    public boolean getRunningStatus(){
        return this.isRunning;
    }

    /**
     * Diese Methode setzt die Hintergrundworker-Thread auf.
     * Die Auswertungsdatei wird vorher mit ihren Kopfzeilen erzeugt, im Worker wird die Methode für den Auswertungstart ausgeführt.
     * @param json die Fahrzeugdatenbank als Array von JSONObject in String Format
     * @param csvFileNames Liste von Strecken
     * @param evaluationName Name der Auswertung
     * @param temperatureCondition Außentemperatur wann die Auswertung durchgeführt wird
     * @param dbVersion Version der Datenbank
     */
    public void doBackgroundWork(String json, String[] csvFileNames, final String evaluationName, final int temperatureCondition, final String dbVersion){

        this.isRunning = true; // Hintergrund Service wird gestartet und laeuft.

        final List<String> trackNames = new ArrayList<String>();
        final List<JSONObject> vehicles = new ArrayList<JSONObject>();

        for(int i = 0; i < csvFileNames.length; i++)
            trackNames.add(csvFileNames[i]);

        // Neu sortieren, damit Reihenfolge der Strecken richtig ist
        Collections.sort(trackNames, new Comparator<String>() {
            @Override
            public int compare(String res1, String res2) {
                String[] res1es = res1.split("_");
                String[] res2es = res2.split("_");
                // Each name needs at least six underscore-separated fields, or this throws. Fields
                // 2, 1, 0, 3, 4, 5 are joined and compared as strings, so fields of differing
                // width do not sort numerically.
                String string1 = res1es[2] + res1es[1] + res1es[0] + res1es[3] + res1es[4] + res1es[5]; // Zahlen müssen umgedreht werden
                String string2 = res2es[2] + res2es[1] + res2es[0] + res2es[3] + res2es[4] + res2es[5];
                return string1.compareTo(string2);
            }
        });

        // On a parse error the vehicles read so far are kept and the evaluation still runs.
        try {
            JSONArray jsonArray = new JSONArray(json);
            for(int j = 0; j < jsonArray.length(); j++)
                vehicles.add(jsonArray.getJSONObject(j));

        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

        // The file and its header lines are made here on the calling (UI) thread, before the
        // worker starts, so the list never reads the file half begun.
        final EvaluationFileManager eval = new EvaluationFileManager(evaluationName);
        final EvaluationMaker evaluationMaker = new EvaluationMaker(eval, trackNames, vehicles, dbVersion, temperatureCondition);
        evaluationMaker.setProgressUpdater(this);

        Thread background = new Thread(new Runnable() {
            @Override
            public void run() {
                // The listener must be set before this call. It is invoked on the worker thread,
                // not the UI thread.
                onProgressChangedListener.onFileWasCreated(); // Callback Methode aufrufen, Datei wurde erstellt

                // Runs synchronously on the worker thread. Progress callbacks also arrive on this
                // thread.
                evaluationMaker.startEvaluationVersionCombinedConsum();
                // The file is closed only after onFinishedWork has already been reported to the
                // listener.
                eval.closeFile();

                EvaluationService.this.stopSelf();
            }
        });

        background.start();


    }



    @Override
    public void onUpdateProgress(int maxProgress, int progress, String fileName) {

        // This is called from the worker thread, so the listener has to move any UI update to the
        // main thread itself.
        this.onProgressChangedListener.onProgressChanged(maxProgress, progress, fileName); // MAX, aktueller Fortschritt und Dateiname
    }

    @Override
    public void onFinishedWork() {
        this.onProgressChangedListener.onWorkIsDone(); // Hintergrund Worker ist fertig
        this.isRunning = false; // Auswertung läuft nicht mehr
    }



}
