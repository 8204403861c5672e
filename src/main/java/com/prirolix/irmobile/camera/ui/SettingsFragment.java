/*
 * Builds the camera settings screen from string arrays and flags passed in the launching
 * Activity's Intent, and reports back to that Activity through its result. onCreate fills each
 * list preference with the passed names as entries and their indices as values, then sets
 * summaries. While the fragment is resumed it listens for preference changes. Any change, or a
 * click on the reload or snapshot entries, puts the preference key into a result Intent, adds the
 * new value for known keys, and finishes the Activity.
 */
package com.prirolix.irmobile.camera.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.CommonSettingsFragment;
import com.prirolix.irmobile.common.PreferencesProvider;

import java.util.ArrayList;
import java.util.Set;

public class SettingsFragment extends CommonSettingsFragment {

    /**
     * These are the result codes the calling Activity receives: 200 after a stored value changed,
     * and 201 after a click on an action-style preference.
     */
    public static final int RESULT_SETTING_CHANGED = 200;
    public static final int RESULT_SETTING_CLICKED = 201;
    /**
     * The result Intent's extras carry the preference key and, for some keys, the new value; the
     * remaining extras are read from the launching Intent.
     */
    public static final String EXTRA_KEY = "key";
    public static final String EXTRA_VALUE = "value";
    public static final String EXTRA_VIDEO_FORMATS = "videoFormats";
    public static final String EXTRA_ALL_OPTICS = "allOptics";
    public static final String EXTRA_SUPPORT_VISIBLE_CHANNEL = "supportVisibleChannel";
    public static final String EXTRA_PALETTES = "palettes";
    public static final String EXTRA_TEMP_RANGES = "tempRanges";
    public static final String EXTRA_CAMERA_INFO = "cameraInfo";

    /**
     * These arrays are kept as fields so the click listeners can re-apply the same entries each
     * time a list is clicked.
     */
    private String[] videoFormats;
    private String[] allOptics;
    private String[] palettes;
    private String[] tempRanges;

    /**
     * The reload and snapshot preferences share this listener, which returns the clicked key with
     * RESULT_SETTING_CLICKED and closes the screen. Returning false leaves the click unconsumed,
     * so the framework's default handling still runs.
     */
    Preference.OnPreferenceClickListener onPreferenceClickListener =
        preference -> {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(EXTRA_KEY, preference.getKey());
            Activity activity = getActivity();
            activity.setResult(RESULT_SETTING_CLICKED, resultIntent);
            activity.finish();
            return false;
        };

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = getActivity().getIntent();

        videoFormats = intent.getStringArrayExtra(EXTRA_VIDEO_FORMATS);
        ListPreference videoFormatPreference = (ListPreference)
            findPreference(PreferencesProvider.Key.VIDEO_FORMAT.toString());
        // Entries are set before setSummary because getEntry looks up the stored index among the
        // entry values; for example, a stored "1" shows videoFormats[1].
        setListPreferenceEntries(videoFormatPreference, videoFormats);
        // Each click re-applies the same array to the list, and returning false leaves the click
        // unconsumed.
        videoFormatPreference.setOnPreferenceClickListener(
            (Preference preference) -> {
                setListPreferenceEntries(videoFormatPreference, videoFormats);
                return false;
            });
        videoFormatPreference.setSummary(videoFormatPreference.getEntry());

        allOptics = intent.getStringArrayExtra(EXTRA_ALL_OPTICS);
        ListPreference opticsPreference = (ListPreference)
            findPreference(PreferencesProvider.Key.OPTICS.toString());
        setListPreferenceEntries(opticsPreference, allOptics);
        opticsPreference.setOnPreferenceClickListener(
            (Preference preference) -> {
                setListPreferenceEntries(opticsPreference, allOptics);
                return false;
            });
        opticsPreference.setSummary(opticsPreference.getEntry());

        tempRanges = intent.getStringArrayExtra(EXTRA_TEMP_RANGES);
        ListPreference tempRangePreference = (ListPreference)
            findPreference(PreferencesProvider.Key.TEMP_RANGE.toString());
        setListPreferenceEntries(tempRangePreference, tempRanges);
        tempRangePreference.setOnPreferenceClickListener(
            (Preference preference) -> {
                setListPreferenceEntries(tempRangePreference, tempRanges);
                return false;
            });
        tempRangePreference.setSummary(tempRangePreference.getEntry());

        boolean supportsVisibleChannel = intent.getBooleanExtra(EXTRA_SUPPORT_VISIBLE_CHANNEL,
            false);
        // The visible-channel toggle stays disabled unless the Intent says the camera supports it,
        // and a missing extra counts as false.
        findPreference(PreferencesProvider.Key.SHOW_VISIBLE.toString()).setEnabled(
            supportsVisibleChannel);

        palettes = intent.getStringArrayExtra(EXTRA_PALETTES);
        ListPreference palettePreference =
            (ListPreference) findPreference(PreferencesProvider.Key.PALETTE.toString());
        setListPreferenceEntries(palettePreference, palettes);
        palettePreference.setOnPreferenceClickListener(
            (Preference preference) -> {
                setListPreferenceEntries(palettePreference, palettes);
                return false;
            });
        palettePreference.setSummary(palettePreference.getEntry());

        MultiSelectListPreference multiSelectListPreference =
            (MultiSelectListPreference) findPreference(
                PreferencesProvider.Key.MEASURE_AREAS.toString());
        // Measure area names come from resources rather than the Intent, and their indices as
        // strings are the stored values.
        String[] allMeasureAreas =
            getResources().getStringArray(R.array.measure_areas);
        setMultiSelectListPreferenceEntries(multiSelectListPreference, allMeasureAreas);
        String summaryOfMeasureArea = "";
        Set<String> selectedAreas = multiSelectListPreference.getValues();
        // Stored index strings are turned back into names joined by commas, in the set's iteration
        // order. For example, values "0" and "2" give allMeasureAreas[0] + ", " +
        // allMeasureAreas[2]. A stored value that is not a valid index throws here.
        for(String selectedArea : selectedAreas) {
            if(!summaryOfMeasureArea.isEmpty()) {
                summaryOfMeasureArea += ", ";
            }
            summaryOfMeasureArea += allMeasureAreas[Integer.valueOf(selectedArea)];
        }
        multiSelectListPreference.setSummary(summaryOfMeasureArea);

        findPreference(PreferencesProvider.Key.RELOAD_CALI_FILES.toString())
            .setOnPreferenceClickListener(onPreferenceClickListener);

        Preference snapshotPreference =
            findPreference(PreferencesProvider.Key.LOAD_SNAPSHOT.toString());
        // This lookup is null-checked, so the screen works without this preference; the other
        // lookups assume their preference exists.
        if (snapshotPreference != null) {
            snapshotPreference.setOnPreferenceClickListener(onPreferenceClickListener);
        }

        Preference cameraInfoPreference = findPreference("camera_info");
        cameraInfoPreference.setSummary(intent.getStringExtra(EXTRA_CAMERA_INFO));
    }

    /**
     * Each display name is paired with its position as a string, so {"A", "B", "C"} gets the
     * values {"0", "1", "2"} and stored preferences hold indices, not names. entries must be
     * non-null.
     */
    private void setListPreferenceEntries(final ListPreference preference,
        final String[] entries) {

        ArrayList<String> entryValues = new ArrayList<>();
        for (int i = 0; i < entries.length; i++) {
            entryValues.add(String.valueOf(i));
        }

        preference.setEntries(entries);
        preference.setEntryValues(entryValues.toArray(new String[0]));
    }

    /**
     * The multi-select list uses the same index-as-value scheme as setListPreferenceEntries.
     */
    private void setMultiSelectListPreferenceEntries(final MultiSelectListPreference preference,
        final String[] entries) {

        ArrayList<String> entryValues = new ArrayList<>();
        for (int i = 0; i < entries.length; i++) {
            entryValues.add(String.valueOf(i));
        }

        preference.setEntries(entries);
        preference.setEntryValues(entryValues.toArray(new String[0]));
    }

    @Override
    public void onResume() {

        super.onResume();

        // The listener is registered only while resumed, so no change callbacks arrive while the
        // fragment is paused; onPause removes it.
        getPreferenceScreen().getSharedPreferences()
            .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {

        super.onPause();

        getPreferenceScreen().getSharedPreferences()
            .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public int getFragmentId() {

        return R.xml.camera_settings_fragment;
    }

    /**
     * Every change ends with RESULT_SETTING_CHANGED and finishing the Activity, whichever branch
     * runs; the branches only decide what EXTRA_VALUE holds.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Intent resultIntent = new Intent();
        resultIntent.putExtra(EXTRA_KEY, key);

        if (key.equals(PreferencesProvider.Key.VIDEO_FORMAT.toString())
            || key.equals(PreferencesProvider.Key.OPTICS.toString())
            || key.equals(PreferencesProvider.Key.TEMP_RANGE.toString())
            || key.equals(PreferencesProvider.Key.PALETTE.toString())) {

            // The stored index string becomes an Integer, so "3" gives 3, and a missing value
            // defaults to 0.
            resultIntent.putExtra(EXTRA_VALUE,
                Integer.valueOf(sharedPreferences.getString(key, "0")));
        } else if (key.equals(getString(R.string.settings_show_visible))) {

            resultIntent.putExtra(EXTRA_VALUE, sharedPreferences.getBoolean(key, false));
        } else if(key.equals(PreferencesProvider.Key.MEASURE_AREAS.toString())) {

            // The selection is sent as an ArrayList of index strings; when no set is stored, the
            // result carries only the key.
            Set<String> selectionSet = sharedPreferences.getStringSet(key, null);
            if(selectionSet != null) {
                resultIntent.putStringArrayListExtra(EXTRA_VALUE,
                    new ArrayList<>(selectionSet));
            }
        } else if (key.equals(getString(R.string.settings_reload_cali_files))) {
            // ignore, we only want to fire event
        } else {
            // Unrecognised keys are passed to the base class, and the result still carries only
            // the key.
            super.onSharedPreferenceChanged(sharedPreferences, key);
        }

        Activity activity = getActivity();
        activity.setResult(RESULT_SETTING_CHANGED, resultIntent);
        activity.finish();
    }
}
