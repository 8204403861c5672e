/*
 * Scripts a fake device's answers, lets CSmicro.reloadConfig read them through a USB serial
 * provider, and builds a PyrometerConfigViewManager over the result. The tests then inspect its
 * section models. Setup order matters: the answers are scripted before the read, and the read
 * finishes before the view manager is built, so the sections start from the values read. The
 * second test drives an output-mode change through the parameter group's dialog and checks both
 * the bytes sent and the rows that follow.
 */
package com.prirolix.irmobile.pyrometer.type;

import static com.prirolix.irmobile.pyrometer.usb.FakePyrometerDevice.bytes;
import static com.prirolix.irmobile.pyrometer.usb.FakePyrometerDevice.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prirolix.irmobile.common.PreferencesProvider;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.csm.Alarm;
import com.prirolix.irmobile.pyrometer.models.enums.AlarmSource;
import com.prirolix.irmobile.pyrometer.models.enums.OutputMode;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;
import com.prirolix.irmobile.pyrometer.usb.FakePyrometerDevice;
import com.prirolix.irmobile.pyrometer.usb.PyrometerCommand;
import com.prirolix.irmobile.pyrometer.usb.UsbSerialProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A CS micro (mV model) read over a CP210x port from a device that answers like one, and its
 * configuration screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CSmicroTest {

    private FakePyrometerDevice device;
    private CSmicro csMicro;
    private PyrometerConfigViewManager configView;
    private FormatProvider format;

    /**
     * The listener ignores every callback, because these tests check only the values read and the
     * bytes sent.
     */
    private final UsbSerialProvider.UsbServiceListener listener = new UsbSerialProvider.UsbServiceListener() {
        @Override
        public void onUsbDisconnected() {
        }

        @Override
        public void onConnectionError(String s) {
        }

        @Override
        public void onException(int messageId, Exception e) {
        }
    };

    @Before
    public void readConfig() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        format = new FormatProvider(context, new PreferencesProvider(context));
        device = FakePyrometerDevice.create(0x10C4, 0x834E, 9600);
        // model word 0x0001 (mV), range -40..600, head -20..180 (tenths + 100)
        byte[] modelInfo = new byte[30];
        // Only the first 18 of the 30 bytes are set; the rest stay zero.
        System.arraycopy(bytes(0x00, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0x02, 0x58, 0x1B, 0x58, 0x03, 0x20, 0x0A, 0xF0), 0, modelInfo, 0, 18);
        byte[] descriptor = new byte[16];
        System.arraycopy("CSM-LT15".getBytes(), 0, descriptor, 0, 8);
        // The two answers without a command code are returned in this order: the model info first,
        // then the descriptor, whose eight characters are followed by zero bytes.
        device.answerCodelessInOrder(modelInfo, descriptor);
        // 0x03B6 is 950, shown in the General section as 0.950.
        device.answer(PyrometerCommand.Emissivity, 0x03, 0xB6);
        // 0x00003039 is 12345, the serial number shown in the Info section.
        device.answer(PyrometerCommand.SerialNumber, 0x00, 0x00, 0x30, 0x39);
        device.answer(PyrometerCommand.OutputMode, 0x00, 0x03);
        device.answer(PyrometerCommand.AvgMode, 0x00);
        device.answer(PyrometerCommand.HoldMode, 0x03);
        // The threshold read for the head-temperature output alarm answers 0x04E2, which is 1250;
        // the Output section later shows it as 25.0°C.
        device.answer(Alarm.getCSMThresholdReadRequest(Alarm.Type.OUTPUT, AlarmSource.HEAD_TEMP), 0x04, 0xE2);
        // Any command without an answer of its own gets these two bytes.
        device.defaultAnswer = bytes(0x00, 0x01);
        csMicro = new CSmicro(device.openProvider(context, listener));

        AtomicBoolean read = new AtomicBoolean();
        csMicro.reloadConfig(() -> read.set(true));
        // reloadConfig reports completion through its callback, and idling until that callback has
        // run makes sure every value is read before the view is built.
        idleUntil(read::get);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        configView = new PyrometerConfigViewManager(format, csMicro, activity, new RecyclerView(activity), null);
    }

    /**
     * Returns the section with the given header id, or null if the adapter holds none.
     */
    private SectionModel section(ParameterGroupId id) {
        for (SectionModel section : configView.adapter.getParentList()) {
            if (section.getHeaderId() == id) return section;
        }
        return null;
    }

    @Test
    public void configSectionsShowTheValuesRead() {
        List<String> headers = new ArrayList<>();
        for (SectionModel section : configView.adapter.getParentList()) headers.add(section.headerModel.name);
        assertEquals(List.of("General", "Output", "LED", "Post processing", "Info"), headers);

        SectionModel general = section(ParameterGroupId.GENERAL);
        assertEquals("0.950", general.getRowModel(ParamId.EMISSIVITY_OLD).getValue());
        assertEquals("CSM-LT15", general.getRowModel(ParamId.INFO_DESCRIPTOR).getValue());
        assertEquals("12345", section(ParameterGroupId.INFO).getRowModel(ParamId.SERIAL_NUMBER).getValue());
        // output in mV mode shows its scale
        SectionModel output = section(ParameterGroupId.OUTPUT);
        assertEquals("mV", output.getRowModel(ParamId.OUTPUT_MODE).getValue());
        assertNotNull(output.getRowModel(ParamId.OUTPUT_MAX_SIGNAL_MV));
    }

    @Test
    public void choosingAnOutputModeWritesItAndTheSectionShowsIt() throws Exception {
        SectionModel output = section(ParameterGroupId.OUTPUT);
        TreeLabelValueModel mode = output.getRowModel(ParamId.OUTPUT_MODE);

        // selectMode shows a list dialog. The item is picked by position, so the dialog's items
        // follow the order in which OutputMode is declared.
        csMicro.getParameterGroup(ParameterGroupId.OUTPUT).selectMode(mode, configView);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, OutputMode.ALARM.ordinal(), 0);
        // Waits until the row's object has become ALARM, which happens only after the choice has
        // been processed.
        idleUntil(() -> mode.getObj() == OutputMode.ALARM);

        // received holds the sent bytes as hex strings.
        assertTrue(device.received.contains("b302b1"));   // SetOutputMode 2, checksum
        assertEquals("Alarm", mode.getValue());
        // the alarm rows, with the head threshold read, replace the mV scale
        assertEquals("25.0°C", output.getRowModel(ParamId.ALARM_OUTPUT_THRESHOLD_HEAD).getValue());
        assertNull(output.getRowModel(ParamId.OUTPUT_MAX_SIGNAL_MV));
    }
}
