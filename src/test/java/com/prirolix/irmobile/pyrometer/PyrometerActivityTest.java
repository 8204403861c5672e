/*
 * Runs PyrometerActivity with the simulator extra under Robolectric and checks what readings and
 * menu actions do to the screen. It covers graph series, the temperature bar, the autoscale
 * spinner, the scale and shown-temperature settings, the config list and its number dialogs,
 * saving and loading graphs, recreation and the ways a connection ends. Readings come from another
 * thread, so helpers sleep and then idle the main looper. UI actions go through
 * onOptionsItemSelected followed by an idle. The controller and activity fields are set in
 * startSimulator and replaced when a test recreates or restarts the screen; finish() ends
 * whichever activity is current.
 */
package com.prirolix.irmobile.pyrometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevio.charting.model.dataSeries.IXyDataSeries;
import com.ixvevio.data.model.IRange;
import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.MainActivity;
import com.prirolix.irmobile.common.MyApplication;
import com.prirolix.irmobile.pyrometer.backup.TemperatureGraphBackup;
import com.prirolix.irmobile.pyrometer.models.Temperature.Type;
import com.prirolix.irmobile.pyrometer.type.Pyrometer;
import com.prirolix.irmobile.pyrometer.ui.SettingsFragment;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;
import com.prirolix.irmobile.pyrometer.ui.dialog.numberpicker.MyNumberPicker;
import com.prirolix.irmobile.pyrometer.ui.dialog.numberpicker.NumberInputDialogParameters;
import com.prirolix.irmobile.pyrometer.ui.dialog.numberpicker.NumberInputFragment;
import com.prirolix.irmobile.pyrometer.ui.dialog.numberpicker.NumberInputView;
import com.prirolix.irmobile.pyrometer.ui.graph.TemperatureGraphFragment;
import com.prirolix.irmobile.pyrometer.usb.FakePyrometerDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The pyrometer screen as MainActivity's simulator button starts it, fed by the Simulator's
 * thread (a reading every 100 ms).
 */
@RunWith(RobolectricTestRunner.class)
public class PyrometerActivityTest {

    private ActivityController<PyrometerActivity> controller;
    private PyrometerActivity activity;

    @Before
    public void startSimulator() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PyrometerActivity.class)
                .putExtra(MainActivity.EXTRA_SIMULATOR, true);
        // setup() takes the activity through create, start and resume, so its views and menu
        // handling exist before the first wait.
        controller = Robolectric.buildActivity(PyrometerActivity.class, intent).setup();
        activity = controller.get();
        // Each test therefore starts with several readings already on the graph; the first test
        // needs at least two per series.
        waitForReadings();
    }

    private void setTemperatureScale(String value) {
        // The settings screen must be open for its fragment, tagged "screen", to be found. As the
        // scale tests show, "1" selects Fahrenheit and "0" selects Celsius.
        navigate(R.id.nav_settings);
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentByTag("screen");
        ((ListPreference) settings.findPreference("temp_scale")).setValue(value);
        // Lets the preference change reach the graph and the bar before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void finish() {
        // Finishing disconnects the Simulator, which ends its thread.
        if (activity.isDestroyed()) return;
        activity.finish();
        controller.pause().stop().destroy();
    }

    /** Lets the Simulator's thread send readings, then runs what it posted to the UI thread. */
    private void waitForReadings() {
        try {
            // At one reading every 100 ms, 450 ms leaves time for about four readings.
            Thread.sleep(450);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Readings are handed to the UI thread, so the series and the bar change only after this
        // idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the UI thread until the saving or loading thread has finished, at most 10 s. */
    private void waitUntil(java.util.function.BooleanSupplier done) {
        // 200 rounds of 50 ms make the 10 s limit. On timeout the method returns quietly, and the
        // caller's later assertions fail instead.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static long finishedLoads() {
        // Counts every completed load so far. Callers take this count before starting a load and
        // then wait for it to grow, so earlier loads are not mistaken for the new one.
        return ShadowLog.getLogsForTag("PyrometerActivity").stream()
                .filter(log -> log.msg.equals("Finished loading temperature graph")).count();
    }

    private void saveGraph() {
        // A newly shown toast marks the end of the save, so the toast count is taken before the
        // menu action.
        int toasts = ShadowToast.shownToastCount();
        navigate(R.id.nav_save_graph);
        waitUntil(() -> ShadowToast.shownToastCount() > toasts);
    }

    private void navigate(int itemId) {
        // Passes a bare menu item carrying only the id, the way a tap in the options menu reaches
        // the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(itemId));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TemperatureGraphFragment graph() {
        return (TemperatureGraphFragment) activity.getFragmentManager().findFragmentByTag("graph");
    }

    private Map<Type, IXyDataSeries<Double, Double>> series() {
        return graph().getTemperatureSeriesMap();
    }

    private static double last(IXyDataSeries<Double, Double> series) {
        // An empty series fails here, because index -1 is out of range.
        return series.getYValues().get(series.getCount() - 1);
    }

    private List<String> barTexts() {
        ViewGroup bar = activity.findViewById(R.id.temperature_bar);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Children come in bar order; the tests expect PROCESS first and HEAD second.
            texts.add(((TextView) bar.getChildAt(i).findViewById(R.id.textview_graph_temperature)).getText().toString());
        }
        return texts;
    }

    @Test
    public void simulatorReadingsReachTheGraphAndTheTemperatureBar() {
        // The first start displays PROCESS and HEAD.
        assertEquals(EnumSet.of(Type.PROCESS, Type.HEAD), series().keySet());
        assertTrue(series().get(Type.PROCESS).getCount() >= 2);
        double process = last(series().get(Type.PROCESS));
        // With emissivity 0.980, the process value must lie between 0.98 × 26.8 = 26.264 and 0.98
        // × 27.0 = 26.46.
        assertTrue(String.valueOf(process), process > 0.98 * 26.8 && process < 0.98 * 27.0);
        assertEquals(23.3, last(series().get(Type.HEAD)), 1e-3);
        // The bar rounds to one decimal, and the pattern accepts 26.2 to 26.5 around that range.
        assertTrue(barTexts().toString(), barTexts().get(0).matches("26\\.[2-5]°C"));
        assertEquals("23.3°C", barTexts().get(1));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_view).getVisibility());
    }

    @Test
    public void playPausesAndResumesTracking() {
        ImageButton play = activity.findViewById(R.id.button_graph_play);
        // The first click pauses tracking and shows the play icon; the second click resumes and
        // shows the pause icon again.
        play.performClick();
        assertEquals(R.drawable.ic_play_button, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.ic_pause_button, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Readings go on in both states.
        int count = series().get(Type.HEAD).getCount();
        waitForReadings();
        assertTrue(series().get(Type.HEAD).getCount() > count);
    }

    @Test
    public void autoscaleSpinnerFitsTheChosenTemperature() {
        Spinner spinner = activity.findViewById(R.id.spinner_graph_autoscale);
        // Off, Process, Head, All; a new connection scales over all.
        assertEquals(4, spinner.getCount());
        assertEquals(3, spinner.getSelectedItemPosition());
        // Index 1 picks Process, so the y range should fit the process values only.
        spinner.setSelection(1);
        waitForReadings();
        IRange<?> range = activity.getIxveVioSurface().getYAxes().get(0).getVisibleRange();
        // Process only (about 26.3), without Head (23.3).
        assertTrue(range.getMinAsDouble() > 25 && range.getMaxAsDouble() < 27);
    }

    @Test
    public void temperaturesChosenInSettingsReachGraphSpinnerAndBar() {
        navigate(R.id.nav_settings);
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentByTag("screen");
        MultiSelectListPreference displayed = (MultiSelectListPreference) settings.findPreference("displayedTemperatureList");
        // Only the Simulator's five temperatures are offered.
        assertEquals(5, displayed.getEntryValues().length);
        // The preference holds enum names as strings; three of the five offered temperatures are
        // chosen here.
        displayed.setValues(new HashSet<>(Arrays.asList("PROCESS", "HEAD", "AVERAGE")));
        shadowOf(Looper.getMainLooper()).idle();
        waitForReadings();

        assertEquals(EnumSet.of(Type.PROCESS, Type.HEAD, Type.AVERAGE), series().keySet());
        assertTrue(series().get(Type.AVERAGE).getCount() > 0);
        // Off, the three chosen temperatures and All make five spinner entries, and the bar shows
        // one text per chosen temperature.
        assertEquals(5, ((Spinner) activity.findViewById(R.id.spinner_graph_autoscale)).getCount());
        assertEquals(3, barTexts().size());
    }

    @Test
    public void fahrenheitConvertsTheGraphAndTheNextReadings() {
        setTemperatureScale("1");
        IXyDataSeries<Double, Double> head = series().get(Type.HEAD);
        // Points recorded before the switch are converted too: 23.3 °C × 9 / 5 + 32 = 73.94 °F.
        for (int i = 0; i < head.getCount(); i++) {
            assertEquals(73.94, head.getYValues().get(i), 1e-3);
        }
        waitForReadings();
        // The series object held from before the wait also receives the new readings, and they
        // arrive in Fahrenheit.
        assertEquals(73.94, last(head), 1e-3);
        // The bar rounds 73.94 to one decimal.
        assertEquals("73.9°F", barTexts().get(1));
    }

    @Test
    public void aGraphStartedInFahrenheitSwitchesBackToCelsius() {
        setTemperatureScale("1");
        // Restarting with Fahrenheit stored makes the new graph start in Fahrenheit. Switching
        // back must turn its first point into 23.3 again.
        finish();
        startSimulator();
        setTemperatureScale("0");
        assertEquals(23.3, series().get(Type.HEAD).getYValues().get(0), 1e-3);
    }

    @Test
    public void configScreenEditsEmissivityAndTheNextReadingsFollow() {
        navigate(R.id.nav_config);
        RecyclerView list = activity.findViewById(R.id.config_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> texts = configTexts(list);
        // The list must contain the group headers, the emissivity 0.980 and the info values the
        // simulator reports.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("General", "Emissivity", "0.980", "Info", "12345678", "777")));

        AlertDialog alert = openNumberInput(list, "Emissivity");
        ((NumberInputView) alert.findViewById(R.id.view_config_number_input)).selectNumber(0.5);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(configTexts(list).contains("0.500"));
        waitForReadings();
        double process = last(series().get(Type.PROCESS));
        // Halving the emissivity halves the bounds: 0.5 × 26.8 = 13.4 and 0.5 × 27.0 = 13.5.
        assertTrue(String.valueOf(process), process > 0.5 * 26.8 && process < 0.5 * 27.0);
    }

    @Test
    public void cancelInTheEmissivityDialogRestoresTheExactValue() {
        navigate(R.id.nav_config);
        RecyclerView list = activity.findViewById(R.id.config_list);
        // Lays out the list so that the rows exist before one is clicked.
        configTexts(list);
        AlertDialog alert = openNumberInput(list, "Emissivity");
        ((NumberInputView) alert.findViewById(R.id.view_config_number_input)).selectNumber(0.88);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        alert = openNumberInput(list, "Emissivity");
        // Cancelling a reopened dialog must leave the stored 0.88 untouched. The third opening
        // must show it to within 1e-9.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        NumberInputView input = openNumberInput(list, "Emissivity").findViewById(R.id.view_config_number_input);
        assertEquals(0.88, input.getInput(), 1e-9);
    }

    @Test
    public void cancelInANumberDialogWithoutAPreselectedNumberClosesIt() {
        navigate(R.id.nav_config);
        // Shows the dialog directly, with no preselected number (the null argument) and limits of
        // 0.1 to 1.1 with three fraction digits.
        NumberInputFragment.newInstance(ParamId.EMISSIVITY, new NumberInputDialogParameters("Emissivity", new NumberLimit(0.1, 1.1, 3), null))
                .show(activity.getFragmentManager(), "NumberInputFragment");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = (AlertDialog) ((NumberInputFragment) activity.getFragmentManager().findFragmentByTag("NumberInputFragment")).getDialog();
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
    }

    /**
     * Builds the pickers for the given minimum, maximum and number of fraction digits before any
     * number is selected.
     */
    private NumberInputView numberInput(double min, double max, int fractionDigits) {
        NumberInputView input = new NumberInputView(activity);
        input.initSubviews(new NumberLimit(min, max, fractionDigits));
        return input;
    }

    @Test
    public void aNumberBelowOneIsSelectableWithoutIntegerDigits() {
        NumberInputView input = numberInput(0.1, 0.9, 1);
        input.selectNumber(0.5);
        assertEquals(0.5, input.getInput(), 1e-9);
    }

    @Test
    public void theFirstDigitRangeBelongsToTheFirstPickersPlace() {
        NumberInputView input = numberInput(-100, 50, 1);
        // In a range from -100 to 50, the two-digit value 45 must come back exactly.
        input.selectNumber(45);
        assertEquals(45, input.getInput(), 1e-9);
    }

    @Test
    public void aShorterNumberClearsTheLeadingDigits() {
        NumberInputView input = numberInput(0, 999.9, 1);
        input.selectNumber(123.4);
        // Selecting 5 after 123.4 must clear the leading digits left from the first number, so
        // that the input reads 5.
        input.selectNumber(5);
        assertEquals(5, input.getInput(), 1e-9);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void theNumberPickerTextHasItsDimensionOnADenseScreen() {
        EditText text = (EditText) new MyNumberPicker(activity).getChildAt(0);
        assertEquals(activity.getResources().getDimension(R.dimen.number_picker_font_size), text.getTextSize(), 0.5);
    }

    private AlertDialog openNumberInput(RecyclerView list, String label) {
        configRow(list, label).performClick();
        // The click commits the dialog fragment through the main looper, and only after this idle
        // can the fragment be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        NumberInputFragment dialog = (NumberInputFragment) activity.getFragmentManager().findFragmentByTag("NumberInputFragment");
        return (AlertDialog) dialog.getDialog();
    }

    private static List<String> configTexts(RecyclerView list) {
        // An exact size of 1000 × 3000 lets the RecyclerView lay out its rows as children. Rows
        // beyond that area would not be seen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            collectTexts(list.getChildAt(i), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Depth first, so a view's own text comes before the texts of its children.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static View configRow(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collectTexts(list.getChildAt(i), texts);
            // Returns the first row whose texts contain the label. With no match, the test fails
            // with that label as the message.
            if (texts.contains(label)) return list.getChildAt(i);
        }
        throw new AssertionError(label);
    }

    @Test
    public void aSavedGraphLoadsFromTheFileList() throws Exception {
        saveGraph();
        File[] saved = TemperatureGraphBackup.getFileArray(activity);
        assertEquals(1, saved.length);
        // Nine header lines and two footer lines around the rows.
        int rows = Files.readAllLines(saved[0].toPath(), StandardCharsets.ISO_8859_1).size() - 11;
        assertTrue(rows > 2);

        navigate(R.id.nav_graph_files);
        ListView files = activity.findViewById(android.R.id.list);
        assertEquals(1, files.getCount());
        long loads = finishedLoads();
        // Loading runs off the UI thread, so the count taken before the click is what identifies
        // this load's log line.
        shadowOf(files).performItemClick(0);
        waitUntil(() -> finishedLoads() > loads);

        // After loading, the navigation selection is back on the graph.
        assertEquals(R.id.nav_graph, ((MyApplication) activity.getApplication()).selectedNavigationItemId);
        // Live readings stopped; the graph holds the file's rows.
        assertEquals(rows, series().get(Type.HEAD).getCount());
        waitForReadings();
        // The same count after a further wait shows that no live reading was appended.
        assertEquals(rows, series().get(Type.HEAD).getCount());
        assertEquals(23.3, last(series().get(Type.HEAD)), 1e-3);
    }

    @Test
    public void aGraphSavedInFahrenheitReloadsToTheSameTemperaturesInEitherScale() throws Exception {
        setTemperatureScale("1");
        saveGraph();
        // The file saved in Fahrenheit is reloaded once in each scale. Head must read 73.94 in °F
        // and 23.3 in °C, within 0.1.
        Uri file = Uri.fromFile(TemperatureGraphBackup.getFileArray(activity)[0]);
        for (String scale : new String[]{"1", "0"}) {
            setTemperatureScale(scale);
            long loads = finishedLoads();
            activity.loadGraphFromFile(file);
            waitUntil(() -> finishedLoads() > loads);
            assertEquals(scale.equals("1") ? 73.94 : 23.3, last(series().get(Type.HEAD)), 0.1);
        }
    }

    @Test
    public void aPyrometerWithoutTheBackupSectionIsNotOfferedConfigFiles() {
        RoboMenu menu = new RoboMenu(activity);
        // The simulator has no backup section, so the config-files menu item is hidden and the
        // config list has no backup entry.
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.nav_config_files).isVisible());
        navigate(R.id.nav_config);
        assertFalse(configTexts(activity.findViewById(R.id.config_list)).contains(activity.getString(R.string.config_backup)));
    }

    @Test
    public void recreationKeepsTheScreenAndTheConnection() {
        navigate(R.id.nav_config);
        Pyrometer pyrometer = activity.getPyrometer();
        TemperatureGraphFragment graph = graph();
        // recreate() replaces the activity instance, so the field must be read again from the
        // controller.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();

        // The same pyrometer and graph fragment instances survive the recreation, the connection
        // stays up, and the config screen stays open.
        assertSame(pyrometer, activity.getPyrometer());
        assertTrue(pyrometer.isConnected());
        assertSame(graph, graph());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.config_list).getVisibility());
        int count = series().get(Type.HEAD).getCount();
        waitForReadings();
        assertTrue(series().get(Type.HEAD).getCount() > count);
        assertEquals("23.3°C", barTexts().get(1));
        assertNotNull(activity.getIxveVioSurface());
    }

    @Test
    public void finishingDisconnectsQuietly() {
        Pyrometer pyrometer = activity.getPyrometer();
        // Unlike the lost connection below, finishing starts no other screen and clears the
        // application's pyrometer.
        finish();
        assertFalse(pyrometer.isConnected());
        assertNull(((MyApplication) activity.getApplication()).pyrometer);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLostConnectionGoesBackToTheStartScreen() {
        // An unexpected disconnect shows "Connection error", starts MainActivity and finishes this
        // screen.
        activity.getPyrometer().disconnect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connection error", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aConnectionErrorOfAnAttachedPyrometerStaysWithItsMessage() throws Exception {
        MyApplication app = (MyApplication) activity.getApplication();
        // With a fake attached device as the USB monitor, the error message stays in the progress
        // text, and the screen neither finishes nor starts another.
        app.usbMonitor = FakePyrometerDevice.create(0x10C4, 0x80C4, 57600).monitor(app);
        activity.getPyrometer().onConnectionError("no answer");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Connection error", ((TextView) activity.findViewById(R.id.progress_text_view)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
