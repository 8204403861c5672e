/*
 * Base for the app's activities that connects each one to the shared MyApplication state. On
 * creation it makes sure the shared PreferencesProvider exists, runs its version migration,
 * applies the saved language, registers a receiver for settings broadcasts and adds itself to the
 * application's activity count. On destruction it unregisters the receiver and reports back to
 * that count. Subclasses get helpers that swap a main view for a ProgressView and show toasts,
 * each posted to the UI thread.
 */
package com.prirolix.irmobile.common;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.prirolix.irmobile.R;

import java.util.Locale;

public abstract class BaseActivity extends Activity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    protected MyApplication app;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        app = (MyApplication) getApplication();
        Context appContext = getApplicationContext();
        // The provider lives on the application object, so every activity shares one instance;
        // only the first activity to start creates it.
        if ( app.preferencesProvider == null ) {
            app.preferencesProvider = new PreferencesProvider( appContext );
        }
        // Runs before updateApplicationLanguage so that a first install has the device language
        // stored before it is read and applied.
        app.preferencesProvider.checkApplicationSettings( this );
        IntentFilter filter = new IntentFilter( CommonSettingsFragment.ACTION_SETTINGS_CHANGED );
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity instance.
        registerReceiver( commonSettingsChangedReceiver, filter );
        updateApplicationLanguage();
        app.onActivityCreated();
    }

    private long backButtonPressedTime;

    @Override
    public void onBackPressed() {
        // Only finish the app if user has recently pressed back
        long t = System.currentTimeMillis();
        // Example: a press at 10000 ms with the stored time 0 passes 10000 > 2000, stores 10000
        // and shows the hint; a press at 11500 fails 11500 > 12000 and closes the activity.
        if (t > backButtonPressedTime + 2000) {
            backButtonPressedTime = t;
            showMessage( R.string.message_press_again_to_exit );
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver( commonSettingsChangedReceiver );
        // When the activity is destroyed without finishing, as during recreate() after a language
        // change, the application is told a replacement is coming, so the count reaching zero does
        // not tear down the USB monitor.
        if ( !isFinishing() ) {
            app.setNewActivityWillBeCreated();
        }
        app.onActivityDestroyed();
    }

    public PreferencesProvider getPreferencesProvider() {
        return app.preferencesProvider;
    }

    private final BroadcastReceiver commonSettingsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context, Intent intent ) {
            String key = intent.getStringExtra( CommonSettingsFragment.EXTRA_KEY );
            // Only the language key triggers a reload; temp_scale broadcasts fall to the default
            // branch and are ignored here.
            switch ( key ) {
                case "language":
                    updateApplicationLanguage();
                    // Rebuilding the activity makes its views load their strings again under the
                    // new locale.
                    recreate();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Applies the stored language code to both the activity's and the application context's
     * resources. It returns early when no language is stored or the current locale already has it,
     * e.g. stored "de" with a "de" configuration.
     */
    protected void updateApplicationLanguage() {
        String language = app.preferencesProvider.getLanguage();
        if ( language == null ) return;
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        if ( language.equals( configuration.locale.getLanguage() ) ) return;
        Locale locale = new Locale( language );
        configuration.setLocale( locale );
        resources.updateConfiguration( configuration, resources.getDisplayMetrics() );
        Context appContext = getApplicationContext();
        Resources appResources = appContext.getResources();
        Configuration appConfiguration = appResources.getConfiguration();
        appConfiguration.setLocale( locale );
        appResources.updateConfiguration( appConfiguration, appResources.getDisplayMetrics() );
    }

    protected void showProgressView( int messageResId, boolean showAnimation ) {
        showProgressView( getString( messageResId ), showAnimation );
    }

    protected void showProgressView( String message, boolean showAnimation ) {
        // Needs views with ids main_view and progress_view in the subclass layout; posting to the
        // UI thread lets background callers use it.
        runOnUiThread( () -> {
            findViewById( R.id.main_view ).setVisibility( View.GONE );
            ProgressView progressView = findViewById( R.id.progress_view );
            progressView.show( message, showAnimation );
        } );
    }

    /**
     * Unlike the show and hide helpers this touches the view directly, so it must be called on the
     * UI thread.
     */
    protected boolean progressViewActive() {
        ProgressView progressView = findViewById( R.id.progress_view );
        return ( progressView.getVisibility() == View.VISIBLE );
    }

    protected void hideProgressView() {
        runOnUiThread( () -> {
            ProgressView progressView = findViewById( R.id.progress_view );
            progressView.hide();
            findViewById( R.id.main_view ).setVisibility( View.VISIBLE );
        } );
    }

    protected void showMessage( int resId ) {
        runOnUiThread( () -> {
            // The Runnable may run after finish(), so the toast is skipped once the activity is
            // finishing.
            if ( isFinishing() ) return;
            String message = getString( resId );
            Log.d( TAG, "Show message: " + message );
            Toast.makeText( BaseActivity.this, message, Toast.LENGTH_SHORT ).show();
        } );
    }
}
