package com.prirolix.irmobile.common.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts FileListFragment for picking a snapshot (intent extra "snapshots" = true); the fragment
 * returns the chosen path as the result.
 */
public class FileListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start; after a recreate the fragment manager restores the fragment
        // itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new FileListFragment()).commit();
        }
    }
}
