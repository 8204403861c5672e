/*
 * Checks how PyrometerConnector finds the baud rate of a pyrometer on a CP210x port, using a
 * FakePyrometerDevice whose UsbMonitor is installed on the application so that the connector opens
 * the fake connection. Each test configures the device's answers, calls connect, then runs the
 * main looper until a listener callback has fired. The tests then check the rate the provider
 * ended with, or which frames the device received.
 */
package com.prirolix.irmobile.pyrometer.usb;

import static com.prirolix.irmobile.pyrometer.usb.FakePyrometerDevice.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirolix.irmobile.common.MyApplication;
import com.prirolix.irmobile.pyrometer.type.Pyrometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Baud rate detection of PyrometerConnector over SimpleUsbAdapter, with a CT on a CP210x port.
 */
@RunWith(RobolectricTestRunner.class)
public class PyrometerConnectorTest {

    @Test
    public void theBaudRateIsTheOneTheDeviceAnswersAt() throws Exception {
        // This device answers only while the line runs at 57600, so every other rate the connector
        // tries meets silence.
        FakePyrometerDevice device = FakePyrometerDevice.create(0x10C4, 0x80C4, 57600);
        // No default answer is set, so this is the only request the device answers, and detecting
        // the rate depends on it.
        device.answer(PyrometerCommand.ProcessTemperature, 0x04, 0xE2);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The connector reaches USB through the application's usbMonitor, so replacing it sends
        // every transfer to this device.
        app.usbMonitor = device.monitor(app);
        AtomicBoolean reconnect = new AtomicBoolean();

        PyrometerConnector connector = new PyrometerConnector();
        connector.connect(false, app, new PyrometerConnector.Listener() {
            @Override
            public void onPyrometerConnected(Pyrometer pyrometer) {
            }

            @Override
            public void onConnectionError(int messageId) {
            }

            @Override
            public void issueReconnect(boolean reconnect1) {
                // The test waits on this flag. It becomes true once the connector asks for a
                // reconnect, which happens here because no CT type can be recognized.
                reconnect.set(reconnect1);
            }
        });

        // the device answers nothing but temperatures, so no CT type is recognized after the rate
        idleUntil(reconnect::get);
        assertEquals(BaudRate._57600, connector.usbSerialProvider.getBaudRate());
        assertTrue(device.received.contains("45"));   // ModelInfoOld asked at the rate found
    }

    /**
     * Builds a listener that counts connection errors and records the last reconnect request. Each
     * test passes in its own counters.
     */
    private PyrometerConnector.Listener counting(AtomicInteger errors, AtomicBoolean reconnect) {
        return new PyrometerConnector.Listener() {
            @Override
            public void onPyrometerConnected(Pyrometer pyrometer) {
            }

            @Override
            public void onConnectionError(int messageId) {
                errors.incrementAndGet();
            }

            @Override
            public void issueReconnect(boolean reconnect1) {
                reconnect.set(reconnect1);
            }
        };
    }

    @Test
    public void aPortThatCannotBeOpenedIsTriedAgainOnTheNextConnect() throws Exception {
        // Because the ids match no serial driver, opening the port fails and connect reports a
        // connection error instead of probing rates.
        FakePyrometerDevice device = FakePyrometerDevice.create(0x1234, 0x5678, 9600);   // no serial driver
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.usbMonitor = device.monitor(app);
        AtomicInteger errors = new AtomicInteger();
        PyrometerConnector connector = new PyrometerConnector();

        connector.connect(false, app, counting(errors, new AtomicBoolean()));
        idleUntil(() -> errors.get() == 1);
        // A second connect on the same connector has to fail again on its own. This shows the
        // first failure leaves the connector able to try the port again.
        connector.connect(false, app, counting(errors, new AtomicBoolean()));
        idleUntil(() -> errors.get() == 2);
    }

    @Test
    public void aDeviceSilentAtEveryRateIsNotAskedForItsModel() throws Exception {
        // Neither answers nor a default answer are set, so the device stays silent at any rate.
        FakePyrometerDevice device = FakePyrometerDevice.create(0x10C4, 0x80C4, 57600);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.usbMonitor = device.monitor(app);
        AtomicBoolean reconnect = new AtomicBoolean();

        new PyrometerConnector().connect(false, app, counting(new AtomicInteger(), reconnect));

        // The reconnect request marks the end of the connector's attempt, after it has tried its
        // rates without an answer.
        idleUntil(reconnect::get);
        assertFalse(device.received.contains("45"));   // no rate found, so no ModelInfoOld
    }
}
