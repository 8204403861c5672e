/*
 * Shows a live temperature chart. It registers a listener on the host activity's pyrometer, hands
 * each reading to an IxveVioManager on the main thread, and keeps a play/pause button and an
 * autoscale spinner in step with that manager. onCreate takes the preference and format providers
 * from the PyrometerActivity; onCreateView builds the views and a new graph manager, and only then
 * tells the activity the fragment is ready. Listening, tracking and graphLoadedFromFile are
 * separate states: stopping listening sets the flag, so later start calls are ignored until the
 * play button clears it. Every autoscale change goes through selectAutoscaleMode, which updates
 * the field, the spinner row and the manager together.
 */
package com.prirolix.irmobile.pyrometer.ui.graph;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.Callback;
import com.prirolix.irmobile.common.PreferencesProvider;
import com.prirolix.irmobile.pyrometer.PyrometerActivity;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.Pyrometer;
import com.ixvevio.charting.model.dataSeries.IXyDataSeries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TemperatureGraphFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private static final String TAG = TemperatureGraphFragment.class.getSimpleName();

    /**
     * True between startTemperatureListening and stopTemperatureListening. The posted runnable
     * checks it when it runs, so readings still queued when listening stops are dropped.
     */
    private boolean temperatureListening;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Listener which adds each new Temperature to the graph. Readings arrive on the pyrometer's
     * thread, so they are added on the UI thread, in order with scale changes and clearing.
     */
    private Callback<Temperature> temperatureListener = temperature -> uiHandler.post(() -> {
        if (temperatureListening) this.graphManager.addTemperatures(temperature);
    });

    /**
     * The graph module which draws the temperature series.
     */
    private IxveVioManager graphManager;
    /**
     * Last scale applied to the graph, first read from preferences in onCreateView;
     * onTemperatureScaleUpdated compares against it to skip repeated updates.
     */
    private boolean fahrenheitScale;
    /**
     * Contains the graph view.
     */
    private ViewGroup graphContainer;

    /**
     * The play button, which starts and stops tracking.
     */
    private ImageButton playButton;
    /**
     * Chooses the play/pause icon and is passed to the graph manager, including to a new manager
     * built when the view is recreated.
     */
    private boolean tracking;
    /**
     * Time origin of the graph, reset to the current time on every clearGraph and passed to the
     * manager.
     */
    private long startTime;
    
    private ArrayAdapter<String> autoscaleModeSpinnerAdapter;
    private Spinner autoscaleSpinner;
    /**
     * Backing list of the spinner adapter. initAutoscaleModeNames refills it in place, giving the
     * row order OFF, then the displayed types, then all temperatures.
     */
    private List<String> autoscaleModeNames = new ArrayList<>();
    private PreferencesProvider preferencesProvider;
    private FormatProvider formatProvider;
    private ProgressBar pageLoading;
    /**
     * Current autoscale mode; the graph manager reads it through
     * GraphManagerListener.getAutoscaleMode, and it is reapplied whenever the view is rebuilt.
     */
    private AutoScale autoScale = new AutoScale(AutoScale.Mode.ALL_TEMPERATURES);

    /**
     * Set once listening has been stopped; while set, listening cannot be started again
     * except through the play button.
     */
    private boolean graphLoadedFromFile = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so tracking, startTime and the autoscale
        // mode carry over while onCreateView rebuilds the views and the graph manager.
        this.setRetainInstance(true);

        // The host must be a PyrometerActivity; any other activity makes this cast throw
        // ClassCastException.
        PyrometerActivity activity = (PyrometerActivity) getActivity();
        preferencesProvider = activity.getPreferencesProvider();
        formatProvider = activity.getFormatProvider();

        // Initialize start time
        startTime = System.currentTimeMillis();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.temperature_graph_fragment, container, false);

        // The adapter wraps autoscaleModeNames itself, which is why refilling that list and
        // calling notifyDataSetChanged updates the spinner.
        autoscaleModeSpinnerAdapter = new ArrayAdapter<String>(
                getActivity(),
                R.layout.spinner_entry,
                autoscaleModeNames
        );
        autoscaleModeSpinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        autoscaleSpinner = (Spinner) view.findViewById(R.id.spinner_graph_autoscale);
        autoscaleSpinner.setAdapter(autoscaleModeSpinnerAdapter);
        autoscaleSpinner.setSelection(0, false);
        autoscaleSpinner.setOnItemSelectedListener(this);
        
        initAutoscaleModeNames();

        playButton = (ImageButton) view.findViewById(R.id.button_graph_play);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleTracking();
            }
        });

        graphContainer = (ViewGroup) view.findViewById(R.id.graph_container);
        pageLoading = (ProgressBar) view.findViewById(R.id.pageLoading);


        // Runs after graphContainer and playButton are found, because the manager draws into the
        // container and updatePlayButton uses the button.
        initGraphManager();

        fahrenheitScale = preferencesProvider.isFahrenheitScale();
        graphManager.setYTemperatureAxisTitle(fahrenheitScale);

        ((PyrometerActivity) getActivity()).onGraphFragmentReady();

        return view;
    }

    private void initGraphManager() {
        GraphManagerListener listener = new GraphManagerListener() {
            @Override
            public void onStartGraphGesture() {
                // A gesture on the graph switches autoscale to OFF in both the spinner and the
                // manager.
                selectAutoscaleMode(new AutoScale(AutoScale.Mode.OFF));
            }

            @Override
            public AutoScale getAutoscaleMode() {
                return autoScale;
            }
        };

        // Built with the current tracking and startTime, so a rebuilt view continues with the
        // retained state.
        graphManager = new IxveVioManager(graphContainer, getActivity(), startTime, tracking, listener);
        updatePlayButton();

        selectAutoscaleMode(autoScale);
    }

    public void startTemperatureListening(boolean clearGraph) {

        // Does nothing after stopTemperatureListening until toggleTracking clears the flag. With
        // clearGraph true it starts a fresh recording; with false it keeps the data and only
        // resumes feeding readings.
        if(graphLoadedFromFile){
            return;
        }
        if (clearGraph) {
            clearGraph();
            selectAutoscaleMode(new AutoScale(AutoScale.Mode.ALL_TEMPERATURES));
            setTracking(true);
        }
        graphManager.jumpToNewestTimePosition();
        getPyrometer().addTemperatureListener(temperatureListener);
        temperatureListening = true;
    }
    
    public void stopTemperatureListening() {
        // Set first so that any later startTemperatureListening call returns at once until the
        // play button resets it.
        graphLoadedFromFile = true;
        temperatureListening = false;
        getPyrometer().removeTemperatureListener(temperatureListener);
        setTracking(false);
        // Clearing and resetting autoscale here means stopping leaves an empty graph with tracking
        // off.
        clearGraph();
        selectAutoscaleMode(new AutoScale(AutoScale.Mode.ALL_TEMPERATURES));
    }

    public void clearGraph() {
        startTime = System.currentTimeMillis();
        graphManager.clearGraph();
        graphManager.setStartTime(startTime);
    }

    public boolean isEmpty() {
        return graphManager.isEmpty();
    }

    /**
     * Adds a temperature to the graph.
     */
    public void addTemperatures(Temperature temperature) {
        graphManager.addTemperatures(temperature);
    }

    /**
     * Either stops Data adding, or adds it to the graph if reconnected.
     */
    private void toggleTracking() {
        //Nothing happens if we're still not connected, and try to start recording.
        if(!tracking && !getPyrometer().isConnected()){
            return;
        }

        // Tracking on, or a listener already registered, only flips tracking and leaves the
        // listener in place. Otherwise, connected but idle, the flag is cleared and a fresh
        // recording starts on a cleared graph.
        if (tracking || temperatureListening) {
            setTracking(!tracking);
        }
        else {
            graphLoadedFromFile = false;
            startTemperatureListening(true);
        }
    }

    /**
     * Updates the playButton, visually showing that it stopped/started.
     * @param isTracking - True if Recording, otherwise false
     */
    private void setTracking(boolean isTracking) {
        // The field is set before updatePlayButton because that method reads it.
        this.tracking = isTracking;
        updatePlayButton();

        graphManager.setTracking(tracking);
    }

    private void updatePlayButton() {
        playButton.setImageResource(tracking ? R.drawable.ic_pause_button : R.drawable.ic_play_button);

        playButton.invalidate();
    }

    /**
     * Updates the temperature series of the graph and the autoscale modes.
     */
    public void updateTemperatureSeriesList() {
        graphManager.updateTemperatureSeriesList();
        initAutoscaleModeNames();
        // Autoscale needs to be selected after new series have been added. Otherwise none of the added ones would be scaled
        selectAutoscaleMode(new AutoScale(AutoScale.Mode.ALL_TEMPERATURES));
    }

    /**
     * Applies a changed temperature scale to the graph.
     */
    public void onTemperatureScaleUpdated(boolean fahrenheitScale) {
        // Skips the graph update when the scale is already applied.
        if (this.fahrenheitScale == fahrenheitScale ) {
            return;
        }

        this.fahrenheitScale = fahrenheitScale;
        graphManager.updateTemperatureScale(fahrenheitScale);
    }

    /**
     * Returns the temperature series by temperature type.
     */
    public Map<Temperature.Type, IXyDataSeries<Double, Double>> getTemperatureSeriesMap() {
        return graphManager.getTemperatureSeriesMap();
    }

    private Pyrometer getPyrometer() {
        return ((PyrometerActivity) getActivity()).getPyrometer();
    }

    private void initAutoscaleModeNames() {
        autoscaleModeNames.clear();
        // Example: with three displayed types, one of them ATTENUATION, the list holds four names:
        // OFF, the two other types, then all temperatures.
        autoscaleModeNames.add(formatProvider.toText(new AutoScale(AutoScale.Mode.OFF)));

        for (Temperature.Type temperatureType : preferencesProvider.getDisplayedTemperatureList()) {
            if (temperatureType == Temperature.Type.ATTENUATION) {
                continue;
            }

            autoscaleModeNames.add(formatProvider.toText(new AutoScale(temperatureType)));
        }

        autoscaleModeNames.add(formatProvider.toText(new AutoScale(AutoScale.Mode.ALL_TEMPERATURES)));
        autoscaleModeSpinnerAdapter.notifyDataSetChanged();
    }

    //region AdapterView.OnItemSelectedListener implementation

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        AutoScale autoScale;
        // Row 0 is OFF and the last row is all temperatures; any row in between is looked up in
        // the displayed-temperature preference at position - 1, so row 2 reads list index 1.
        if (position == 0) {
            autoScale = new AutoScale(AutoScale.Mode.OFF);
        } else if (position == parent.getCount() - 1) {
            autoScale = new AutoScale(AutoScale.Mode.ALL_TEMPERATURES);
        } else {
            Temperature.Type temperatureType = preferencesProvider.getDisplayedTemperatureList().get(position - 1);
            autoScale = new AutoScale(temperatureType);
        }
        selectAutoscaleMode(autoScale);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    //endregion

    void selectAutoscaleMode(AutoScale autoscaleMode) {
        autoScale = autoscaleMode;

        int position;
        switch (autoscaleMode.mode) {
            case OFF: {
                position = 0;
                break;
            } case ONE_TEMPERATURE: {
                List<Temperature.Type> displayedTemperatureList = preferencesProvider.getDisplayedTemperatureList();
                // A type missing from the displayed list gives indexOf -1 and so row 0, the OFF
                // entry, while the manager still receives the single-type mode.
                position = 1 + displayedTemperatureList.indexOf(autoscaleMode.temperatureType);
                break;
            } case ALL_TEMPERATURES:
            default: {
                // The last row covers ALL_TEMPERATURES and any other mode.
                position = autoscaleSpinner.getCount() - 1;
                break;
            }
        }
        autoscaleSpinner.setSelection(position, false);

        graphManager.autoScale(autoscaleMode);
    }

    public void showLoadingIndicator() {
        // pageLoading is set only in onCreateView, so a call before the view exists logs an error
        // and returns.
        if (pageLoading == null) {
            Log.e(TAG, "pageLoading=null");
            return;
        }
        pageLoading.setVisibility(View.VISIBLE);
    }

    public void hideLoadingIndicator() {
        if (pageLoading == null) {
            Log.e(TAG, "pageLoading=null");
            return;
        }
        pageLoading.setVisibility(View.GONE);
    }
}
