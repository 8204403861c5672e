package com.prirolix.irmobile.camera.ui;

import android.os.Bundle;

import com.prirolix.irmobile.common.BaseActivity;

/**
 * Hosts the camera SettingsFragment, which reads this activity's intent extras and returns the
 * changed key and value as the result.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start; after a recreate the fragment manager restores the fragment
        // itself, and replacing again would build a second one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    /** Back leaves only the settings, so it returns at once, without the exit guard. */
    @Override
    public void onBackPressed() {
        finish();
    }
}
