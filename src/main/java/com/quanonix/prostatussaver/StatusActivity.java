package com.quanonix.prostatussaver;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher: its whole screen is the status grid fragment, which then asks for storage access
 * (request 2001, answered in the fragment's onRequestPermissionsResult).
 */
public class StatusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity fragment = new MainActivity();
        // commitNow attaches the fragment at once. Fragment.requestPermissions throws if the
        // fragment is not yet attached to its activity.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        // The answer comes back through the activity's onRequestPermissionsResult, which is how
        // the tests deliver it.
        fragment.requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2001);
    }
}
