/*
 * Runs the pyrometer screen. onCreate reuses or creates the shared providers, the retained graph
 * fragment and the last chosen screen, then either joins an already connected pyrometer or starts
 * a connect behind a progress view. Connection and backup callbacks can arrive on other threads
 * and are moved to the UI thread before they touch views or shared state. joinPyrometer wires up
 * the temperature bar, the config list, the temperature listener and, for video models, the camera
 * provider. The graph starts only when both the pyrometer is joined and the graph fragment has
 * reported ready, whichever of the two happens second, and onDestroy releases the device only when
 * the activity is finishing.
 */
package com.prirolix.irmobile.pyrometer;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.ixvevio.charting.visuals.IxveVioSurface;
import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.BaseActivity;
import com.prirolix.irmobile.common.Callback;
import com.prirolix.irmobile.common.MainActivity;
import com.prirolix.irmobile.common.MyApplication;
import com.prirolix.irmobile.common.ui.FileListFragment;
import com.prirolix.irmobile.pyrometer.backup.PyrometerConfigBackup;
import com.prirolix.irmobile.pyrometer.backup.TemperatureGraphBackup;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.provider.VPCameraProvider;
import com.prirolix.irmobile.pyrometer.type.Pyrometer;
import com.prirolix.irmobile.pyrometer.ui.AlertDialogManager;
import com.prirolix.irmobile.pyrometer.ui.SettingsFragment;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TemperatureBarManager;
import com.prirolix.irmobile.pyrometer.ui.config.TemperatureBarViewModel;
import com.prirolix.irmobile.pyrometer.ui.dialog.numberpicker.NumberInputDialogListener;
import com.prirolix.irmobile.pyrometer.ui.dialog.numberpicker.NumberInputFragment;
import com.prirolix.irmobile.pyrometer.ui.graph.TemperatureGraphFragment;
import com.prirolix.irmobile.pyrometer.usb.PyrometerConnector;

/**
 * The pyrometer screen: connects the pyrometer (or the Simulator), feeds its temperatures to the
 * bar, the graph and the config screen, and switches through the navigation menu between the
 * graph, the config screen, the settings and the graph and config file lists. The pyrometer and
 * the chosen screen live in MyApplication, so a recreate keeps both.
 */
public class PyrometerActivity extends BaseActivity implements NumberInputDialogListener, PyrometerConnector.Listener,
        Pyrometer.Listener, PyrometerConfigViewManager.Listener, VPCameraProvider.Listener {

    /**
     * Fixed tags let findFragmentByTag recover the graph fragment and the current screen fragment
     * after a recreate.
     */
    private static final String GRAPH_TAG = "graph";
    private static final String SCREEN_TAG = "screen";

    /**
     * Read from the launching intent, and passed again on every reconnect.
     */
    private boolean simulate;
    /**
     * Set by a connect in this instance; the first graph start then clears the graph. After a
     * recreate the graph keeps its data.
     */
    private boolean newConnection;
    /**
     * Set by onGraphFragmentReady; together with app.pyrometer it decides when startGraph may run.
     */
    private boolean graphReady;
    private TemperatureGraphFragment graphFragment;
    private TemperatureBarManager temperatureBarManager;
    private PyrometerConfigViewManager configViewManager;
    /**
     * Dismissed in onDestroy, so no dialog outlives this activity instance.
     */
    private final AlertDialogManager alertDialogManager = new AlertDialogManager();

    /**
     * Readings arrive on the Simulator or USB thread; the views are updated on the UI thread.
     */
    private final Callback<Temperature> temperatureListener = temperature -> runOnUiThread(() -> {
        // joinPyrometer creates both managers before it adds this listener, so neither is null
        // here.
        temperatureBarManager.updateTemperatures(temperature);
        configViewManager.updateTemperatures(temperature, app.formatProvider);
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // After a recreate the restored fragments attach inside super.onCreate and already ask
        // for the providers.
        app = (MyApplication) getApplication();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pyrometer);
        simulate = getIntent().getBooleanExtra(MainActivity.EXTRA_SIMULATOR, false);

        // Created only once and kept in the application object, so a recreate reuses the same
        // format provider and config backup.
        if (app.formatProvider == null) {
            app.formatProvider = new FormatProvider(getApplicationContext(), getPreferencesProvider());
        }
        if (app.pyrometerConfigBackup == null) {
            app.pyrometerConfigBackup = new PyrometerConfigBackup();
        }

        // The graph fragment is retained, so after a recreate it comes back with its state.
        graphFragment = (TemperatureGraphFragment) getFragmentManager().findFragmentByTag(GRAPH_TAG);
        if (graphFragment == null) {
            graphFragment = new TemperatureGraphFragment();
            getFragmentManager().beginTransaction().add(R.id.fragment_container, graphFragment, GRAPH_TAG).commit();
        }
        // Restores the screen chosen before a recreate; if that is not the graph, the graph is
        // hidden again.
        showScreen(app.selectedNavigationItemId);

        // An existing pyrometer means this is a recreate: there is no new connect and no progress
        // view, and newConnection stays false, so the graph keeps its series.
        if (app.pyrometer != null) {
            joinPyrometer(app.pyrometer);
            return;
        }
        showProgressView(R.string.message_connecting_to_device, true);
        // The connector is also kept in the application object and reused by issueReconnect.
        if (app.pyrometerConnector == null) {
            app.pyrometerConnector = new PyrometerConnector();
        }
        // The Simulator connects synchronously, before the graph view exists.
        app.pyrometerConnector.connect(simulate, getApplicationContext(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera video runs only while the activity is in the foreground.
        if (app.vpCameraProvider != null) app.vpCameraProvider.startShow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (app.vpCameraProvider != null) app.vpCameraProvider.stopShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        alertDialogManager.dismiss();
        // The listener captures this instance's views, so it is removed on every destroy,
        // including a recreate; the next instance adds its own in joinPyrometer.
        if (app.pyrometer != null) app.pyrometer.removeTemperatureListener(temperatureListener);
        // A recreate stops here and leaves the connection open for the next instance.
        if (!isFinishing()) return;

        if (app.pyrometer != null) app.pyrometer.disconnect();
        if (app.vpCameraProvider != null) app.vpCameraProvider.disconnect();
        app.clearPyrometerVariables();
    }

    public FormatProvider getFormatProvider() {
        return app.formatProvider;
    }

    public Pyrometer getPyrometer() {
        return app.pyrometer;
    }

    public IxveVioSurface getIxveVioSurface() {
        return app.ixveVioSurface;
    }

    public void setIxveVioSurface(IxveVioSurface surface) {
        app.ixveVioSurface = surface;
    }

    //region connection

    @Override
    public void onPyrometerConnected(Pyrometer pyrometer) {
        // Posted to the UI thread, because the connector may call back from its own thread.
        runOnUiThread(() -> {
            app.pyrometer = pyrometer;
            // Unsupported temperatures are dropped from the preferences before joinPyrometer
            // builds the bar's view model from them.
            getPreferencesProvider().removeUnsupportedTemperatures(pyrometer.getSupportedTemperatures());
            // Kept for "undo changes".
            app.pyrometerConfigBackup.setStartingConfig(pyrometer, app.formatProvider);
            // Set before the join, so that if the graph is already ready, startGraph clears the
            // old data for the new device.
            newConnection = true;
            joinPyrometer(pyrometer);
            hideProgressView();
        });
    }

    /**
     * Joins this activity's views to the connected pyrometer, after a connect or a recreate.
     */
    private void joinPyrometer(Pyrometer pyrometer) {
        pyrometer.setListener(this);
        // Created anew on every join, because it binds views of this activity instance.
        temperatureBarManager = new TemperatureBarManager(app.formatProvider, findViewById(R.id.temperature_bar),
                new TemperatureBarViewModel(getPreferencesProvider(), app.formatProvider, this));
        temperatureBarManager.updateHS(pyrometer.isHS());
        createConfigView();
        pyrometer.addTemperatureListener(temperatureListener);

        if (pyrometer.isVideo()) {
            findViewById(R.id.vp_camera_view).setVisibility(View.VISIBLE);
            // The provider holds the views of the activity that made it.
            if (app.vpCameraProvider != null) app.vpCameraProvider.disconnect();
            app.vpCameraProvider = new VPCameraProvider(pyrometer, this, this);
        }
        // If the graph fragment is not ready yet, onGraphFragmentReady starts the graph later.
        if (graphReady) startGraph();
    }

    private void createConfigView() {
        // Called again after each config replacement, so the list is rebuilt from the pyrometer's
        // current parameters.
        configViewManager = new PyrometerConfigViewManager(app.formatProvider, app.pyrometer, this, findViewById(R.id.config_list), this);
    }

    @Override
    public void issueReconnect(boolean reconnect) {
        runOnUiThread(() -> {
            // A reconnect request is ignored when reconnect is false or the activity is already
            // finishing.
            if (reconnect && !isFinishing()) app.pyrometerConnector.connect(simulate, getApplicationContext(), this);
        });
    }

    @Override
    public void onPyrometerDisconnected() {
        // Finishing disconnects on purpose.
        if (!isFinishing()) onConnectionError(R.string.message_connection_error);
    }

    /**
     * Shows the message and stays, as the camera screen does; a detached pyrometer (UsbMonitor
     * forgets it) goes back to the start screen.
     */
    @Override
    public void onConnectionError(int messageId) {
        runOnUiThread(() -> {
            if (isFinishing()) return;
            // While the device is still attached, only the connection failed, so the message stays
            // in the progress view and the activity stays open.
            if (app.usbMonitor != null && app.usbMonitor.getPyrometerDevice() != null) {
                showProgressView(messageId, false);
                return;
            }
            showMessage(messageId);
            app.setNewActivityWillBeCreated();
            Intent intent = new Intent(this, MainActivity.class);
            // Clears the task so the start screen is left alone; finish then reaches onDestroy
            // with isFinishing true, which disconnects the pyrometer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }

    @Override
    public void onVPCameraConnected() {
        // The provider starts the video itself.
    }

    @Override
    public void onVPCameraError() {
        // A camera failure is handled like a lost pyrometer connection.
        onConnectionError(R.string.message_connection_error);
    }
    //endregion

    //region graph

    public void onGraphFragmentReady() {
        graphReady = true;
        // The graph starts here only if a pyrometer is already joined; otherwise joinPyrometer
        // starts it.
        if (app.pyrometer != null) startGraph();
    }

    private void startGraph() {
        // Only a new connection rebuilds the series list and clears the data; newConnection is
        // reset afterwards, so later starts in this instance keep the data.
        if (newConnection) graphFragment.updateTemperatureSeriesList();
        graphFragment.startTemperatureListening(newConnection);
        graphFragment.hideLoadingIndicator();
        newConnection = false;
    }

    public void loadGraphFromFile(Uri uri) {
        // Switches to the graph screen first, so its loading indicator is visible.
        selectNavigationItem(R.id.nav_graph);
        graphFragment.showLoadingIndicator();
        // The callback hides the indicator whether or not the load succeeded.
        TemperatureGraphBackup.load(uri, graphFragment, this, success -> {
            graphFragment.hideLoadingIndicator();
            if (!success) showMessage(R.string.message_cannot_load_file);
        });
    }

    private void saveGraph() {
        // Saves the series shown for the connected pyrometer; onOptionsItemSelected ensures
        // app.pyrometer is set before this runs.
        TemperatureGraphBackup.save(app.pyrometer, graphFragment.getTemperatureSeriesMap(), app.formatProvider, this,
                success -> showMessage(success ? R.string.message_data_saved : R.string.message_cannot_save_file));
    }
    //endregion

    //region settings

    public void onPreferenceChanged() {
        graphFragment.onTemperatureScaleUpdated(getPreferencesProvider().isFahrenheitScale());
    }

    public void onDisplayedTemperatureListChanged() {
        // A changed set of displayed temperatures changes both the graph series and the bar.
        graphFragment.updateTemperatureSeriesList();
        temperatureBarManager.updateAppearance(this);
    }
    //endregion

    //region config screen

    public void loadPyrometerConfigFromFile(Uri uri) {
        selectNavigationItem(R.id.nav_config);
        // The config list is made visible first; when the file has been applied, onConfigReplaced
        // rebuilds it.
        app.pyrometerConfigBackup.loadFromFile(uri, app.pyrometer, this, this::onConfigReplaced);
    }

    private void onConfigReplaced() {
        // Backup callbacks may come from another thread, so the rebuild is posted to the UI
        // thread.
        runOnUiThread(this::createConfigView);
    }

    @Override
    public void onDescriptorChanged(String descriptor) {
        // The config row already shows the new descriptor.
    }

    @Override
    public void onLoadConfigFromFileRequested() {
        selectNavigationItem(R.id.nav_config_files);
    }

    @Override
    public void onSaveConfigToFileRequested() {
        app.pyrometerConfigBackup.saveToFile(app.pyrometer, app.formatProvider, this);
    }

    @Override
    public void onUndoConfigChangesRequested() {
        // Nothing changes until the user confirms; the dialog's handler runs the undo and then
        // rebuilds the config view.
        alertDialogManager.show(this, getString(R.string.config_backup_undo_changes), getString(android.R.string.ok),
                dialog -> app.pyrometerConfigBackup.undoChanges(app.pyrometer, this, this::onConfigReplaced));
    }

    @Override
    public void onRestoreFactoryDefaultsRequested() {
        alertDialogManager.show(this, getString(R.string.config_backup_restore_factory_defaults), getString(android.R.string.ok),
                dialog -> app.pyrometerConfigBackup.restoreFactoryDefaults(app.pyrometer, this, this::onConfigReplaced));
    }

    @Override
    public void onSubmitNumber(ParamId identifier, double number, NumberInputFragment fragment) {
        // Number dialogs report to the activity, which forwards the result to the config list that
        // opened them.
        configViewManager.onSubmitInputNumber(identifier, number, fragment);
    }

    @Override
    public void onCancel(ParamId identifier, double preselectedNumber) {
        configViewManager.onCancelInputNumber(identifier, preselectedNumber);
    }
    //endregion

    //region navigation

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.pyrometer_navigation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every screen but the graph needs the connected pyrometer.
        if (app.pyrometer == null) return true;
        // Saving the graph is an action, not a screen, so the selected screen stays as it is.
        if (item.getItemId() == R.id.nav_save_graph) {
            saveGraph();
        } else {
            selectNavigationItem(item.getItemId());
        }
        return true;
    }

    private void selectNavigationItem(int itemId) {
        // Stored in the application object, so onCreate can restore the screen after a recreate.
        app.selectedNavigationItemId = itemId;
        showScreen(itemId);
    }

    /**
     * The graph fragment is only hidden, so it keeps drawing; the other screens replace each
     * other.
     */
    private void showScreen(int itemId) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment screen = fragmentManager.findFragmentByTag(SCREEN_TAG);
        // The previous non-graph screen is removed first, so at most one fragment carries
        // SCREEN_TAG.
        if (screen != null) transaction.remove(screen);
        if (itemId == R.id.nav_graph) {
            transaction.show(graphFragment);
        } else {
            transaction.hide(graphFragment);
        }

        if (itemId == R.id.nav_settings) {
            transaction.add(R.id.fragment_container, new SettingsFragment(), SCREEN_TAG);
        } else if (itemId == R.id.nav_graph_files || itemId == R.id.nav_config_files) {
            Bundle arguments = new Bundle();
            // One fragment class lists either graph files or config files, chosen by this
            // argument.
            arguments.putBoolean(FileListFragment.ARGUMENT_GRAPHS, itemId == R.id.nav_graph_files);
            FileListFragment fileListFragment = new FileListFragment();
            fileListFragment.setArguments(arguments);
            transaction.add(R.id.fragment_container, fileListFragment, SCREEN_TAG);
        }
        transaction.commit();
        // The config list is a view in the layout, not a fragment, so it is shown or hidden
        // directly, and nav_config adds no fragment.
        findViewById(R.id.config_list).setVisibility(itemId == R.id.nav_config ? View.VISIBLE : View.GONE);
    }
    //endregion
}
