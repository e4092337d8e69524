/*
 * Asks for a user name and an optional e-mail and returns them to the caller as a two-element
 * String array under the key "user", name first. Back presses are counted: the first three only
 * show escalating warnings, and the fourth returns RESULT_CANCELED and closes the screen. The
 * warning text and the counter are kept in the saved state, so a rotation does not reset them.
 */
package de.gardarix.enesys.evaluation_free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class MakeUserActivity extends AppCompatActivity implements View.OnClickListener {

    TextView textView;
    TextView attView;
    EditText editName;
    EditText editEmail;
    Button okButton;
    /**
     * Number of back presses so far; at 3, onBackPressed cancels.
     */
    public int backpress = 0;

    private final String INTENT_KEY_USER = "user";
    static final String TAG = "MakeUserActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_user);
        textView = (TextView)findViewById(R.id.make_user_text);
        attView = (TextView)findViewById(R.id.attention_text);
        editName = (EditText)findViewById(R.id.edit_name);
        editEmail = (EditText)findViewById(R.id.edit_email);
        okButton = (Button)findViewById(R.id.apply_user_button);
        okButton.setOnClickListener(this);

        getSupportActionBar().setTitle(R.string.make_user_activity_title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.actionbar_logo_account);

        if (savedInstanceState != null){
            attView.setText(savedInstanceState.getString("attentionText"));
            backpress = savedInstanceState.getInt("backpress");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("attentionText", attView.getText().toString());
        outState.putInt("backpress", backpress);
    }

    @Override
    public void onClick(View view) {
        // An empty name only shows the second warning; the e-mail check runs only once a name is
        // present.
        if (!editName.getText().toString().equals("")) {
            Log.d(TAG, "EditText Email: " + editEmail.getText());
            if (editEmail.getText().toString().equals("")) {
                Log.d(TAG, "EditText = leer -> wird gefüllt...");
                // The placeholder contains both '@' and '.', so an empty e-mail always passes the
                // check below.
                editEmail.setText("dummy@dummy.com");
            }
                if (editEmail.getText().toString().contains("@") && editEmail.getText().toString().contains(".")) {
                    returnResult(new String[]{editName.getText().toString(), editEmail.getText().toString()});
                } else {
                    attView.setText(R.string.make_user_activity_attention1);
                    attView.append(" " + getResources().getString(R.string.user_activity_email_optional_hint));
                }

        }else{
            attView.setText(R.string.make_user_activity_attention2);
        }
    }

    public void returnResult(String[] user){
        Intent returnIntent = new Intent();
        returnIntent.putExtra(INTENT_KEY_USER, user);
        // MainActivity reads indices 0 and 1 of this array and stores them as a new user.
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back alone cannot leave before the fourth press.
        // Counts 0, 1 and 2 show warnings, and 3 cancels.
        switch(backpress){
            case 0:
                attView.setText(R.string.make_user_activity_attention3);
                break;
            case 1:
                attView.setText(R.string.make_user_activity_attention4);
                break;
            case 2:
                attView.setText(R.string.make_user_activity_attention5);
                break;
            case 3:
                setResult(RESULT_CANCELED);
                finish();
        }
        backpress++;
    }
}
