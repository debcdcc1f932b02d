package com.ixralin.wallpaper.hdwallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Opened by craps after a set or a save: shows the message left in "acronym".
 */
public class gerald extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gerald);

        TextView message = findViewById(R.id.message);
        message.setText(getSharedPreferences("quartet", 0).getString("acronym", ""));
    }
}
