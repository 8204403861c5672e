/*
 * Finds out which pyrometer is attached and connects it, or starts a simulator when asked. For
 * USB, a background thread opens the serial port and probes the device through the provider's
 * simple blocking adapter. It picks a pyrometer class from the USB product id and from which
 * commands answer with their expected byte count, and CT devices may first need a baud rate
 * search. On success the queued request processor is started, and once the pyrometer's own connect
 * completes, the provider's results are routed to it and the listener is told. The
 * recognitionThread field guards against overlapping connects and is cleared on each exit path so
 * a later call can retry.
 */
package com.prirolix.irmobile.pyrometer.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.util.Log;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.MyApplication;
import com.prirolix.irmobile.common.UsbMonitor;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.provider.ByteConverterProvider;
import com.prirolix.irmobile.pyrometer.type.CS;
import com.prirolix.irmobile.pyrometer.type.CSOld;
import com.prirolix.irmobile.pyrometer.type.CSmicro;
import com.prirolix.irmobile.pyrometer.type.CSvision;
import com.prirolix.irmobile.pyrometer.type.CTratio;
import com.prirolix.irmobile.pyrometer.type.CTv1;
import com.prirolix.irmobile.pyrometer.type.CTv2;
import com.prirolix.irmobile.pyrometer.type.Pyrometer;
import com.prirolix.irmobile.pyrometer.type.Simulator;

import java.io.IOException;

/**
 * Errors raised by the provider come back through the UsbServiceListener callbacks below and are
 * passed on to the current listener.
 */
public class PyrometerConnector implements UsbSerialProvider.UsbServiceListener {

    private final static String TAG = PyrometerConnector.class.getSimpleName();

    /**
     * Non-null only while a USB recognition thread is running; the simulator path never sets it.
     */
    private Thread recognitionThread;
    private Listener listener;

    UsbSerialProvider usbSerialProvider;
    Handler ConnectHandler;
    boolean ConnectHandleris_running= false;
    UsbMonitor usbMonitor;

    /**
     * Connects to a pyrometer.
     *
     * @param simulate    True, if a pyrometer simulator needs to be connected
     * @param listener    Callback when the connection was established
     */
    public void connect(boolean simulate, Context context, Listener listener) {
        // Set before the guard, so a repeated call during recognition redirects that run's
        // callbacks to the new listener, since the thread reads this.listener when it finishes.
        this.listener = listener;

        if (recognitionThread != null) return; // prevent multiple connect calls from the same context

        Log.d(TAG, "connect()");

        if (simulate) {
            Log.d(TAG, "run simulator...");
            Simulator pyrometer = new Simulator(null);
            pyrometer.connect(() -> this.listener.onPyrometerConnected(pyrometer));
            return;
        }


        // The context must be the MyApplication instance, otherwise this cast throws
        // ClassCastException.
        usbMonitor = ((MyApplication) context).usbMonitor;

        // Passing this makes disconnects and port errors arrive at onUsbDisconnected and
        // onConnectionError.
        usbSerialProvider = new UsbSerialProvider(usbMonitor, this);

        recognitionThread = new Thread(() -> {
            Log.d(TAG, "Try to open the USB port...");

            try {
                usbSerialProvider.openPort();
            }
            catch (IOException e) { // not able to open the Port
                    // Cleared so that a later connect call can try again.
                    Log.d(TAG, "Failed to open the port ");
                    recognitionThread = null;
                    // A failed open only reports an error; unlike the failures below it neither
                    // disconnects nor asks for a reconnect.
                    onConnectionError(e.getMessage());
                     return;
            }

            Pyrometer pyrometer;

            try {
                Log.d(TAG, "going to recoginze the Pyrometer ");
                pyrometer = recognizePyrometer(usbSerialProvider);
            }   catch (IOException e) {
                // An I/O failure while probing closes the provider and asks for a reconnect
                // without reporting an error message.
                e.printStackTrace();
                Log.d(TAG, "... IO Exception happened ");
                 usbSerialProvider.disconnect(null);

                recognitionThread = null;
                this.listener.issueReconnect(true);
                return;
            }

            if (pyrometer == null) {// wrong connection or non supported pyrometer
                 Log.d(TAG, "... pyromter == NULL ");
                usbSerialProvider.disconnect(null);
                recognitionThread = null;
                // Unlike an I/O failure, an unrecognised device both reports an error and asks for
                // a reconnect.
                onConnectionError("Cannot recognize pyrometer type");
                this.listener.issueReconnect(true);
                return;
            }
            Log.d(TAG, "Detected pyrometer of type " + pyrometer.getType().toString());

            // The request processor is started before the pyrometer's connect, whose completion
            // callback then hands the provider's results to the pyrometer.
            usbSerialProvider.startRequestProcessor();
            pyrometer.connect(() -> {
                // Old temperature listeners are dropped and the guard is cleared before the
                // listener hears about the new pyrometer.
                pyrometer.removeAllTemperatureListeners();
                usbSerialProvider.setListener(pyrometer);
                recognitionThread = null;
                this.listener.onPyrometerConnected(pyrometer);
            });
        });

        recognitionThread.setName("Pyrometer recognition thread");
        recognitionThread.start();
    }

    /**
     * Probing runs on the simple blocking adapter. It is closed only when no type was found, so on
     * success it stays open, and an IOException leaves it to the caller's disconnect.
     */
    private Pyrometer recognizePyrometer(UsbSerialProvider usbSerialProvider) throws IOException {
        usbSerialProvider.startSimpleUsbAdapter();

            Log.d(TAG, "StartSimpleUsbAdapter. ");

        Pyrometer pyrometer = determinePyrometerTypeAndBaudRate(usbSerialProvider);
        if (pyrometer != null) return pyrometer;

        usbSerialProvider.closeSimpleUsbAdapter();

            Log.d(TAG, "StoppingSimpleUsbAdapter. ");
        return null;
    }

    /**
     * Returns null when no USB device is present. Otherwise it stops burst mode, asks whether the
     * device needs checksums, and branches on the product id: 0x834E or 0xDE32 go to the CS
     * checks, any other id to the CT checks.
     */
    private Pyrometer determinePyrometerTypeAndBaudRate(UsbSerialProvider service) throws IOException {

        Log.e(TAG, "Determine Type and Baudrate ");
        UsbDevice usbDevice = service.getUsbDevice();
        if (usbDevice == null) {
            Log.e(TAG, "No USB device connected");
            return null;
        }
        // Delay to open the Port in the OS
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        service.sendCommand(PyrometerCommand.BurstModeOffwithChecksum); // stop burst mode
        Log.d(TAG, "Send  PyrometerCommand.CHECKSUM_REQUIRED");
        byte[] result = service.sendCommand(PyrometerCommand.CHECKSUM_REQUIRED);
        // Checksums are turned off only for a full-size reply whose first byte is 0; a short reply
        // leaves the provider's current setting.
        if (result.length == PyrometerCommand.CHECKSUM_REQUIRED.getAnswerSize()) {
            if (result[0] == 0) { // 0: checksum not required
                service.disableChecksum();
            }
        }
        int productId = usbDevice.getProductId();
        boolean isArduino = 0xDE32 == productId;
        // IOExceptions from the CS checks become null here, which leads to an error message plus a
        // reconnect, while those from the CT checks propagate and lead to a reconnect only.
        if (0x834E == productId || isArduino) {
            try {
                return determineCSType(service, isArduino);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return determineCTType(service);
        }
    }

    /**
     * Waits 250 ms for the device; when isArduino is set it first drops DTR and sends Clear
     * afterwards. A Waiting reply of the wrong size means null. A ModelInfo reply of the wrong
     * size selects CSOld; otherwise the first model string decides, e.g. one starting with "CSM"
     * gives CSmicro and any other gives CS.
     */
    private Pyrometer determineCSType(UsbSerialProvider service, boolean isArduino) throws IOException {
        if (isArduino) {
            service.setDTR(false);
            try { Thread.sleep(250); } catch (InterruptedException ignored) {}
            service.sendCommand(PyrometerCommand.Clear);
        } else {
            // Wait time to get USB Enumeration and after sending data
            try { Thread.sleep(250); } catch (InterruptedException ignored) {}
        }
        byte[] waitRawBytes = service.sendCommand(PyrometerCommand.Waiting);
        if (waitRawBytes.length != PyrometerCommand.Waiting.getAnswerSize()) {Log.e(TAG, "Wait-command failed"); return null; }
        service.sendCommand(PyrometerCommand.SetBaudrateTemp9600);
        ByteConverterProvider byteConverterProvider = new ByteConverterProvider();
        byte[] modelInfoBytes = service.sendCommand(PyrometerCommand.ModelInfo);
        if (modelInfoBytes.length != PyrometerCommand.ModelInfo.getAnswerSize()) {
            // The adapter is cleared before CSOld takes over, since the ModelInfo reply had an
            // unexpected size.
            service.clearSimpleUsbAdapter();
            return new CSOld(service);
        }
        byte[] modelNameBytes = service.sendCommand(new PyrometerRequest(PyrometerCommand.ModelStrings, (byte) 1));
        String[] modelStrings = byteConverterProvider.getModelStringsByteConverter().fromBytes(modelNameBytes);
        if (modelStrings[0].startsWith("CSM")) {
            return new CSmicro(service);
        } else {
            return new CS(service);
        }
    }

    private Pyrometer determineCTType(UsbSerialProvider service) throws IOException {
        // Baud rate probing is skipped for the vendor id VENDOR_ID_PRIROLIX, which keeps the
        // current port setting.
        if (service.getUsbDevice().getVendorId() != UsbMonitor.VENDOR_ID_PRIROLIX) {
            // A failed search ends recognition with null; a found rate is passed to the provider
            // for the commands that follow.
            BaudRate baudRate = determineBaudRate(service);
            if (baudRate == BaudRate.UNKNOWN) { Log.e(TAG, "Cannot determine CT baud rate"); return null; }
            service.setBaudrate(baudRate);
        }
        // The old ModelInfo query is tried first; only a device that does not answer it with full
        // size is asked the newer ModelInfo.
        byte[] modelInfoOldResponse = service.sendCommand(PyrometerCommand.ModelInfoOld);
        if (modelInfoOldResponse.length == PyrometerCommand.ModelInfoOld.getAnswerSize()) {
            return new CTv1(service);
        }
        byte[] modelInfoResponse = service.sendCommand(PyrometerCommand.ModelInfo);
        if (modelInfoResponse.length == PyrometerCommand.ModelInfo.getAnswerSize()) {
            ByteConverterProvider provider = new ByteConverterProvider();
            ModelInfo modelInfo = provider.getPyrometerInfoByteConverter().fromBytes(modelInfoResponse);
            // Checks run in this order and the first true one wins; a decoded model matching none
            // of them, or a short reply, gives null.
            if (modelInfo.isCSvision()) {
                return new CSvision(service);
            } else if (modelInfo.isRatio()) {
                return new CTratio(service);
            } else if (modelInfo.isCTxM()) {
                return new CTv2(service);
            }
        }
        Log.e(TAG, "Unknown CT pyrometer");
        return null;
    }


    /**
     * Tries each rate in the array's fixed order, in up to two passes. A rate is accepted when a
     * ProcessTemperature request gets a non-empty reply and a second one gets a reply of the same
     * length. An empty reply, a length mismatch or an IOException resets to UNKNOWN and moves on.
     * Example: no reply at 921600, then 5 and 5 bytes at 115200, returns 115200. If every rate
     * fails in both passes, UNKNOWN is returned.
     */
    private BaudRate determineBaudRate(UsbSerialProvider service) {
        BaudRate[] baudRateArray = {BaudRate._921600, BaudRate._115200, BaudRate._9600, BaudRate._57600, BaudRate._38400, BaudRate._19200};
        BaudRate baudRate = BaudRate.UNKNOWN;

        // Clearing around the burst-mode stop drains pending bytes so they are not counted as a
        // reply.
        service.clearSimpleUsbAdapter();
        service.stopBurstMode();
        service.clearSimpleUsbAdapter();


        for (int k = 0; k < 2; k++) {
            if (baudRate != BaudRate.UNKNOWN) break;

            for (int i = 0; i < baudRateArray.length; i++) {
                baudRate = baudRateArray[i];
                try {
                    byte[] result = service.sendCommand(PyrometerCommand.ProcessTemperature, baudRate);
                    Log.d(TAG, String.format("Check baud bate %s: first answer size = %d", baudRate, result.length));
                    if (result.length == 0) {
                        baudRate = BaudRate.UNKNOWN;
                        continue;
                    }

                    byte[] result2 = service.sendCommand(PyrometerCommand.ProcessTemperature, baudRate);
                    Log.d(TAG, String.format("Second answer size = %d", result2.length));
                    if (result.length == result2.length) {
                        Log.d(TAG, String.format("Baud rate = %s successfully determined", baudRate));
                        // Leaves the inner loop with baudRate still set, which makes the outer
                        // check stop too.
                        break;
                    }
                } catch (IOException ex) {
                    Log.d(TAG, ex.toString());
                }
                baudRate = BaudRate.UNKNOWN;
            }
        }

        // Drains any remaining bytes so the model queries start from an empty line.
        service.clearSimpleUsbAdapter();
        return baudRate;
    }

    //region UsbServiceListener
    @Override
    public void onUsbDisconnected() {
            onConnectionError("USB disconnected");
    }

    @Override
    public void onConnectionError(String message) {
            // Only the log keeps the message; the listener always gets the generic
            // connection-error resource.
            Log.e(TAG, message == null ? "Unknown connection error" : message);
            listener.onConnectionError(R.string.message_connection_error);

    }

    @Override
    public void onException(int messageId, Exception e) {
        // Unlike onConnectionError, the caller's message id is passed through unchanged.
        listener.onConnectionError(messageId);
    }
    //endregion

    public interface Listener {
        void onPyrometerConnected(Pyrometer pyrometer);
        void onConnectionError(int messageId);

        /**
         * Called with true when recognition failed after the port was opened.
         */
        void issueReconnect(boolean reconnect);
    }
}
