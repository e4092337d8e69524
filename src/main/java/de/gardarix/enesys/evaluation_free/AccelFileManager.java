/*
 * Writes rows of numbers to a semicolon-separated text file in a fixed folder on external storage.
 * The caller must call createFile first. It names the file from the current time, writes the
 * activity name and a header row, and sets the open flag. writeToFile then appends one row per
 * call, and closeFile ends the session and can delete the file. The writer, the file name and the
 * opened flag are state shared by all instance methods. Write and close errors are logged rather
 * than thrown.
 */
package de.gardarix.enesys.evaluation_free;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AccelFileManager {

    private static final String TAG = "AccelFileManager";
    /**
     * Computed once when the class loads; createFile and the static deleteFile both resolve file
     * names against this folder.
     */
    private static final String EXTERNAL_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EValuationFree/AccelFree/";
    private final char DELIMITER = ';';
    private final char CRLF = '\n';
    private String[] columnNames;
    private String fileName;
    private String aktivitaet;
    private Context context;
    private FileOutputStream fos = null;
    private OutputStreamWriter osw = null;
    private boolean opened = false;
    private SimpleDateFormat dateFormat;

    /**
     * Only stores its arguments, and no file is touched until createFile. trName becomes the first
     * line of the file and columnNames the header row.
     */
    public AccelFileManager(String trName, Context context, String... columnNames) {
        this.context = context;
        this.columnNames = columnNames;
        this.aktivitaet = trName;

    }

    /**
     * Each value is followed by the delimiter, so the values 1.0 and 2.5 give the row 1.0;2.5; and
     * a newline. Calls made before createFile or after closeFile are ignored, and a failed append
     * closes the file but keeps it.
     */
    public void writeToFile(double... values) {
        if (opened && osw != null) {
            try {
                for (int i = 0; i < values.length; i++) {
                    osw.append(Double.toString(values[i]));
                    osw.append(DELIMITER);
                }
                osw.append(CRLF);
            } catch (IOException e) {
                Log.e(TAG, "Problem beim Anhängen von Daten");
                closeFile(false);
            }
        }
    }

    /**
     * Does nothing unless a file is open. The stored name already ends in _accel.csv, so
     * deleteFile uses it unchanged.
     */
    public void closeFile(boolean shouldBeDeletet) {
        if (opened && osw != null) {
            try {
                osw.close();
                opened = false;
                Log.d(TAG, "Datei " + fileName + "geschlossen");
                if (shouldBeDeletet) {
                    Log.d(TAG, "shouldBeDeletet == true -> File wird gelöscht");
                    deleteFile(fileName);
                }
            } catch (IOException e) {
                Log.e(TAG, "Problem beim Datei-Schließen");
            }
        }
    }

    public void createFile() {
        try {
            File externalFile = new File(EXTERNAL_FILE_PATH);

            //Es muss ein eindeutiger Name, also mit Date und Uhrzeit sein
            dateFormat = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss");
            // Names are unique only down to the second: a second file created within the same
            // second gets the same name, and FileOutputStream replaces its contents.
            fileName = dateFormat.format(new Date())+ "_accel.csv";
            File file = new File(externalFile, fileName);

            if (externalFile.exists()) {
                Log.d(TAG, "Pfad existiert...");

                fos = new FileOutputStream(file.getAbsolutePath());
                osw = new OutputStreamWriter(fos);

                opened = true;
                Log.d(TAG, "Datei " + fileName + " ," + aktivitaet + " angelegt!");

                //Schreiben des Streckennamens
                osw.append(aktivitaet);
                osw.append(CRLF);

                //Schreiben der Spaltennamen
                for (int i = 0; i < columnNames.length; i++) {
                    osw.append(columnNames[i]);
                    osw.append(DELIMITER);
                }

                osw.append(CRLF);
            } else {
                Log.d(TAG, "Pfad muss angelegt werden!");
                // Creates the missing folders and an empty file, then calls createFile again,
                // which now takes the branch above and builds its own time-based name.
                externalFile.mkdirs();
                file.createNewFile();
                createFile();
            }
        } catch (IOException e) {
            Log.e(TAG, "Problem beim Datei-Anlegen!");
            closeFile(false);
            opened = false;
        }
    }

    /**
     * @return true wenn die Datei offen ist
     */
    public boolean isFileOpen() {
        return opened;
    }

    /**
     * @param fileName Dateiname mit .csv Endung
     * @return true wenn die Datei gelöscht wurde
     */
    public static boolean deleteFile(String fileName) {
        // Accepts either the full accel name or a base .csv name, so track.csv becomes
        // track_accel.csv; replace changes every .csv in the name. Returns false when the file is
        // missing or File.delete fails.
        boolean returnVal = false;
        File externalFile = new File(EXTERNAL_FILE_PATH);
        if (!fileName.endsWith("_accel.csv")) {
            Log.d(TAG, "File endet nicht mit accel");
            fileName = fileName.replace(".csv", "_accel.csv");
        }

        File file = new File(externalFile, fileName);
        if (file.exists()) {
            returnVal = file.delete();
        } else {
            Log.d(TAG, fileName + "File exitiert nicht!");
        }

        return returnVal;    // wenn die Datei gelöscht wurde TRUE sonst FALSE
    }

}
