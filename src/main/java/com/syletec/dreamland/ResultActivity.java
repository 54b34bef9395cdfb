/*
 * Shows the title and the full text (the opis extra) that a notification tap puts into the intent.
 */
package com.syletec.dreamland;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.opis)).setText(getIntent().getStringExtra("opis"));
    }
}
