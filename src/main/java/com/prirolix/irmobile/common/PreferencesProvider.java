/*
 * Typed wrapper over the app's default SharedPreferences, held as one instance on MyApplication.
 * Each getter reads a key named by the Key enum and supplies its own default; each setter writes
 * one key through a helper with its own editor and apply(). checkApplicationSettings migrates or
 * seeds stored values once per app version change and runs in BaseActivity.onCreate before the
 * language is read. The temperature scale is stored as the string "0" or "1" because the settings
 * screen edits it through a ListPreference.
 */
package com.prirolix.irmobile.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.prirolix.irmobile.camera.ColorScale;
import com.prirolix.irmobile.pyrometer.models.Temperature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Common SharedPreferences functionality
 */
public class PreferencesProvider {
    private static final String TAG = PreferencesProvider.class.getSimpleName();

    /**
     * Index 0 is the fallback for unsupported device languages, and the order must match
     * LANGUAGE_NAMES entry for entry.
     */
    static final String[] availableLanguages = { "en", "de", "ru", "es", "fr", "zh", "ko", "ja" };
    static final String[] LANGUAGE_NAMES = { "English", "Deutsch (German)", "Русский (Russian)", "Español (Spanish)", "Français (French)", "中文 (Chinese)", "한국어 (Korean)", "日本語 (Japanese)" };

    /**
     * Each constant's toString is the stored key, and CommonSettingsFragment and BaseActivity
     * match the same strings, so renaming a key changes settings lookups and broadcasts.
     */
    public enum Key {
        LAST_APP_VERSION_CODE( "lastAppVersionCode" ),
        LANGUAGE( "language" ),
        TEMPERATURE_SCALE( "temp_scale" ),
        LAST_CAMERA_SERIAL_NUMBER( "last_camera_serial_number" ),
        OPTICS( "optics" ),
        VIDEO_FORMAT( "video_format" ),
        TEMP_RANGE( "temp_range" ),
        SHOW_VISIBLE( "show_visible" ),
        PALETTE( "palette" ),
        MEASURE_AREAS( "measure_areas" ),
        RELOAD_CALI_FILES( "reload_cali_files" ),
        LOAD_SNAPSHOT( "load_snapshot" ),
        COLOR_SCALE( "color_scale" ),
        LEFT_COLOR_TEMP( "left_color_temp" ),
        RIGHT_COLOR_TEMP( "right_color_temp" ),
        MIN_COLOR_TEMP( "min_color_temp" ),
        MAX_COLOR_TEMP( "max_color_temp" ),
        DISPLAYED_TEMPERATURE_LIST( "displayedTemperatureList" );

        private final String preferenceString;

        Key( String key ) {
            preferenceString = key;
        }

        @Override
        public String toString() {
            return preferenceString;
        }
    }

    private SharedPreferences sharedpreferences;

    public PreferencesProvider( Context context ) {
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences( context );
    }

    // ---------------------------------------- Application Settings ---------------------------------------- //

    public void checkApplicationSettings( Context context ) {
        // If the version cannot be read, nothing is migrated and the stored code stays, so the
        // check repeats on the next start.
        int versionCode;
        try {
            PackageManager manager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo info = manager.getPackageInfo( packageName, 0 );
            versionCode = info.versionCode;
        } catch ( PackageManager.NameNotFoundException e ) {
            Log.e( TAG, e.getMessage() );
            return;
        }

        int lastAppVersionCode = getLastAppVersionCode();
        // The stored code defaults to 0, so a fresh install runs both upgrade blocks below; a
        // stored 50 runs only the second one.
        if ( lastAppVersionCode == versionCode ) return;

        // Upgrade settings from version 38 or older
        if ( lastAppVersionCode <= 38 ) {
            setDefaultCommonPreferences( context );
            // Seeds the displayed list with PROCESS and HEAD, which getDisplayedTemperatureList
            // returns sorted.
            setDisplayedTemperatures( new Temperature.Type[] { Temperature.Type.PROCESS, Temperature.Type.HEAD } );
        }
        // Upgrade settings from a version that is older than version 100
        if ( lastAppVersionCode < 100 ) {
            String scaleValue = sharedpreferences.getString( Key.TEMPERATURE_SCALE.toString(), "0" );
            // A scale stored as the name "FAHRENHEIT" is rewritten as "1"; any other value is
            // rewritten as "0".
            setFahrenheitScale( scaleValue.equals( "FAHRENHEIT" ) );

            Set<String> measureAreaSet = new HashSet<>();
            // Enables all three measure areas as the set {"0","1","2"}, which getMeasureAreas
            // reads back as three true values.
            for ( int i = 0; i < 3; ++i ) {
                measureAreaSet.add( String.valueOf( i ) );
            }
            setStringSet( Key.MEASURE_AREAS, measureAreaSet );
        }

        // Recorded after the upgrade blocks, so they run again on a later start if this point is
        // not reached.
        setLastAppVersionCode( versionCode );
    }

    private int getLastAppVersionCode() { return sharedpreferences.getInt( Key.LAST_APP_VERSION_CODE.toString(), 0 ); }
    private void setLastAppVersionCode( int versionCode ) { setIntPreference( Key.LAST_APP_VERSION_CODE, versionCode ); }

    public List<Temperature.Type> getDisplayedTemperatureList() {
        List<Temperature.Type> temperatureTypes = new ArrayList<>();
        // A null set means the list was never configured, and every type is returned in
        // declaration order.
        Set<String> tmpList = sharedpreferences.getStringSet( PreferencesProvider.Key.DISPLAYED_TEMPERATURE_LIST.toString(), null );
        if ( tmpList == null ) {
            Collections.addAll( temperatureTypes, Temperature.Type.values() );
            return temperatureTypes;
        }
        for ( String item : tmpList ) {
            // valueOf throws IllegalArgumentException for a stored name that is not a Type
            // constant.
            Temperature.Type type = Temperature.Type.valueOf( item );
            temperatureTypes.add( type );
        }
        // The stored set has no order, so sorting by enum ordinal gives a stable display order.
        Collections.sort( temperatureTypes );
        // Make sure that at least one temperature is displayed!
        if ( temperatureTypes.size() == 0 ) {
            Temperature.Type[] displayedTemperatures = new Temperature.Type[] { Temperature.Type.PROCESS };
            temperatureTypes.add( displayedTemperatures[0] );
            setDisplayedTemperatures( displayedTemperatures );
        }
        return temperatureTypes;
    }

    /**
     * Stores the enum names as a string set; duplicates collapse and order is dropped until a read
     * sorts it again.
     */
    public void setDisplayedTemperatures( Temperature.Type[] displayedTemperatures ) {
        Set<String> tmpList = new HashSet<>();
        for ( Temperature.Type temperatureType : displayedTemperatures ) {
            tmpList.add( temperatureType.name() );
        }
        setStringSet( Key.DISPLAYED_TEMPERATURE_LIST, tmpList );
    }

    /**
     * Keeps only displayed types that are also supported, e.g. displayed PROCESS and HEAD with
     * only PROCESS supported stores {PROCESS}. An empty result is stored as is, and the next read
     * turns it into PROCESS.
     */
    public void removeUnsupportedTemperatures( Temperature.Type[] supportedTypes ) {
        List<Temperature.Type> typeList = new ArrayList<>();
        for ( Temperature.Type type : getDisplayedTemperatureList() ) {
            for ( Temperature.Type supported : supportedTypes ) {
                if ( type == supported ) {
                    typeList.add( type );
                    break;
                }
            }
        }
        Temperature.Type[] displayedTemperatures = typeList.toArray( new Temperature.Type[ 0 ] );
        setDisplayedTemperatures( displayedTemperatures );
    }

    // ---------------------------------------- Language ---------------------------------------- //

    public String getLanguage() { return sharedpreferences.getString( Key.LANGUAGE.toString(), null ); }
    /**
     * Unsupported codes are replaced, e.g. "fr" is stored as given while "it" becomes "en".
     */
    private void setLanguage( String lang ) {
        if ( ! Arrays.asList( availableLanguages ).contains( lang ) ) {
            Log.e( TAG, "LANGUAGE " + lang + " is not supported. Using english instead." );
            lang = availableLanguages[ 0 ];
        }
        setStringPreference( Key.LANGUAGE, lang );
    }

    // ---------------------------------------- Temperature scale ---------------------------------------- //

    public boolean isFahrenheitScale() {
        // When the key was never written, the default "0" means Celsius.
        String scaleValue = sharedpreferences.getString( Key.TEMPERATURE_SCALE.toString(), "0" );
        return scaleValue.equals( "1" );
    }
    private void setFahrenheitScale( boolean fahrenheit ) { setStringPreference( Key.TEMPERATURE_SCALE, fahrenheit ? "1" : "0" ); }

    // ---------------------------------------- Other settings ---------------------------------------- //

    private void setDefaultCommonPreferences( Context context ) {
        setFahrenheitScale( false );
        // Uses the device locale's language code, which setLanguage checks against the supported
        // list.
        String lang = context.getResources().getConfiguration().locale.getLanguage();
        setLanguage( lang );
    }

    // ---------------------------------------- Display preferences ---------------------------------------- //

    public int getLastCameraSerialNumber() { return sharedpreferences.getInt( Key.LAST_CAMERA_SERIAL_NUMBER.toString(), 0 ); }
    public void setLastCameraSerialNumber( int serialNumber ) { setIntPreference( Key.LAST_CAMERA_SERIAL_NUMBER, serialNumber ); }

    /**
     * These settings are stored as strings and parsed on read, so a non-numeric stored value
     * throws NumberFormatException.
     */
    public int getOptics() { return Integer.valueOf( sharedpreferences.getString( Key.OPTICS.toString(), "0" ) ); }
    public void setOptics( int value ) { setStringPreference( Key.OPTICS, String.valueOf( value ) ); }

    public int getVideoFormat() { return Integer.valueOf( sharedpreferences.getString( Key.VIDEO_FORMAT.toString(), "0" ) ); }
    public void setVideoFormat( int value ) { setStringPreference( Key.VIDEO_FORMAT, String.valueOf( value ) ); }

    public int getTempRange() { return Integer.valueOf( sharedpreferences.getString( Key.TEMP_RANGE.toString(), "0" ) ); }
    public void setTempRange( int value ) { setStringPreference( Key.TEMP_RANGE, String.valueOf( value ) ); }

    public boolean getShowVisible() { return sharedpreferences.getBoolean( Key.SHOW_VISIBLE.toString(), false ); }
    public void setShowVisible( boolean value ) { setBooleanPreference( Key.SHOW_VISIBLE, value ); }

    public int getPalette() { return Integer.valueOf( sharedpreferences.getString( Key.PALETTE.toString(), "5" ) ); }
    public void setPalette( int value ) { setStringPreference( Key.PALETTE, String.valueOf( value ) ); }

    public ColorScale getColorScale() {
        ColorScale scale = new ColorScale();
        // When nothing has been saved, the mode defaults to integer 1 and all four temperatures to
        // 0.
        scale.mode = ColorScale.Mode.fromInteger( sharedpreferences.getInt( Key.COLOR_SCALE.toString(), 1 ) );
        scale.minTemp = sharedpreferences.getFloat( Key.MIN_COLOR_TEMP.toString(), 0 );
        scale.maxTemp = sharedpreferences.getFloat( Key.MAX_COLOR_TEMP.toString(), 0 );
        scale.leftTemp = sharedpreferences.getFloat( Key.LEFT_COLOR_TEMP.toString(), 0 );
        scale.rightTemp = sharedpreferences.getFloat( Key.RIGHT_COLOR_TEMP.toString(), 0 );
        return scale;
    }

    /**
     * Writes five keys with five separate apply() calls, so change listeners are notified once per
     * key.
     */
    public void setColorScale( ColorScale scale ) {
        setIntPreference( Key.COLOR_SCALE, scale.mode.getValue() );
        setFloatPreference( Key.MIN_COLOR_TEMP, scale.minTemp );
        setFloatPreference( Key.MAX_COLOR_TEMP, scale.maxTemp );
        setFloatPreference( Key.LEFT_COLOR_TEMP, scale.leftTemp );
        setFloatPreference( Key.RIGHT_COLOR_TEMP, scale.rightTemp );
    }

    public boolean[] getMeasureAreas() {
        // Index i is true when the set contains the string of i, e.g. {"0","2"} gives true, false,
        // true; a missing set gives all false.
        boolean[] measureAreas = new boolean[ 3 ];
        Set<String> set = sharedpreferences.getStringSet( Key.MEASURE_AREAS.toString(), null );
        if ( set != null ) {
            for ( int i = 0; i < 3; ++i ) {
                measureAreas[ i ] = set.contains( String.valueOf( i ) );
            }
        }
        return measureAreas;
    }

    /**
     * Resets optics, video format, temperature range, the show-visible flag and the color scale;
     * palette and measure areas keep their values.
     */
    public void setDefaultCameraPreferences() {
        setOptics( 0 );
        setVideoFormat( 0 );
        setTempRange( 0 );
        setShowVisible( false );
        setColorScale( new ColorScale() );
    }

    // ---------------------------------------- Helpers ---------------------------------------- //

    private void setBooleanPreference( Key key, boolean state ) {
        // Each helper writes one key with apply(), which updates the in-memory values at once and
        // writes to disk asynchronously.
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putBoolean( key.toString(), state );
        editor.apply();
    }

    private void setIntPreference( Key key, int value) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putInt( key.toString(), value );
        editor.apply();
    }

    private void setFloatPreference( Key key, float value ) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putFloat( key.toString(), value );
        editor.apply();
    }

    private void setStringPreference( Key key, String value) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putString( key.toString(), value );
        editor.apply();
    }

    private void setStringSet( Key key, Set< String > set ) {
        SharedPreferences.Editor editor = sharedpreferences.edit();
        editor.putStringSet( key.toString(), set );
        editor.apply();
    }
}
