/*
 * Sends groups of PyrometerRequests through the request processor of a UsbSerialProvider that is
 * opened on a FakePyrometerDevice running at 9600 baud. A group's result map arrives through its
 * callback, and the tests run the main looper until that happens. Errors reach the shared
 * listener, which keeps the message id of the last one. The tests then check the answers, the hex
 * frames the device received in order, or the error id.
 */
package com.prirolix.irmobile.pyrometer.usb;

import static com.prirolix.irmobile.pyrometer.usb.FakePyrometerDevice.bytes;
import static com.prirolix.irmobile.pyrometer.usb.FakePyrometerDevice.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.prirolix.irmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Request groups sent through UsbSerialProvider's request processor to a device on a CP210x port.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbRequestProcessorTest {

    /**
     * Zero means that no error has been reported yet. JUnit makes a new instance for each test, so
     * every test starts from zero.
     */
    private final AtomicInteger errorMessageId = new AtomicInteger();
    private final UsbSerialProvider.UsbServiceListener listener = new UsbSerialProvider.UsbServiceListener() {
        @Override
        public void onUsbDisconnected() {
        }

        @Override
        public void onConnectionError(String s) {
        }

        @Override
        public void onException(int messageId, Exception e) {
            errorMessageId.set(messageId);
        }
    };

    /**
     * Opens a provider on the device with its request processor running and sends all requests as
     * one group. It then idles the main looper until the group's callback delivers the map from
     * each request to its answer bytes, or fails after idleUntil's ten seconds.
     */
    private Map<PyrometerRequest, byte[]> askTemperatures(FakePyrometerDevice device, PyrometerRequest... requests) throws Exception {
        UsbSerialProvider provider = device.openProvider(RuntimeEnvironment.getApplication(), listener);
        AtomicReference<Map<PyrometerRequest, byte[]>> result = new AtomicReference<>();
        provider.executeCommand(new PyrometerRequestGroup(requests, result::set));
        idleUntil(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void eachRequestOfAGroupGetsItsAnswer() throws Exception {
        // The device answers only at 9600, so the answers arrive only if the provider set the line
        // to that rate.
        FakePyrometerDevice device = FakePyrometerDevice.create(0x10C4, 0x80C4, 9600);
        device.answer(PyrometerCommand.ProcessTemperature, 0x04, 0xE2);
        device.answer(PyrometerCommand.HeadTemperature, 0x04, 0x4C);
        PyrometerRequest process = PyrometerRequest.withCommand(PyrometerCommand.ProcessTemperature);
        PyrometerRequest head = PyrometerRequest.withCommand(PyrometerCommand.HeadTemperature);

        Map<PyrometerRequest, byte[]> answers = askTemperatures(device, process, head);

        assertArrayEquals(bytes(0x04, 0xE2), answers.get(process));
        assertArrayEquals(bytes(0x04, 0x4C), answers.get(head));
    }

    @Test
    public void aMissingAnswerIsAskedAgainAfterClear() throws Exception {
        FakePyrometerDevice device = FakePyrometerDevice.create(0x10C4, 0x80C4, 9600);
        device.answer(PyrometerCommand.ProcessTemperature, 0x04, 0xE2);
        // The first answer is dropped, so the processor has to take its retry path to get the
        // temperature.
        device.requestsToIgnore = 1;
        PyrometerRequest process = PyrometerRequest.withCommand(PyrometerCommand.ProcessTemperature);

        Map<PyrometerRequest, byte[]> answers = askTemperatures(device, process);

        assertArrayEquals(bytes(0x04, 0xE2), answers.get(process));
        // The frames show the order of the retry: the request, then nine zero bytes that the
        // device leaves unanswered, then the same request sent again.
        assertEquals("01", device.received.get(0));
        assertEquals("000000000000000000", device.received.get(1));
        assertEquals("01", device.received.get(2));
    }

    @Test
    public void aSilentDeviceEndsInAConnectionError() throws Exception {
        FakePyrometerDevice device = FakePyrometerDevice.create(0x10C4, 0x80C4, 9600);
        UsbSerialProvider provider = device.openProvider(RuntimeEnvironment.getApplication(), listener);

        // The callback does nothing because the outcome is awaited through the listener's error
        // id.
        provider.executeCommand(new PyrometerRequestGroup(PyrometerRequest.withCommand(PyrometerCommand.ProcessTemperature), r -> {
        }));

        idleUntil(() -> errorMessageId.get() != 0);
        assertEquals(R.string.message_connection_error, errorMessageId.get());
        // More than three frames before the error shows that the processor repeated its attempts
        // before giving up.
        assertTrue(device.received.size() > 3);
    }

    @Test
    public void disconnectingAProviderWithoutARequestProcessorCompletes() throws Exception {
        FakePyrometerDevice device = FakePyrometerDevice.create(0x10C4, 0x80C4, 9600);
        // The port is opened, but startRequestProcessor is never called, so disconnect finds no
        // processor to stop.
        UsbSerialProvider provider = new UsbSerialProvider(device.monitor(RuntimeEnvironment.getApplication()), listener);
        provider.openPort();
        AtomicBoolean disconnected = new AtomicBoolean();

        provider.disconnect(() -> disconnected.set(true));

        // This is checked without idling the looper, so the completion callback must have run
        // inside disconnect itself.
        assertTrue(disconnected.get());
    }
}
