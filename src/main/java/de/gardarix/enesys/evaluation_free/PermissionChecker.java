/*
 * Checks and requests two runtime permissions one at a time: storage writes with code 1 and fine
 * location with code 2. Each check reports an existing grant to the listener, or starts the system
 * request if its flag says it was not requested yet, or else reports a refusal. The user's answer
 * to a started request goes to the activity's onRequestPermissionsResult, not to this class. The
 * flags live only in this object, so callers that recreate it must seed them through the setters
 * and read them back afterwards. The listener has to be set before any check, since both checks
 * call it without a null test.
 */
package de.gardarix.enesys.evaluation_free;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * Klasse zum Abfragen von Berechtigungen,Erlaubnissen
 */
public class PermissionChecker {

    private final String TAG = "PermissionChecker";

    private Activity activity;
    private Context context;
    /**
     * MainActivity compares results against these codes, and showTheInformationDialog matches them
     * as the literals 1 and 2.
     */
    private final int PERMISSION_REQUEST_STORAGE = 1;
    private final int PERMISSION_REQUEST_LOCATION = 2;

    /**
     * Receives the synchronous outcome of both check methods.
     */
    public PermissionChecker.OnPermissionChangeListener onPermissionChangeListener;

    /**
     * True until the first request for that permission; after that, a missing permission is
     * reported as denied instead of being asked for again.
     */
    private boolean hasNotRequestedStorageYet = true;
    private boolean hasNotRequestedLocationYet = true;
    public enum PermissionStatus {ACCESS, DENIED, BLOCKED}

    public PermissionChecker(Context context, Activity activity){
        this.context = context;
        this.activity = activity;
        Log.d(TAG,"wurde initialisiert...");
    }

    public void setOnPermissionChangeListener(AppCompatActivity appActivity){
        // Accepts only an activity that implements the listener interface and fails at once with
        // ClassCastException otherwise.
        if(!(appActivity instanceof PermissionChecker.OnPermissionChangeListener)){
            throw new ClassCastException(appActivity.toString() + "musst implement PermissionChecker.OnPermissionChangeListener");
        }
        onPermissionChangeListener = (PermissionChecker.OnPermissionChangeListener)appActivity;
    }

    public interface OnPermissionChangeListener{
        void onGettingAccess(int requestCode);
        void onGettingDenied(int requestCode);
    }

    public int getStorageRequestID(){
        Log.d(TAG, "getStorageRequestID()");
        return PERMISSION_REQUEST_STORAGE;
    }

    public int getLocationRequestID(){
        Log.d(TAG, "getLocationRequestID()");
        return PERMISSION_REQUEST_LOCATION;
    }

    public boolean getHasNotRequestStorageYet(){
        Log.d(TAG, "getHasNotRequestStorage = " + hasNotRequestedStorageYet);
        return hasNotRequestedStorageYet;
    }

    public void setHasNotRequestStorageYet(boolean b){
        Log.d(TAG, "setHasNotRequestStorage = " + hasNotRequestedStorageYet);
        hasNotRequestedStorageYet = b;
    }

    public boolean getHasNotRequestLocationYet(){
        Log.d(TAG, "getHasNotRequestLocation = " + hasNotRequestedLocationYet);
        return hasNotRequestedLocationYet;
    }

    public void setHasNotRequestedLocationYet(boolean b){
        Log.d(TAG, "setHasNotRequestLocation = " + hasNotRequestedLocationYet);
        hasNotRequestedLocationYet = b;
    }

    /**
     * Methode, die direkt das Checken durchführt, es wird immer nur eine angefragt, ergänzend wird gespeichert, ob schon angefragt wurde
     * Storage <-> 1
     * Location <-> 2
     * @return boolean ob Zugriff vorhanden ist
      */
    public boolean checkStroragePermission(){
        Log.d(TAG, "checkStoragePermissions()");
        boolean returnValue = false;
        // Returns true only for an existing grant; a started request and a refusal both return
        // false.
        if(ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            Log.d(TAG, "Erlaubnis für Speicherzugraiff erteilt");
            returnValue = true;
            // The listener runs before this method returns, so the caller's callback code executes
            // inside the check.
            onPermissionChangeListener.onGettingAccess(PERMISSION_REQUEST_STORAGE);
        }else{
            //Beim ersten Mal Erlaubnis direkt anfragen
            if(hasNotRequestedStorageYet) {
                // The flag is cleared before requesting, so a later check on the same object does
                // not ask twice.
                hasNotRequestedStorageYet = false;
                ActivityCompat.requestPermissions(activity, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
                Log.d(TAG, "requestPermission() wurde aufgerufen...");

            }else{
                // Standard mäßig wird false zurückgeliefert
                //zusätzlich Fehlermeldung im Hauptscreen
                Log.d(TAG, "requestPermission() wurde nicht aufgerufen...");
                onPermissionChangeListener.onGettingDenied(PERMISSION_REQUEST_STORAGE);
            }
        }
        return returnValue;
    }

    public boolean checkLocationPermission(){
        Log.d(TAG, "checkLocationPermission()");
        boolean returnValue = false;
        if(ContextCompat.checkSelfPermission(context, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            Log.d(TAG, "Erlaubnis für Locationzugriff erteilt");
            returnValue = true;
            onPermissionChangeListener.onGettingAccess(PERMISSION_REQUEST_LOCATION);
        }else{
            // Same rule as for storage: once the flag is false, a missing permission is only
            // reported and never requested again.
            if(hasNotRequestedLocationYet) {
                hasNotRequestedLocationYet = false;
                ActivityCompat.requestPermissions(activity, new String[]{ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_LOCATION);
                Log.d(TAG, "requestPermission() wurde aufgerufen...");

            }else{
                Log.d(TAG, "requestPermission() wurde nicht aufgerufen...");
                onPermissionChangeListener.onGettingDenied(PERMISSION_REQUEST_LOCATION);
            }
        }
        return returnValue;
    }
}
