/*
 * Shared base for settings screens. A subclass names its preference XML resource, and onCreate
 * loads it and fills in the summaries for temperature scale, language and app version, so that
 * resource must contain those three preferences. Changes to the language or temperature scale keys
 * are relayed as an app broadcast carrying the key, which BaseActivity uses to reapply the
 * language and recreate itself.
 */
package com.prirolix.irmobile.common;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.prirolix.irmobile.R;

public abstract class CommonSettingsFragment extends PreferenceFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Returns the XML preference resource id loaded by addPreferencesFromResource.
     */
    abstract public int getFragmentId();

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        addPreferencesFromResource( getFragmentId() );
        Activity activity = getActivity();
        MyApplication app = (MyApplication) activity.getApplication();
        PreferencesProvider preferencesProvider = app.preferencesProvider;
        // Temperature scale
        ListPreference tempScalePref = (ListPreference) findPreference( PreferencesProvider.Key.TEMPERATURE_SCALE.toString() );
        // PreferencesProvider stores "0" for Celsius and "1" for Fahrenheit; any nonzero number
        // shows the Fahrenheit summary.
        int scaleValue = Integer.valueOf( tempScalePref.getValue() );
        tempScalePref.setSummary( scaleValue == 0 ? R.string.temperature_scale_celsius : R.string.temperature_scale_fahrenheit );
        // Language
        ListPreference languagePref = (ListPreference) findPreference( "language" );
        // Names and codes are parallel arrays, so entry index 2 shows "Русский (Russian)" and
        // stores "ru".
        languagePref.setEntries( PreferencesProvider.LANGUAGE_NAMES );
        languagePref.setEntryValues( PreferencesProvider.availableLanguages );
        languagePref.setValue( preferencesProvider.getLanguage() );
        // getEntry maps the selected code back to its display name.
        languagePref.setSummary( languagePref.getEntry() );
        // Version
        PackageManager manager = activity.getPackageManager();
        // Stays empty if the package lookup fails, so the version summary is blank.
        String versionName = "";
        try {
            PackageInfo info = manager.getPackageInfo( activity.getPackageName(), 0 );
            versionName = info.versionName;
        } catch ( PackageManager.NameNotFoundException e ) {
            e.printStackTrace();
        }
        Preference app_version = findPreference( "app_version" );
        app_version.setSummary( versionName );
    }

    @Override
    public void onSharedPreferenceChanged( SharedPreferences pref, String key ) {
        switch ( key ) {
            case "language":
            case "temp_scale":
                // The broadcast carries the changed key so that receivers can tell a language
                // change from a scale change.
                Intent intent = new Intent( ACTION_SETTINGS_CHANGED );
                intent.putExtra( EXTRA_KEY, key );
                getActivity().sendBroadcast( intent );
                break;
        }
    }

    public static final String ACTION_SETTINGS_CHANGED = "com.prirolix.irmobile.SETTINGS_CHANGED";
    public static final String EXTRA_KEY = "key";
}
