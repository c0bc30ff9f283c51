/*
 * Asks for the panel subdomain, saves it in the default shared preferences and opens MainActivity.
 * If a subdomain is already stored, MainActivity starts straight away from onCreate. A text
 * watcher enables the accept button after each edit only when the field holds non-blank text. The
 * button handler writes the trimmed value under the same key that MainActivity reads.
 */
package net.dralerix.panellfitxar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class SettingsActivity extends AppCompatActivity {

    EditText tbSubdomini;
    Button btnAcceptar;
    SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        tbSubdomini = findViewById(R.id.tbSubdomini);
        btnAcceptar = findViewById(R.id.btnAcceptar);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // This activity is not finished, so pressing back from MainActivity returns to this form.
        if (preferences.getString("subdomini", null) != null) startActivity(new Intent(getBaseContext(), MainActivity.class));

        tbSubdomini.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty or blank field disables the button.
                if (s.toString().trim().equals("")){
                    btnAcceptar.setEnabled(false);
                }else {
                    btnAcceptar.setEnabled(true);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void btnAcceptar_onClick(View view) {
        SharedPreferences.Editor editor = preferences.edit();
        // The subdomain is stored trimmed, as MainActivity puts it directly into the host name.
        editor.putString("subdomini", tbSubdomini.getText().toString().trim());
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // MainActivity reads the new value when it starts.
        editor.apply();
        startActivity(new Intent(getBaseContext(), MainActivity.class));
    }
}
