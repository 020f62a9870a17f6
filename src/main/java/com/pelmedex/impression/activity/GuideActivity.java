/*
 * Shows the guide layout and wires its start button, whose handler reads the launching intent's
 * isFromSplash extra to decide whether to open MainActivity before it finishes.
 */
package com.pelmedex.impression.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelmedex.impression.R;

/**
 * The first-run guide. Opened from the splash it goes on to the main screen; otherwise it only
 * closes.
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // A missing extra defaults to false. The value is read once here and captured by the click
        // handler, so it has to be final.
        final boolean isFromSplash = getIntent().getBooleanExtra("isFromSplash", false);
        findViewById(R.id.bt_guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromSplash) {
                    startActivity(new Intent(GuideActivity.this, MainActivity.class));
                }
                // finish runs on both paths, so the guide leaves the back stack even when
                // MainActivity is started.
                finish();
            }
        });
    }
}
