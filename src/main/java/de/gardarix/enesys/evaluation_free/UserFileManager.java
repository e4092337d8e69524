/*
 * Keeps a single user profile as a five-line text file at a fixed external-storage path: username,
 * email, electric cost, fuel cost and conventional consumption, separated by '\n'. getUser reads
 * the first two lines; getConsumptionStuff skips those and parses the last three.
 * setConsumptionStuff reads the name and email back and then rewrites the whole file through
 * createUser. The stream fields and path/full are shared instance state that each call sets before
 * using.
 */
package de.gardarix.enesys.evaluation_free;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class UserFileManager {
    static final String TAG = "UserFileManager";

    private FileOutputStream fos = null;
    private OutputStreamWriter osw = null;

    private FileInputStream fis = null;
    private InputStreamReader isr = null;
    private BufferedReader buffer = null;

    File path = null;
    File full = null;

    private Context context;
    private final String EXTERNAL_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EValuationFree/UserFree/";
    private final String USER_FILE = "user.usr";
    /**
     * Despite the name, only a line feed is written as a separator.
     */
    private final char CRLF = '\n';

    public UserFileManager(Context con)
    {
        context = con;
    }

    /**
     * Also sets path and full, which getUser and getConsumptionStuff then use to open the file.
     */
    private boolean doesAnyUserExists()
    {
        Log.d(TAG, "doesAnyUserExists");
        path = new File(EXTERNAL_FILE_PATH);
        full = new File(path, USER_FILE);
        return full.exists();
    }


    public String[] getUser()
    {
        Log.d(TAG, "getUser()");
        // Null when the file is missing or reading fails; an entry is null if the file has fewer
        // lines.
        String[] user = new String[2];
        if(doesAnyUserExists())
        {
            try
            {
                fis = new FileInputStream(full.getAbsolutePath());
                isr = new InputStreamReader(fis);
                buffer = new BufferedReader(isr);
                user[0] = buffer.readLine();
                user[1] = buffer.readLine();
                buffer.close();
            }
            catch(IOException e)
            {
                Log.e(TAG, "Fehler bein Auslesen!");
                user = null;
            }
        }
        else
        {
            user = null;
        }
        return user;
    }

    /**
     * Overwrites the whole file. If the directory is missing, it creates the directory and file
     * and calls itself with 0.25, 1.4 and 7 in place of the given costs; that second call finds
     * the path and writes the profile.
     */
    public void createUser(String username, String email, double electricCost, double fuelCost, double conventCosumption)
    {
        Log.d(TAG, "createUser()" +username+", "+email+", "+Double.toString(electricCost)+", "+ Double.toString(fuelCost)+", "+ Double.toString(conventCosumption));
        path = new File(EXTERNAL_FILE_PATH);
        full = new File(path,USER_FILE);
        try
        {
            if(path.exists())
            {   Log.d(TAG, "Pfad existiert...");
                fos = new FileOutputStream(full.getAbsolutePath());
                osw = new OutputStreamWriter(fos);
                osw.write(username);
                osw.append(CRLF);
                osw.append(email);
                osw.append(CRLF);
                osw.append(""+electricCost);
                osw.append(CRLF);
                osw.append(""+fuelCost);
                osw.append(CRLF);
                // The last value has no trailing separator.
                osw.append(""+conventCosumption);
                osw.close();
            }
            else
            {
                Log.d(TAG, "Pfad muss angelegt werden...");
                path.mkdirs();
                full.createNewFile();
                createUser(username, email, 0.25, 1.4, 7);
            }
        }
        catch(IOException e)
        {
            Log.e(TAG, "Fahler beim Anlegen der Datei...");
        }
    }

    public double[] getConsumptionStuff()
    {
        double[] stuff = new double[3];
        if(doesAnyUserExists())
        {
            try
            {
                fis = new FileInputStream(full.getAbsolutePath());
                isr = new InputStreamReader(fis);
                buffer = new BufferedReader(isr);
                buffer.readLine();
                buffer.readLine();
                // Parse errors and missing lines (parseDouble(null)) throw unchecked exceptions
                // that the IOException handler does not catch.
                stuff[0] = Double.parseDouble(buffer.readLine());
                stuff[1] = Double.parseDouble(buffer.readLine());
                stuff[2] = Double.parseDouble(buffer.readLine());
                buffer.close();
            }
            catch(IOException e)
            {
                Log.e(TAG, "Fehler bein Auslesen!");
                stuff = null;
            }
        }
        else
        {
            stuff = null;
        }
        return stuff;
    }

    public void setConsumptionStuff(double electricCost, double fuelCost, double conventConsumption)
    {
        Log.d(TAG, "setConsumptionStuff"+Double.toString(electricCost)+", "+ Double.toString(fuelCost)+", "+ Double.toString(conventConsumption));

        // Needs an existing profile: with none, getUser returns null and user[0] throws
        // NullPointerException.
        String[] user = getUser();
        createUser(user[0], user[1], electricCost, fuelCost, conventConsumption);
    }

}
