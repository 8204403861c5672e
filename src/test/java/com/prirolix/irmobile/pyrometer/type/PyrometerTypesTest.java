/*
 * Checks, under Robolectric, that each pyrometer type reads its configuration through a USB
 * provider that answers every request at once from a per-test map of canned bytes. It also checks
 * that the configuration screen built from the read values shows the expected section headers.
 * Each test first puts model info for the type into that map, in the new or old protocol.
 * sections() then builds the type around an AnsweringProvider, reloads its configuration
 * synchronously and walks the adapter's parent sections. The last tests reuse a CTv1 read this way
 * to check config import, output threshold limits taken from the model range, and how editing the
 * hold time of a peak-hold device is routed.
 */
package com.prirolix.irmobile.pyrometer.type;

import static com.prirolix.irmobile.pyrometer.usb.FakePyrometerDevice.bytes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.PreferencesProvider;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;
import com.prirolix.irmobile.pyrometer.usb.FakePyrometerDevice;
import com.prirolix.irmobile.pyrometer.usb.PyrometerCommand;
import com.prirolix.irmobile.pyrometer.usb.PyrometerRequest;
import com.prirolix.irmobile.pyrometer.usb.PyrometerRequestGroup;
import com.prirolix.irmobile.pyrometer.usb.UsbSerialProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Each pyrometer type reads its parameters, decodes them with its byte converters and builds the
 * sections of its configuration screen from its parameter groups.
 */
@RunWith(RobolectricTestRunner.class)
public class PyrometerTypesTest {

    private Context context;
    /**
     * Canned answer bytes per command. setUp seeds the serial number commands, and each test adds
     * model info before a type is built, because AnsweringProvider reads this map on every
     * request. An EnumMap keeps one answer per command, so a later put replaces an earlier one.
     */
    private final Map<PyrometerCommand, byte[]> answers = new EnumMap<>(PyrometerCommand.class);

    /**
     * Answers each request at once with the bytes given for its command, or else with the value 1
     * in the command's answer size.
     */
    private class AnsweringProvider extends UsbSerialProvider {
        /**
         * The parent provider gets its connection from the fake device's monitor, with null as the
         * second argument.
         */
        AnsweringProvider() throws Exception {
            super(FakePyrometerDevice.create(0x10C4, 0x80C4, 9600).monitor(context), null);
        }

        @Override
        public void executeCommand(PyrometerRequestGroup group) {
            // All answers of the group are collected and handed to the listener in a single
            // onResult call before executeCommand returns. This makes reloadConfig finish
            // synchronously, which the tests rely on when they check a flag right after the call.
            Map<PyrometerRequest, byte[]> result = new HashMap<>();
            for (PyrometerRequest request : group.requests) {
                // Default answer: a zeroed array of the command's answer size with its last byte
                // set to 1. For example, a 2-byte answer becomes 00 01, and a zero-size answer
                // stays empty.
                byte[] one = new byte[request.command.getAnswerSize()];
                if (one.length > 0) one[one.length - 1] = 1;
                result.put(request, answers.getOrDefault(request.command, one));
            }
            try {
                group.listener.onResult(result);
            } catch (IOException e) {
                // onResult may throw IOException, which executeCommand does not declare, so the
                // exception fails the test as an AssertionError.
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Serial number answers for both protocols. The type tests expect both to come back as
        // "12345" in the Info section.
        answers.put(PyrometerCommand.SerialNumber, bytes(0x00, 0x00, 0x30, 0x39));
        answers.put(PyrometerCommand.SerialNumberOld, bytes(0x00, 0x30, 0x39));
    }

    /** Model info of the new protocol: model word, range -40..600, head range -20..180. */
    private void modelInfo(int modelWord) {
        // Only the first 18 of the 30 bytes are filled and the rest stay zero. The model word goes
        // high byte first, so 0x2400 gives 0x24 then 0x00.
        byte[] info = new byte[30];
        System.arraycopy(bytes(modelWord >> 8, modelWord, 0, 0, 0, 0, 0, 0, 0, 0, 0x02, 0x58, 0x1B, 0x58, 0x03, 0x20, 0x0A, 0xF0), 0, info, 0, 18);
        answers.put(PyrometerCommand.ModelInfo, info);
    }

    /** Model info of the old protocol: model word, range -40..600. */
    private void oldModelInfo(int modelWord) {
        answers.put(PyrometerCommand.ModelInfoOld, bytes(modelWord >> 8, modelWord, 0x02, 0x58, 0x1B, 0x58));
    }

    /**
     * Reads the configuration of a type and returns the section headers of its configuration
     * screen, checking the serial number decoded into the Info section.
     */
    private List<String> sections(Function<UsbSerialProvider, Pyrometer> type, String serialNumber) throws Exception {
        // The factory gets a fresh provider, so the type is built around whatever the answers map
        // holds at this moment.
        Pyrometer pyrometer = type.apply(new AnsweringProvider());
        // A one-element array lets the lambda record completion. The assert below holds only
        // because AnsweringProvider answers synchronously.
        boolean[] read = {false};
        pyrometer.reloadConfig(() -> read[0] = true);
        assertEquals(true, read[0]);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FormatProvider format = new FormatProvider(context, new PreferencesProvider(context));
        // The manager is constructed after the configuration has been read, so its sections are
        // built from the decoded values.
        PyrometerConfigViewManager configView = new PyrometerConfigViewManager(format, pyrometer, activity, new RecyclerView(activity), null);
        List<String> headers = new ArrayList<>();
        for (SectionModel section : configView.adapter.getParentList()) {
            headers.add(section.headerModel.name);
            // The serial number is compared only in a section that has a serial number row.
            if (section.getRowModel(ParamId.SERIAL_NUMBER) != null) {
                assertEquals(serialNumber, section.getRowModel(ParamId.SERIAL_NUMBER).getValue());
            }
        }
        return headers;
    }

    @Test
    public void simulator() throws Exception {
        // The simulator takes no provider, so the factory ignores its argument, and the expected
        // serial is the simulator's own.
        assertEquals(Arrays.asList("General", "Info"), sections(provider -> new Simulator(null), "12345678"));
    }

    @Test
    public void ctV1() throws Exception {
        oldModelInfo(0x0000);
        answers.put(PyrometerCommand.ValleyHoldTime, bytes(0x00, 0x00));   // a peak hold only
        assertEquals(Arrays.asList("General", "Output channel 1", "Output channel 2", "Post processing", "Calibration", "Fail-safe", "Backup", "Info"),
                sections(CTv1::new, "12345"));
    }

    @Test
    public void ctV2() throws Exception {
        modelInfo(0x2400);
        assertEquals(Arrays.asList("General", "Output channel 1", "Output channel 2", "Info"), sections(CTv2::new, "12345"));
    }

    @Test
    public void ctRatio() throws Exception {
        modelInfo(0x1000);
        // This type and CSvision number their output channels from 0, while CTv1 and CTv2 start at
        // 1.
        assertEquals(Arrays.asList("General", "Output channel 0", "Output channel 1", "Info"), sections(CTratio::new, "12345"));
    }

    @Test
    public void csVision() throws Exception {
        modelInfo(0x8000);
        assertEquals(Arrays.asList("General", "Output channel 0", "Output channel 1", "Info"), sections(CSvision::new, "12345"));
    }

    @Test
    public void csOld() throws Exception {
        oldModelInfo(0x4000);
        assertEquals(Arrays.asList("Info"), sections(CSOld::new, "12345"));
    }

    @Test
    public void cs() throws Exception {
        modelInfo(0x0000);
        // The descriptor answer is the name text padded with zero bytes to 16.
        answers.put(PyrometerCommand.GET_INFO_DESCRIPTOR, Arrays.copyOf("CS LT".getBytes(), 16));
        assertEquals(Arrays.asList("General", "mA output", "Output", "LED", "Post processing", "Info"), sections(CS::new, "12345"));
    }

    @Test
    public void simulatorSetsAParameterWithoutACallback() {
        Simulator simulator = new Simulator(null);
        // The parameter is set without a completion callback, and its value must still be stored.
        simulator.setParameter(ParamId.EMISSIVITY_OLD, 0.9);
        assertEquals(0.9, simulator.getEmissivity(), 0);
    }

    private CTv1 readCTv1() throws Exception {
        oldModelInfo(0x0000);   // an LT, -40..600
        answers.put(PyrometerCommand.ValleyHoldTime, bytes(0x00, 0x00));   // a peak hold of 0.1 s
        CTv1 ct = new CTv1(new AnsweringProvider());
        // The empty callback is enough because reading completes synchronously, so the returned
        // type is already configured.
        ct.reloadConfig(() -> { });
        return ct;
    }

    @Test
    public void ctV1ImportWithoutAnOffsetCompletes() throws Exception {
        CTv1 ct = readCTv1();
        boolean[] imported = {false};
        Map<String, String> config = new HashMap<>();
        // The value uses a decimal comma and is expected to be parsed as 0.95. No offset key is
        // given, yet the completion callback must still run.
        config.put("Eps", "0,950");
        ct.importConfig(config, () -> imported[0] = true);
        assertTrue(imported[0]);
        assertEquals(0.95, ct.getEmissivity(), 1e-9);
    }

    @Test
    public void ctV1OutputThresholdsFollowTheModelRange() throws Exception {
        CTv1 ct = readCTv1();
        // Both thresholds are limited by the model range read from the old model info, which the
        // asserts expect to be -40..600.
        NumberLimit limit1 = ct.getParameterGroup(ParameterGroupId.OUTPUTSIGNAL_1).createNumberLimit(ParamId.OUTPUT_SIGNAL_1_THRESHOLD, ct.getModelInfo());
        NumberLimit limit2 = ct.getParameterGroup(ParameterGroupId.OUTPUTSIGNAL_2).createNumberLimit(ParamId.OUTPUT_SIGNAL_2_THRESHOLD, ct.getModelInfo());
        assertEquals(-40.0, limit1.minValue, 1e-9);
        assertEquals(600.0, limit1.maxValue, 1e-9);
        assertEquals(-40.0, limit2.minValue, 1e-9);
    }

    @Test
    public void ctV1HoldTimeOfAPeakHoldEditsThePeakTime() throws Exception {
        CTv1 ct = readCTv1();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        ParamId[] edited = {null};
        PyrometerConfigViewManager configView = new PyrometerConfigViewManager(new FormatProvider(context, new PreferencesProvider(context)), ct, activity, list, null) {
            @Override
            public void showNumberInputDialog(ParamId paramId, String title, NumberLimit limit, Double startingValue) {
                edited[0] = paramId;
            }
        };
        // A 20000 px tall layout lets the rows be created as children. Clicking the row labelled
        // Hold time reaches the overridden dialog hook, which records the edited parameter instead
        // of showing a dialog.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView key = list.getChildAt(i).findViewById(R.id.textview_config_key);
            if (key != null && key.getText().toString().equals("Hold time")) list.getChildAt(i).performClick();
        }

        // Submits 2.5 for the recorded parameter. For a peak-hold device it must land in peakTime,
        // while valleyTime stays 0.
        configView.onSubmitInputNumber(edited[0], 2.5, null);

        assertEquals(2.5, ct.getHold().peakTime, 1e-9);
        assertEquals(0.0, ct.getHold().valleyTime, 0);
    }
}
