package de.gardarix.enesys.evaluation_free;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity zum Anzeigen einer Strecke.
 * - Die Stecke wird auf eine Karte gezeichnet
 * - Diagramme mit Geschwindigkeits- und Höhenverlauf werden angezeigt
 * - Weiter Daten der Stecke werde angezeigt
 * - Menü Items zum schnellen scrollen
 */
public class ShowTrackActivity extends AppCompatActivity {
    private final String TAG = "ShowTrackActivity"; // Tag für Debug Log

    String fileName; // Speichert dei Dateiname, welcher für uns bearbeitet werden muss
    WebView webView; // WebView, welche die Karte anzeigt
    WebSettings websettings; // Einstellungen für die WebView (JavaScript Einschalten)

    TextView dateView, timeView, durationView, distanceView, sizeView, minAltitudeView, maxAltitudeView, maxSpeedView; // TextViews für die Anzeige der Trackdaten
    HorizontalScrollView horizontalScrollView; // Scrollview, welche alle LinearLayouts enthält
    Diagram heightDiagram, speedDiagram; // Diagramme

    LoadData loadData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_track);

        // Finde WebView und schalte JavaScript frei, diese wird später für die anzeige der Karte gebraucht
        webView = (WebView) findViewById(R.id.show_track_web);
        websettings = webView.getSettings();
        websettings.setJavaScriptEnabled(true);

        // Finde alles nötige zum anzeigen der Daten in den Ansichten
        dateView = (TextView) findViewById(R.id.show_track_date);
        timeView = (TextView) findViewById(R.id.show_track_time);
        durationView = (TextView) findViewById(R.id.show_track_duration);
        distanceView = (TextView) findViewById(R.id.show_track_distance);
        sizeView = (TextView) findViewById(R.id.show_track_size);
        maxSpeedView = (TextView) findViewById(R.id.show_track_max_speed);
        maxAltitudeView = (TextView) findViewById(R.id.show_track_max_altitude);
        minAltitudeView = (TextView) findViewById(R.id.show_track_min_altitude);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.show_track_horizontal_scroll_view);

        // Hole die beiden Diagramme aus dem Layout
        heightDiagram = (Diagram) findViewById(R.id.show_track_height_dia);
        speedDiagram = (Diagram) findViewById(R.id.show_track_speed_dia);

        // Fange Intent ab
        Intent intent = getIntent();
        // The starting Intent must carry a String extra "selected". Without any extras getExtras()
        // returns null and onCreate throws.
        Bundle extras = intent.getExtras();
        // Zur Dateiname
        fileName = (String) extras.get("selected");

        //Einziges Laden asynchron
        loadData = new LoadData();
        loadData.execute();
    }
    /**
     * Hilfsfunktion zum Runden von double Werten.
     * Da die Methoden von Java hier immer zu Ganzzahlen Runden müsse wir uns auf diese art selbst helfen.
     * @param value zu runden double Wert
     * @param dec Faktor für die Nachkommastellen (100 für zwei Stellen)
     * @return gerundeter Wert
     */
    private double round(double value, int dec){
        // Math.round returns a long, so the cast to double keeps the division fractional. For
        // example, round(12.3456, 100) turns 1234.56 into 1235 and returns 12.35.
        return Math.round(value * dec)/(double)dec;
    }

    /**
     * Diese Methode setzt die Daten in die Diagramme
     * @param distances Liste mit Streckenabschittkten
     * @param timeDiffsSums Liste mit aufsummierten Zeiten zwischen den Punkten
     * @param altitudes Liste mit Höhen
     * @param speeds Liste mit Geschwindigkeiten
     */
    public void setDiagramData(List<Double> distances, List<Double> timeDiffsSums, List<Double> altitudes, List<Double> speeds) {
        String distamceLabel = getResources().getString(R.string.ax_label_diagramm_distamce);   // Holte Labeltext
        String speedLabel = getResources().getString(R.string.ax_label_diagramm_speed);         // Holte Labeltext
        String altitudeLabel = getResources().getString(R.string.ax_label_diagramm_altitude);   // Holte Labeltext

        // Both diagrams share the same x values; the caller passes distances in km and speeds in
        // km/h.
        heightDiagram.setData(distances, altitudes, distamceLabel, altitudeLabel, Color.GREEN);
        speedDiagram.setData(distances, speeds, distamceLabel, speedLabel, Color.RED);
    }

    /**
     * Diese Methode prüft, ob Koordinaten vorhanden sind, baut daraus den Html Inhalt der Karte
     * und lädt diesen in die WebView. Ohne Koordinaten wird die Activity beendet.
     * @param longitudes Liste mit longitudes
     * @param latitudes  Liste mit latitudes
     */
    private void createHtmlString(List<Double> longitudes, List<Double> latitudes) {
        // finish() only schedules the close, so onPostExecute still fills the text views and
        // diagrams afterwards.
        if (longitudes.isEmpty() || latitudes.isEmpty()){
            Toast.makeText(this, R.string.error_no_data_in_file, Toast.LENGTH_SHORT).show();
            finish();
        }else {
            // Setze die kleines Schrittweite zum durch Alle durchgehen bei der länge der Points
            int time_step_size;
            // Thins the map track by its size. With 5,000 points every 15th is used, giving
            // indices 0, 15, …, 4995, or 334 points. With 20,000 points every 150th is used,
            // giving 134 points. The last point is drawn only when its index is a multiple of the
            // step.
            if (longitudes.size() > 10000) {
                time_step_size = 150;
            } else if (longitudes.size() > 1000) {
                time_step_size = 15;
            }else {
                time_step_size = 3;
            }
            // Temporärer String welche mit Koordinaten gefüllt und später in den Html String gepackt wird
            String middle_string = "var points = [";

            // Jeden time_step_size-ten Eintrag in Variable schreiben
            for (int i = 0; i < longitudes.size(); i += time_step_size) {
                middle_string += "[" + longitudes.get(i) + "," + latitudes.get(i) + "]";
                // Closes the array after the last sampled index. With 7 points and step 3 the
                // indices are 0, 3 and 6; at 6 the next index, 9, is past the end, so "];" is
                // written exactly once.
                middle_string += i+time_step_size >= longitudes.size() ? "];" : ",";
            }
            // Einträge in Log aussagen
            Log.d(TAG, "Data: " + middle_string);

            // Html Inhalt mit Punkten aus Datei
            String mHtmlString = "";

            // Versuche Punkte Liste in Html Inhalt anzuhängen
            try {
                // stream_1 mit html_1 Inhalt, stream_2 mit html_2 Inhalt
                InputStream stream_1 = getAssets().open("map_part_1.txt");
                // The page is built from the first asset, then the points array, then the second
                // asset, so points is defined between the two halves.
                InputStream stream_2 = getAssets().open("map_part_2.txt");
                // Länge von html_1, html_2
                int size_1 = stream_1.available();
                int size_2 = stream_2.available();
                // Arrays zum einlesen
                byte[] buffer_1 = new byte[size_1];
                byte[] buffer_2 = new byte[size_2];
                // Einlesen der Datein nach Array
                stream_1.read(buffer_1);
                stream_2.read(buffer_2);
                // Konvertiere zur Strings
                String html_1 = new String(buffer_1);
                String html_2 = new String(buffer_2);
                // Speicher jedes Teils nacheinander in Inhalt
                mHtmlString += html_1;
                mHtmlString += middle_string;
                mHtmlString += html_2;
                // Ausgabe Inhalt im Log
                Log.d(TAG, mHtmlString);
                stream_1.close();
                stream_2.close();

            } catch (IOException e) {
                // On failure the page gets whatever was appended before the exception, possibly an
                // empty string.
                Log.e(TAG, "Fehler Karte laden");
            }
            final String html = mHtmlString;
            // Ausführen in der Webview
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadData(html, "text/html", "utf-8");
                }
            });
        }
    }

    /**
     * Diese Methode setzt die Daten in die Ansichten, besonders die TextViews
     * @param date aktuelles Datum
     * @param time aktuelle Zeit
     * @param distance aktuelle Distanz
     * @param duration aktuelle Dauer
     * @param points   aktuelle Anzhal der Punkte
     * @param speeds   aktuelle Geschwindigkeiten
     * @param altitudes aktuelle Höhen
     */
    public void setTextViews(String date, String time, double distance,double duration, int points, List<Double> speeds, List<Double> altitudes) {

        // Setze Zeit und Datum 1:1
        dateView.setText(date);
        timeView.setText(time);

        // Runde und setzte in distanceView
        distanceView.setText(Double.toString(round(distance, 100)) + " m");

        // Runde und setze in duration
        durationView.setText(Double.toString(round(duration, 100)) + " s");

        // Setze Anzahl an Punkte
        sizeView.setText(points + getResources().getString(R.string.points));

        // Wenn Geschwindigkeiten vorhanden
        if (!speeds.isEmpty()) {
            // Ermittle Max Geschwindigkeit
            double max = Collections.max(speeds);
            // Runde und Setze in View
            maxSpeedView.setText(Double.toString(round(max, 100)) + " m/s");
        }


        // With an empty list the matching max and min views keep their previous text, as does the
        // speed block above.
        if (!altitudes.isEmpty()) {
            // Ermittle Maximale Höhe
            double max = Collections.max(altitudes);
            // Runde und Setze in View
            maxAltitudeView.setText(Double.toString(round(max, 100)) + " m");
            // Ermittle Minimale Höhe
            double min = Collections.min(altitudes);
            // Runde und setze in View
            minAltitudeView.setText(Double.toString(round(min, 100)) + " m");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_show_track, menu);
        return true;
    }

    /**
     * Diese Methode legt das verhalten der MenüItems fest.
     * @param item Item welches Ausgewählt wurde
     * @return Event behandelt.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Variable zum Berechnen der benötigten scroll Position
        int scroll_to_x;

        // Übernehme die Aktion
        switch (item.getItemId()) {
            // Springe zu den Daten
            case R.id.show_track_info:
                // x = 0 -> weit links
                scroll_to_x = 0;
                horizontalScrollView.smoothScrollTo(scroll_to_x, 0);
                break;

            // Springe zu Höhen Diagram
            case R.id.show_track_altitudes:
                // Springe zum rechten Rand des Höhen Diagram
                scroll_to_x = heightDiagram.getRight();
                // getRight() is only valid after layout. Before that it returns 0, and the view
                // stays at the left.
                horizontalScrollView.smoothScrollTo(scroll_to_x, 0);
                break;

            // Springe zu Geschwindigkeits Diagram
            case R.id.show_track_speeds:
                // Springe zum rechten Rand des Scroll View
                // (derzeit ist das das (*)Geschwindigkeits Diagram)
                horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt the background thread, and a cancelled AsyncTask skips
        // onPostExecute, so no views are filled after destruction and the dialog is dismissed here.
        loadData.cancel(true);
        loadData.dialog.dismiss();
    }

    public class LoadData extends AsyncTask<Void, Void, Void>{

        /**
         * Created with the activity as context when the task object is built, so LoadData must be
         * created while the activity is alive.
         */
        private ProgressDialog dialog = new ProgressDialog(ShowTrackActivity.this);
        private List<Double> longitudes;
        private List<Double> latitudes;
        private List<Double> altitudes;
        private List<Double> speeds;
        private List<Double> speedsKMh = new ArrayList<>();
        private List<Double> timeDiffsSums;
        private List<Double> distances;
        private List<Double> distancesKM = new ArrayList<>();
        private double trackDistance;
        private double trackDutation;
        private String trackName;
        private String trackTime;
        private String trackDate;
        private int trackPoints;

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.progress_loading_data));
            // Not cancelable, so it stays up until onPostExecute or onDestroy dismisses it.
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... v) {
            // Hole Long und Lati und Alt von Datei
            longitudes = CsvFileManager.getLongitudesFromFile(fileName);
            latitudes = CsvFileManager.getLatitudesFromFile(fileName);
            altitudes = CsvFileManager.getAltitudesFromFile(fileName);
            speeds = CsvFileManager.getSpeedsFromFile(fileName);

            for(double speed: speeds){
                // Converts m/s to km/h, so 10 m/s becomes 36 km/h.
                speedsKMh.add(3.6*speed);
            }
            timeDiffsSums = CsvFileManager.getTimeDiffsSumsFromFile(fileName);
            distances = CsvFileManager.getDistanceSumsFromFile(fileName);
            for(double distance: distances){
                // Converts meters to kilometers, so 2500 m becomes 2.5 km.
                distancesKM.add(distance/1000);
            }

            trackDistance = CsvFileManager.getDistanceFromHeader(fileName);
            trackDutation = CsvFileManager.getDurationFromHeader(fileName);
            trackName = CsvFileManager.getTrackNameFromFile(fileName);
            trackTime = CsvFileManager.getTrackTimeFromFile(fileName);
            trackDate = CsvFileManager.getTrackDateFromFile(fileName);
            trackPoints = CsvFileManager.getTrackPointsFromHeader(fileName);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Start generierung HTML String aus Punkte Lite
            createHtmlString(longitudes,latitudes);
            // Setze jedes mal neuen Inhalt
            setTextViews(trackDate, trackTime, trackDistance, trackDutation, trackPoints, speeds, altitudes);
            // setTextViews above gets the raw speeds, so its max speed is in m/s; only the
            // diagrams use the converted lists.
            setTitle(trackName);
            setDiagramData(distancesKM, timeDiffsSums, altitudes, speedsKMh);

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

}
