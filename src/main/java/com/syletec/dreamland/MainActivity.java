/*
 * Home screen. It fills the email field from shared preferences, arms the
 * AlarmManagerBroadcastReceiver alarm on each creation, and makes three buttons that save the
 * typed email and open the photo gallery (slika "1"), the video gallery (slika "0") or the
 * notification list.
 */
package com.syletec.dreamland;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

public class MainActivity extends AppCompatActivity {

    EditText et_email;
    /**
     * This field is never assigned, so it holds null. ServerTestBase.prefs() also passes null, so
     * the tests reach the same preferences.
     */
    private String MY_PREFS_NAME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SharedPreferences prefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);
        et_email = findViewById(R.id.email);
        et_email.setText(prefs.getString("email", ""));

        new AlarmManagerBroadcastReceiver().SetAlarm(this);

        // Each Intent is built once here, and the same object is started on every click.
        Open(R.id.photos, new Intent(this, GalleryActivity.class).putExtra("slika", "1"));
        Open(R.id.videos, new Intent(this, GalleryActivity.class).putExtra("slika", "0"));
        Open(R.id.notifications, new Intent(this, ListActivity.class));
    }

    // The button stores the typed email, then opens its screen.
    private void Open(int button, final Intent intent) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
                editor.putString("email", et_email.getText().toString().trim());
                // commit writes synchronously before startActivity runs, so the screen it opens
                // can already read the new email.
                editor.commit();
                startActivity(intent);
            }
        });
    }
}
