package com.pririnor.encyclopedia.activity;

import android.app.Activity;
import android.os.Bundle;

import com.pririnor.encyclopedia.db.DBAdapter;

/**
 * Launcher activity: checks the holidays data (loading the bundled one when needed), then opens the index
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No content view is set; the validator gets this activity so it can open the index once
        // the data is checked.
        new InitialDataValidator(DBAdapter.getInstance(), this).start();
    }
}
