/*
 * Runs the start screen. Each resume builds a fresh PermissionChecker and file manager and checks
 * storage access. Once storage is granted, it loads the stored user or launches MakeUserActivity
 * to create one, then asks for location access. The navigation buttons open the track, list and
 * evaluation screens only after storage access was granted. The checker reports back synchronously
 * through onGettingAccess and onGettingDenied, while the system permission dialogs answer in
 * onRequestPermissionsResult. There a refusal shows an explanation dialog whose dismissal finishes
 * the activity. The request flags and the finish flag survive recreation through the saved
 * instance state, because the checker itself is rebuilt each time.
 */
package de.gardarix.enesys.evaluation_free;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, PermissionChecker.OnPermissionChangeListener,
        DialogInterface.OnDismissListener{

    static final String TAG = "MainActivity";
    Button addTrackBtn;
    Button showTracksBtn;
    Button evalBtn;

    private String userName;
    private String emailAdress;

    /**
     * These start true and turn false once the matching permission has been requested. They are
     * copied into and out of each new PermissionChecker, so a permission is requested at most once
     * per saved state, even across a rotation.
     */
    private boolean storageWasntRequested = true;
    private boolean locationWasntRequested = true;
    /**
     * Set when user creation was cancelled; onResume then finishes the activity instead of
     * checking permissions again.
     */
    private boolean thisShouldBeFinished = false;
    /**
     * Gates the navigation buttons and becomes true only through a storage grant. It is not saved,
     * because every onResume recomputes it through the storage check.
     */
    private boolean canAccessFiles = false;

    /**
     * Request code matched in onActivityResult for the user creation screen.
     */
    private final int REQUEST_CODE_USER = 1;
    private final int REQUEST_CODE_TRACK = 2;
    /**
     * Extra key under which MakeUserActivity returns a two-element array holding the name, then
     * the e-mail.
     */
    private final String INTENT_KEY_USER = "user";

    private PermissionChecker permissionChecker;
    private UserFileManager userFileManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.actionbar_logo);

        addTrackBtn = (Button) findViewById(R.id.make_track_btn);
        addTrackBtn.setOnClickListener(this);
        showTracksBtn = (Button) findViewById(R.id.show_tracks_btn);
        showTracksBtn.setOnClickListener(this);
        evalBtn = (Button) findViewById(R.id.evaluation_btn);
        evalBtn.setOnClickListener(this);

        // Restores the flags written in onSaveInstanceState. Without this, a rotation would
        // request the permissions again or lose a pending finish.
        if (savedInstanceState != null){
            storageWasntRequested = savedInstanceState.getBoolean("storageWasntRequested");
            locationWasntRequested = savedInstanceState.getBoolean("locationWasntRequested");
            thisShouldBeFinished = savedInstanceState.getBoolean("thisShouldBeFinished");
        }
        // Shown on every onCreate, so also after each recreation such as a rotation.
        showUserHintDialog();
    }

    private void showUserHintDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.NO_SUPPORT_TITLE);
        builder.setMessage(R.string.NO_SUPPORT_MESSAGE);
        builder.setNegativeButton(R.string.NO_SUPPORT_NEG, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Asks the system to uninstall this app's own package.
                Uri packageUri = Uri.parse("package:de.gardarix.enesys.evaluation_free");
                Intent intent = new Intent("android.intent.action.UNINSTALL_PACKAGE", packageUri);
                startActivity(intent);
            }
        });
        builder.setPositiveButton(R.string.NO_SUPPORT_POS, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Opens the market details page of a package id that differs from this app's own.
                Uri appUri = Uri.parse("market://details?id="+"de.gardarix.enesys.evaluation");
                Intent intent = new Intent(Intent.ACTION_VIEW, appUri);
                startActivity(intent);
            }
        });
        // A null listener still closes the dialog, so the neutral button simply dismisses it. With
        // setCancelable(false), only the three buttons can close it.
        builder.setNeutralButton(R.string.NO_SUPPORT_NEU, null);
        builder.setCancelable(false);
        builder.create().show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("storageWasntRequested", storageWasntRequested);
        outState.putBoolean("locationWasntRequested", locationWasntRequested);
        outState.putBoolean("thisShouldBeFinished", thisShouldBeFinished);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Methode um Optionen Menue neben ActionBar zu verwalten

        boolean isClicked;
        // Returns true for the two handled items; any other id falls back to the superclass
        // result.
        switch (item.getItemId()){
            case R.id.menu_item_credits:
                Intent intent = new Intent(this, CreditsActivity.class);
                startActivity(intent);
                isClicked = true;
                break;
            case R.id.menu_item_help:
                Uri uri = Uri.parse("http://help.example/evaluation/android_help.html");
                intent= new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                isClicked = true;
                break;
            default:
                isClicked = super.onOptionsItemSelected(item);
        }
        return isClicked;
    }

    @Override
    public void onClick(View view) {
        // canAccessFiles stays false until storage access is granted, so before that every button
        // tap only writes a log entry.
        if (canAccessFiles) {
            Intent intent;
            switch(view.getId()) {
                case R.id.make_track_btn:
                    intent = new Intent(this, MakeTrackActivity.class);
                    startActivity(intent);
                    break;
                case R.id.show_tracks_btn:
                    intent = new Intent(this, ListTracksActivity.class);
                    startActivity(intent);
                    break;
                case R.id.evaluation_btn:
                    intent = new Intent(this, EvaluationActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }else{
            Log.d(TAG, "No Permission()");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // The flag may come from the current instance or, through the saved state, from a previous
        // one. Finishing here avoids another permission check or user prompt.
        if (thisShouldBeFinished) {
            finish();
        } else {
            // Both helpers are rebuilt on every resume. The new checker starts with its own
            // defaults, so the request flags are handed in before the check and read back after
            // it.
            userFileManager = new UserFileManager(this);
            permissionChecker = new PermissionChecker(this, this);
            permissionChecker.setOnPermissionChangeListener(this);
            permissionChecker.setHasNotRequestStorageYet(storageWasntRequested);
            permissionChecker.setHasNotRequestedLocationYet(locationWasntRequested);
            // This call may invoke onGettingAccess or onGettingDenied before it returns, so
            // loadUserData and the location check can run inside it.
            permissionChecker.checkStroragePermission();
            // damit der boolean auch wenn der dialog angezeigt wurde auf false steht und nicht wieder true
            // ansonsten wird der Dialog immer wieder erstellt sehald der Speicher zugriff versagt wurde
            storageWasntRequested = permissionChecker.getHasNotRequestStorageYet();
            // The location flag is read back too, because onGettingAccess may already have
            // requested location during the storage check.
            locationWasntRequested = permissionChecker.getHasNotRequestLocationYet();
        }
    }

    public void loadUserData(){
        Log.d(TAG, "loadUserData()");
        // A non-null result is used as an array with the name at index 0 and the e-mail at index
        // 1.
        if(userFileManager.getUser() != null) {
            userName = userFileManager.getUser()[0];
            emailAdress = userFileManager.getUser()[1];
        }else{
            Log.d(TAG, "Keine Benutzerdatei! -> MakeUserActivity wird gestartet...");
            Intent intent = new Intent(this, MakeUserActivity.class);
            // The answer arrives in onActivityResult under REQUEST_CODE_USER.
            startActivityForResult(intent, REQUEST_CODE_USER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        Log.d(TAG, "onActivityResult()");
        if (requestCode == REQUEST_CODE_USER){
            if (resultCode == RESULT_OK) {
                String name = returnIntent.getStringArrayExtra(INTENT_KEY_USER)[0];
                String email = returnIntent.getStringArrayExtra(INTENT_KEY_USER)[1];
                // Writes the new user with the entered name and e-mail and three numeric values of
                // 0.0. On the next resume, the storage check runs loadUserData again.
                userFileManager.createUser(name, email, 0.0, 0.0, 0.0);
            }
            if (resultCode == RESULT_CANCELED) {
                // Cancelling user creation closes this screen. The flag is also saved, so a
                // recreated instance finishes in onResume.
                thisShouldBeFinished = true;
                finish();
            }
        }
    }

    @Override
    public void onGettingAccess(int requestCode) {
        Log.d(TAG, "onGettingAcces");
        // On a storage grant, this loads or creates the user, unlocks the buttons and, if location
        // was never requested, checks it. The result of that check comes back through this
        // listener or through onRequestPermissionsResult.
        if (requestCode == permissionChecker.getStorageRequestID()) {
            loadUserData();
            canAccessFiles = true;
            if (locationWasntRequested) {
                permissionChecker.checkLocationPermission();
                locationWasntRequested = permissionChecker.getHasNotRequestLocationYet();
            }
        }
        if(requestCode == permissionChecker.getLocationRequestID()){
        }
    }

    @Override
    public void onGettingDenied(int requestCode) {
        Log.d(TAG,"onGettingDenied");
        // Raised by the checker when a permission is missing and was already requested under the
        // current flags, for example on the resume that follows a refused system dialog.
        if(requestCode == permissionChecker.getStorageRequestID()){
            Toast toast = Toast.makeText(this,R.string.no_permission_storage, Toast.LENGTH_SHORT);
            toast.show();
        }
        if(requestCode == permissionChecker.getLocationRequestID()){
            Toast toast = Toast.makeText(this,R.string.no_permission_location, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * 3 Möglichkeiten werden behandelt:
     * 1. bei Annahme der Erlaubnis: es wird nur geloggt
     * 2. bei Verweigerung der Erlaubnis und der Haken bei 'don't show again' war nicht gesetzt (DENIED): es wird angezeigt wieso
     * die Erlaubnis gebraucht wird, beim Schließen des Dialogs wird die Activity beendet
     * 3. bei Verweigerung der Erlaubnis der Haken bei 'don't show again' wurde gesetzt (BLOCKED): es wird dem Nutzer erklärt wie er die
     * Einstellungen ändern muss, beim Schließen des Dialogs wird die Activity beendet
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult()");
        // Empty arrays come from an interrupted request, which is neither granted nor denied.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Erlaubnis (Speicher) wurde vom Nutzer durch den Dialog erteilt");
        }else if(permissions.length > 0) {
            Log.d(TAG, "Erlaubnis verweigert");
            //shouldShowRequest.. wird zu true,  wenn der nutzer vor einiger zeit die erlaubnis verweigeret hatte
            // wenn die erlaubnis gar noch nicht angefragt wurde ist es daher auch false
            if(!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])){
                //bei Zugriff verweigern und dem ankreuzen von nie wieder nachfragen
                Log.d(TAG, "Erlaubnis vom Nutzer nicht erteilt, Haken 'don't show again' wurde gesetzt");
                showTheInformationDialog(requestCode, PermissionChecker.PermissionStatus.BLOCKED);
            }else{
                Log.d(TAG, "Erlaubnis vom Nutzer nicht erteilt, Haken wurde nicht gesetzt");
                showTheInformationDialog(requestCode, PermissionChecker.PermissionStatus.DENIED);
            }
        }
    }

    /**
     * requestCode 1 means storage and 2 means location, matching the IDs in PermissionChecker; any
     * other code leaves the dialog with only a title.
     */
    public void showTheInformationDialog(int requestCode, PermissionChecker.PermissionStatus permissionStatus){
        Log.d(TAG, "showTheInformationDialog()");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // ACCESS does more than set text: for storage it loads the user data, and for location it
        // sets canAccessFiles.
        switch(permissionStatus){
            case ACCESS:
                builder.setTitle(R.string.acces_title);
                switch(requestCode){
                    case 1:
                        builder.setMessage(R.string.acces_storage_message);
                        loadUserData();
                        break;
                    case 2:
                        builder.setMessage(R.string.acces_location_message);
                        canAccessFiles = true;
                        break;
                }
                break;
            case DENIED:
                builder.setTitle(R.string.denied_title);
                switch(requestCode){
                    case 1:
                        builder.setMessage(R.string.denied_storage_message);
                        // Both refusal kinds register the activity as dismiss listener, so closing
                        // the explanation finishes the activity.
                        builder.setOnDismissListener(this);
                        break;
                    case 2:
                        builder.setMessage(R.string.denied_location_message);
                        builder.setOnDismissListener(this);
                        break;
                }
                break;
            case BLOCKED:
                builder.setTitle(R.string.blocked_title);
                switch(requestCode){
                    case 1:
                        builder.setMessage(R.string.blocked_storage_message);
                        builder.setOnDismissListener(this);
                        break;
                    case 2:
                        builder.setMessage(R.string.blocked_location_message);
                        builder.setOnDismissListener(this);
                        break;
                }
                break;
        }
        builder.create().show();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Log.d(TAG, "onDismiss()");
        // Only the refusal dialogs register this listener, so dismissing the start hint dialog
        // does not end the activity.
        finish();
    }
}
