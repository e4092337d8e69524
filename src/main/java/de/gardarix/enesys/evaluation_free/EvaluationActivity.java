/*
 * Lists the saved evaluations and starts new ones through a bound background service. On creation
 * a background task fetches the vehicle database and its version; only once both arrive are the
 * list header and click listeners installed. Tapping the header opens a track picker, and its
 * result is handed with the database JSON to the service, whose progress callbacks update the list
 * adapter and lock item clicks until the work ends. A picker result that arrives before both the
 * service binding and the database are ready is parked in waitingResult and replayed by whichever
 * of them arrives last. A long click opens an action mode whose only action deletes the chosen
 * evaluation.
 */
package de.gardarix.enesys.evaluation_free;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class EvaluationActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, ServiceConnection, EvaluationService.OnProgressChangedListener, AdapterView.OnItemLongClickListener, ActionMode.Callback {
    //region fields
    private final String TAG = "EvaluationActivity";
    /**
     * Holds the names from the file manager; updateList replaces it on every refresh rather than
     * editing it.
     */
    List<String> evaluations = new ArrayList<>();
    //ui
    ListView listEvaluations;
    ProgressBar progressBar;
    TextView progressText;
    View listHeader;
    TextView dbVersionInfo;
    EvaluationAdapter evaluationAdapter;
    //Service
    private EvaluationService evaluationService = null;
    Intent serviceIntent;
    EvaluationService.EvaluationServiceBinder esBinder;
    boolean isBound;
    //Activity for List Braked Tracks
    private final int REQUEST_CODE_TRACK = 2;
    String[] trackFileNames;
    int tempCondition;
    Intent waitingResult;//a choice that came back before the service was bound or the database loaded
    //db Data
    JSONArray cars;
    String dbVersion;
    //long click
    ActionMode actionMode;
    String selected;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        //actionbar
        getSupportActionBar().setTitle(R.string.evaluation_activity_title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.actionbar_logo_evaluate);

        listEvaluations = (ListView) findViewById(R.id.list_evaluations);

        // The list gets no header and no listeners until dataBaseWasLoaded runs, so nothing can be
        // opened before cars is set, which onItemClick needs.
        LoadDataBase loadDataBase = new LoadDataBase();
        loadDataBase.execute();
    }

    /**
     * Builds a fresh adapter over the current files each time, which is how deletions and newly
     * created files become visible.
     */
    public void updateList() {
        evaluations = EvaluationFileManager.getAllEvaluations();
        evaluationAdapter = new EvaluationAdapter(this, evaluations);
        listEvaluations.setAdapter(evaluationAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starting the service as well as binding keeps it alive after onDestroy unbinds while
        // work is running; onWorkIsDone and onDestroy stop it.
        serviceIntent = new Intent(this, EvaluationService.class);
        startService(serviceIntent);
        if (!isBound)
            bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Runs on the UI thread from onPostExecute, only when both the database and its version were
     * fetched.
     */
    public void dataBaseWasLoaded(JSONArray cars, String dbVersion) {
        setTitle(R.string.evaluation_activity_title);
        this.cars = cars;
        this.dbVersion = dbVersion;
        listHeader = getLayoutInflater().inflate(R.layout.header_new_evaluation, null);
        dbVersionInfo = (TextView) listHeader.findViewById(R.id.header_info_version);
        dbVersionInfo.setText(getResources().getString(R.string.db_version_default) + " " + dbVersion);
        // The header is added before updateList sets the adapter, the order older ListView
        // versions require.
        listEvaluations.addHeaderView(listHeader);
        updateList();
        listEvaluations.setOnItemClickListener(this);
        listEvaluations.setOnItemLongClickListener(this);
        // A track choice that waited only for the database is processed now, since the service may
        // already be bound.
        if (waitingResult != null)
            onActivityResult(REQUEST_CODE_TRACK, RESULT_OK, waitingResult);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The header is told apart by view identity; it is also why list positions are offset by
        // one.
        if (view.equals(listHeader)) {//on header is clicked goto tack list
            Intent intent = new Intent(this, ListTracksActivity.class);
            //begins an activity to retrieve choices, than selected tracks can be used to perform an evaluation on
            startActivityForResult(intent, REQUEST_CODE_TRACK);

        } else if (actionMode != null) {//in this case ListView should be in Choice Mode
            // While a selection is active, a tap only cancels it instead of opening an evaluation.
            actionMode.finish();
            actionMode = null;
            listEvaluations.clearChoices();
        } else {
            //try two open an existing evaluation
            String selected = (String) adapterView.getItemAtPosition(position);
            Log.d(TAG, selected + " was selected");
            Intent intent = new Intent(this, ListVehiclesActivity.class);
            intent.putExtra("selected", selected);
            // The database travels as its JSON text, since the extra takes a string.
            intent.putExtra("cars", cars.toString());
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
        boolean handled = false;
        // Only one action mode at a time, and the header can never be chosen; the name is kept in
        // selected for the delete action.
        if (actionMode == null && !view.equals(listHeader)) {
            selected = (String) adapterView.getItemAtPosition(position);
            actionMode = startSupportActionMode(this);
            view.setSelected(true);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater mi = mode.getMenuInflater();
        mi.inflate(R.menu.menu_list_evaluations_context, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.list_evaluations__menu_item_delete: {
                EvaluationFileManager.deleteFile(selected);
                // Clearing the adapter reference makes onDestroyActionMode, triggered by
                // mode.finish(), notify the newly built adapter instead of the old one.
                evaluationAdapter = null;
                updateList();
                mode.finish();
                handled = true;
                break;
            }
        }
        return handled;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Log.d(TAG, "onDestroyActionMode");
        actionMode = null;
        listEvaluations.clearChoices();
        if (evaluationAdapter != null)
            evaluationAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_TRACK && resultCode == RESULT_OK) {
            //after a recreation the result may come before the service is bound or the database is loaded: it waits for both
            waitingResult = (evaluationService == null || cars == null) ? data : null;
            if (waitingResult != null)
                return;

            //get back and decode choices
            this.trackFileNames = data.getStringArrayExtra("checkedArray");
            tempCondition = data.getExtras().getInt("tempCondition");

            //log selected tracks
            Log.e(TAG, "Tracks: ");
            for (int i = 0; i < trackFileNames.length; i++)
                Log.e(TAG, trackFileNames[i]);

            String json = this.cars.toString();
            SimpleDateFormat format = new SimpleDateFormat("dd_MM_yy");
            // The name combines a fixed prefix with the day, month and two-digit year, separated
            // by underscores.
            String fileName = "EValuation " + format.format(new Date());
            // The service receives the database, the chosen track files, the output name, the
            // temperature condition and the database version.
            evaluationService.doBackgroundWork(json, trackFileNames, fileName, tempCondition, dbVersion);
            updateList();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "onServiceConnected()");
        // The cast works because the service hands out its own binder class to this activity.
        esBinder = (EvaluationService.EvaluationServiceBinder) service;
        evaluationService = esBinder.getService();
        evaluationService.setOnProgressChangedListener(this);
        isBound = true;
        if (waitingResult != null)
            onActivityResult(REQUEST_CODE_TRACK, RESULT_OK, waitingResult);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(TAG, "onServiceDisconnected()");
        evaluationService = null;
        isBound = false;
    }

    @Override
    public void onProgressChanged(final int maxProgress, final int progress, final String fileName) {
        Log.d(TAG, "onProgressChanged");
        if (listEvaluations != null) {
            listEvaluations.post(new Runnable() {
                @Override
                public void run() {
                    if (evaluationAdapter != null) {
                        evaluationAdapter.setProgress(fileName, progress, maxProgress);
                        int pos = evaluationAdapter.getPosition(fileName);
                        listEvaluations.smoothScrollToPosition(pos + 2);
                        // Item clicks stay disabled while an evaluation is running; onWorkIsDone
                        // puts the listeners back.
                        listEvaluations.setOnItemClickListener(null);
                        listEvaluations.setOnItemLongClickListener(null);
                    }
                }
            });
        }
        if (listHeader != null) {
            listHeader.post(new Runnable() {
                @Override
                public void run() {
                    // Reset to false in onWorkIsDone.
                    listHeader.setClickable(true);
                }
            });
        }
    }

    @Override
    public void onFileWasCreated() {
        // Refreshes the list so the file just created by the service appears while it is still
        // being filled.
        listEvaluations.post(new Runnable() {
            @Override
            public void run() {
                updateList();
            }
        });
    }

    @Override
    public void onWorkIsDone() {
        Log.d(TAG, "onWorkIsDone()");
        listHeader.post(new Runnable() {
            @Override
            public void run() {
                listHeader.setClickable(false);
                listEvaluations.setOnItemClickListener(EvaluationActivity.this);
                listEvaluations.setOnItemLongClickListener(EvaluationActivity.this);
            }
        });

        listEvaluations.post(new Runnable() {
            @Override
            public void run() {
                if (evaluationAdapter != null) {
                    evaluationAdapter.setNoProgress();
                }
            }
        });
        // Ends the started service once its work is finished, since unbinding alone would not stop
        // it.
        stopService(serviceIntent);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // A running service is only unbound so its work can continue; an idle one is also stopped.
        if (evaluationService != null && evaluationService.getRunningStatus()) {
            unbindService(this);
        } else if (evaluationService != null && !evaluationService.getRunningStatus()) {
            unbindService(this);
            stopService(serviceIntent);
        }
    }

    //region helper methods

    /*
    Loads the vehicle database (JSON) and its version from the server
    when the activity is created.
     */
    private class LoadDataBase extends AsyncTask<Void, String, JSONArray> {
        /**
         * Set by doInBackground and read in onPostExecute; it stays null when there is no network.
         */
        String dbVersion = null;

        @Override
        protected JSONArray doInBackground(Void... param) {

            JSONArray cars = null;
            // load data from web, if available
            ConnectivityManager connMgr = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // Without an active connection both results stay null, which makes onPostExecute show
            // the connection toast.
            if (networkInfo != null && networkInfo.isConnected()) {
                String dbContent = getUrlContent("http://evaluation-db.example/sites/evaluation/app/evaluation_android/free/v01_1_free_EV_dbconnect.php");
                dbVersion = getUrlContent("http://evaluation-db.example/sites/evaluation/app/evaluation_android/version.php");
                try {
                    // If the content is not a valid JSON array, cars stays null and the load
                    // counts as failed.
                    cars = new JSONArray(dbContent);
                } catch (JSONException e) {
                    Log.e("Fehler", e.toString());
                }
            } else {
                Log.e("Fehler", "Keine Verbindung zu Server m\u00f6glich! Keine Internetverbindung");
            }
            return cars;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            setTitle(values[0]);
        }

        @Override
        protected void onPostExecute(JSONArray jsonArray) {
            super.onPostExecute(jsonArray);
            // Both values are required; a missing one shows an error toast, and the list then
            // never gets its header or click listeners.
            if (jsonArray != null && dbVersion != null)
                dataBaseWasLoaded(jsonArray, dbVersion);
            else
                Toast.makeText(EvaluationActivity.this, R.string.toast_error_connection, Toast.LENGTH_LONG).show();
        }

        /**
         * Fetches the body of a GET request as one string; on failure it returns the
         * connection-error resource text instead of null.
         */
        private String getUrlContent(String url) {
            InputStream is;
            try {
                URL w = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) w.openConnection();
                // Reads give up after 10 seconds without data; connecting gives up after 15
                // seconds.
                conn.setReadTimeout(10000); //milliseconds
                conn.setConnectTimeout(15000); // milliseconds
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                is = conn.getInputStream();
            } catch (IOException e) {
                Log.e("Fehler der Verbindung", e.toString());
                return getResources().getString(R.string.toast_error_connection);
            }
            try {
                // Decodes the body as ISO-8859-1 and joins the lines without separators, so line
                // breaks are dropped.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                is.close();
                Log.d("Und.....:", sb.toString());
                return sb.toString();
            } catch (IOException e) {
                Log.e("Fehler beim auslesen", e.toString());
            }

            // Reached only when reading the stream fails after the connection succeeded.
            return getResources().getString(R.string.toast_error_connection);
        }
    }
    //endregion
}
