/*
 * Shows the panel's entry-creation page for the saved subdomain in a WebView with JavaScript and
 * geolocation turned on, and lets a button reload it. The subdomain is read from the default
 * shared preferences on every load and every geolocation prompt, so a value saved by
 * SettingsActivity takes effect on the next reload. Geolocation is granted only to the https
 * origin whose host matches the configured one.
 */
package net.dralerix.panellfitxar;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class MainActivity extends AppCompatActivity {

    WebView wb;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        wb = findViewById(R.id.webView);
        // Shows the host that the page will be loaded from.
        Toast.makeText(this, "Subdomini configurat: " + preferences.getString("subdomini", null) + ".tenant.example", Toast.LENGTH_SHORT).show();
        wb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wb.setWebViewClient(new GeoWebViewClient());
        wb.getSettings().setJavaScriptEnabled(true);
        wb.getSettings().setGeolocationEnabled(true);
        wb.setWebChromeClient(new GeoWebChromeClient());
        // The URL here, in btnReload_onClick and the host in isPanelOrigin are built the same way
        // and must stay in step.
        wb.loadUrl("https://" + preferences.getString("subdomini", null) + ".tenant.example/entries/create");
    }

    public void btnReload_onClick(View view) {
        wb.loadUrl("https://" + preferences.getString("subdomini", null) + ".tenant.example/entries/create");
    }

    private boolean isPanelOrigin(String origin) {
        if (origin == null) return false;
        Uri uri = Uri.parse(origin);
        String host = preferences.getString("subdomini", null) + ".tenant.example";
        return "https".equalsIgnoreCase(uri.getScheme()) && host.equalsIgnoreCase(uri.getHost());
    }

    public class GeoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded inside this WebView instead of leaving the app; returning true
            // tells the WebView that the load has been handled.
            view.loadUrl(url);
            return true;
        }
    }

    public class GeoWebChromeClient extends WebChromeClient {
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // Passing false for retain means the choice is not remembered, so each later request
            // prompts again.
            callback.invoke(origin, isPanelOrigin(origin), false);
        }
    }

}
