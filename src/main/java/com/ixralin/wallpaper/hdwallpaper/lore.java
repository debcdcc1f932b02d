package com.ixralin.wallpaper.hdwallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

/**
 * Started by AdManager before an ad: shows the "flashes" text and, after "harman" milliseconds,
 * returns RESULT_OK so the ad shows. Leaving with Back returns RESULT_CANCELED.
 */
public class lore extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lore);

        TextView message = findViewById(R.id.message);
        message.setText(getIntent().getStringExtra("flashes"));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }, getIntent().getLongExtra("harman", 0));
    }
}
