/*
 * Runs the pyrometer settings screen. onAttach takes the format and preference providers and the
 * supported temperature types from the host PyrometerActivity. onCreate then uses those types to
 * fill the entries of the displayed-temperature multi-select. While the screen is resumed, it
 * listens for preference changes. On each change it refreshes that preference's summary, notifies
 * the activity, and either triggers a displayed-list update or passes the change to the
 * superclass.
 */
package com.prirolix.irmobile.pyrometer.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.CommonSettingsFragment;
import com.prirolix.irmobile.common.PreferencesProvider;
import com.prirolix.irmobile.pyrometer.PyrometerActivity;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * SettingsFragment is responsible for managing the settings screen.
 */
public class SettingsFragment extends CommonSettingsFragment {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    private PreferencesProvider preferencesProvider;
    private FormatProvider formatProvider;
    private Temperature.Type[] supportedTemperatures;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In the fragment lifecycle onAttach runs before onCreate, so formatProvider and
        // supportedTemperatures are already set here.
        setDisplayedTemperatureEntries();
    }

    /**
     * Sets the list of supported temperatures.
     */
    private void setDisplayedTemperatureEntries() {
        MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) findPreference(PreferencesProvider.Key.DISPLAYED_TEMPERATURE_LIST.toString());
        List<String> entries = new ArrayList<>();
        List<String> entryValues = new ArrayList<>();
        // Labels come from formatProvider, while the stored values are enum names such as
        // "PROCESS". The two lists are filled together, so index i matches in both.
        for (Temperature.Type t : supportedTemperatures) {
            entries.add(formatProvider.toText(t));
            entryValues.add(t.name());
        }

        multiSelectListPreference.setEntries(entries.toArray(new String[0]));
        multiSelectListPreference.setEntryValues(entryValues.toArray(new String[0]));
        // The initial summary shows the labels of the selected types, joined with ", ".
        multiSelectListPreference.setSummary(TextUtils.join(", ", getCurrentEntries(multiSelectListPreference)));
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        PyrometerActivity pyrometerActivity = (PyrometerActivity) activity;
        preferencesProvider = pyrometerActivity.getPreferencesProvider();
        formatProvider = pyrometerActivity.getFormatProvider();
        // If the host is not a PyrometerActivity, the cast throws ClassCastException.
        supportedTemperatures = pyrometerActivity.getPyrometer().getSupportedTemperatures();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.contentBackground, null));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration is paired with the one removed in onPause, so changes are only handled
        // while the screen is resumed.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for keys that are not on this screen; updatePreference skips
        // those.
        final Preference pref = findPreference(key);
        updatePreference(pref);

        final PyrometerActivity activity = (PyrometerActivity) getActivity();
        // requireNonNull throws if the fragment is detached. onPreferenceChanged runs for every
        // key, before the key-specific handling.
        Objects.requireNonNull(activity).onPreferenceChanged();
        switch (key) {
            // This key is matched as a literal string. Only this key goes to
            // onDisplayedTemperatureListChanged; every other key goes to the superclass handler.
            case "displayedTemperatureList":
                activity.onDisplayedTemperatureListChanged();
                break;
            default:
                super.onSharedPreferenceChanged(sharedPreferences, key);
                break;
        }
    }

    /**
     * Updates a preference and its summary after it was changed.
     *
     * @param pref The changed preference.
     */
    private void updatePreference(final Preference pref) {
        if (pref == null) {
            return;
        }

        if (pref instanceof MultiSelectListPreference) {
            MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) pref;
            multiSelectListPreference.setSummary(TextUtils.join(", ", getCurrentEntries(multiSelectListPreference)));
        } else if (pref instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) pref;
            // getEntry gives the label of the current value, or null when the value is not among
            // the entries.
            listPreference.setSummary(listPreference.getEntry());
        }
    }

    /**
     * Retrieves all chosen entries in a {@link MultiSelectListPreference}
     *
     * @param preference {@link MultiSelectListPreference}
     * @return Entries as a text {@link List}
     */
    public List<String> getCurrentEntries(final MultiSelectListPreference preference) {
        final CharSequence[] entries = preference.getEntries();
        final CharSequence[] entriesValues = preference.getEntryValues();
        final List<String> entryList = new ArrayList<>();
        final Set<String> values = preference.getValues();
        // Walks the entries by index and pairs each with entryValues[i], so the result follows
        // entry order rather than set order. For example, entries [Process, Average] with values
        // {"AVERAGE"} give ["Average"].
        for (int i = 0; i < entries.length; i++) {
            if (values.contains(entriesValues[i])) {
                entryList.add(entries[i].toString());
            }
        }
        return entryList;
    }

    @Override
    public int getFragmentId() {
        // The preference XML resource that this screen is built from.
        return R.xml.pyrometer_settings_fragment;
    }
}
