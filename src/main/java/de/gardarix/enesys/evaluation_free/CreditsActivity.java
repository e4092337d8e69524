/*
 * Shows a bundled HTML page in a WebView and lets one button switch between two pages whose file
 * names come from string resources: the about page on start, the credits page after a press, then
 * back again.
 */
package de.gardarix.enesys.evaluation_free;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class CreditsActivity extends AppCompatActivity implements View.OnClickListener  {
    WebView webView;
    Button switchButton;
    private String URL_ABOUT;
    private String URL_CREDITS;
    private String HTML_ASSET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credits);
        getSupportActionBar().setTitle(R.string.credits_title);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.credits);

        webView = (WebView) findViewById(R.id.web_view_credits);

        switchButton = (Button) findViewById(R.id.switch_button);
        switchButton.setOnClickListener(this);

        URL_ABOUT = getString(R.string.about_us_url);
        URL_CREDITS = getString(R.string.credits_url);
        // Prefix for files in the app's assets folder, joined with each resource name to form the
        // URL.
        HTML_ASSET = "file:///android_asset/";
        webView.loadUrl(HTML_ASSET + URL_ABOUT);
        webView.computeScroll();
        switchButton.setText(R.string.button_more);
    }

    @Override
    public void onClick(View view) {
        Log.d("credits Activity","onClick()");
        if (view.getId() == R.id.switch_button) {
            // The current page is read back from the WebView, so any URL other than the about page
            // counts as credits and leads back to about.
            if(webView.getUrl().equals(HTML_ASSET + URL_ABOUT)){
                switchButton.setText(R.string.button_back);
                webView.loadUrl(HTML_ASSET + URL_CREDITS);
            }else{
                switchButton.setText(R.string.button_more);
                webView.loadUrl(HTML_ASSET + URL_ABOUT);
            }
        }
    }
}
