package com.gartalin.bletest.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.gartalin.bletest.scan.ScanActivity;

/**
 * Launcher and root of the task (launchMode singleTask). It opens the scan screen and stays below
 * it; started again with the extra "exist" = true, it finishes, which closes the app.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("exist", false)) {
            finish();
            return;
        }
        startActivity(new Intent(this, ScanActivity.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("exist", false)) {
            finish();
        }
    }
}
