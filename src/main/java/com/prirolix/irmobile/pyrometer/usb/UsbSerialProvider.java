/*
 * Owns the serial link to the USB device that UsbMonitor reports. openPort picks a serial driver
 * from the device's vendor and product IDs, opens the first port, and configures it at the stored
 * baud rate with DTR raised. After that, one of two modes carries traffic: a synchronous adapter
 * that returns reply bytes for each call, or a request processor on a single background thread
 * whose results are posted back through a Handler. The mode field gates the send paths, and
 * disconnect tears down whichever mode is active before closing the port and connection.
 */
package com.prirolix.irmobile.pyrometer.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Handler;
import android.util.Log;

import com.hoho.android.usbserial.driver.Cp21xxSerialDriver;
import com.hoho.android.usbserial.driver.FtdiSerialDriver;
import com.hoho.android.usbserial.driver.STM32SerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.CompletionCallback;
import com.prirolix.irmobile.common.UsbMonitor;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UsbSerialProvider implements UsbMonitor.DeviceDetachedListener {
    private static final String TAG = UsbSerialProvider.class.getSimpleName();

    /**
     * Fixed 8N1 framing (8 data bits, no parity, one stop bit), used by openPort and by every
     * baud-rate change; only the rate varies.
     */
    static final int CONFIG_PARITY = UsbSerialPort.PARITY_NONE;
    static final int CONFIG_STOPBITS = UsbSerialPort.STOPBITS_1;
    static final int CONFIG_DATABITS = 8;

    /**
     * Rate applied by openPort and replaced by setBaudrate; a port opened before any change runs
     * at 9600.
     */
    private BaudRate baudRate = BaudRate._9600;
    /**
     * One-way switch: nothing here turns it back on. Synchronous sends read it on every call, but
     * a request processor gets a copy of the boolean only when it is created, so disabling it
     * after startRequestProcessor leaves the running processor unchanged.
     */
    private boolean disableChecksum;
    private UsbDeviceConnection usbDeviceConnection;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * processor callbacks run there and not on the executor thread.
     */
    private Handler handler = new Handler();
    private UsbSerialPort usbSerialPort = null;               // to write to and read from the usb port
    /**
     * Last DTR level set through setDTR, kept so resetDTR can pulse the line and come back to it.
     */
    private boolean dtr;

    public UsbServiceListener listener;
    private SimpleUsbAdapter simpleUsbAdapter;
    private UsbMonitor usbMonitor;

    private static final int MODE_NONE = 0;
    private static final int MODE_SIMPLEUSBADAPTER = 1;
    private static final int MODE_USBREQUESTPROCESSOR = 2;
    /**
     * Decides which path may talk to the port. sendCommand with a request or with a baud rate, and
     * clearSimpleUsbAdapter, need MODE_SIMPLEUSBADAPTER; executeCommand needs
     * MODE_USBREQUESTPROCESSOR. Only one mode holds at a time.
     */
    private int mode = MODE_NONE;

    /**
     * A single worker thread, so a newly submitted processor waits behind any earlier run that has
     * not yet returned.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private UsbRequestProcessor usbRequestProcessor;
    /**
     * Number of stop attempts sent at each baud rate in stopBurstMode.
     */
    private static final int BURST_MODE_STOPS = 5;

    @Override
    public void onDeviceDetached() {
        // Passes the detach notice straight on; listener must already be set, because it is not
        // null-checked here.
        listener.onUsbDisconnected();
    }

    public interface UsbServiceListener {
        void onUsbDisconnected();

        void onConnectionError(String s);

        void onException(int value, Exception e);
    }

    /**
     * Registers this object as the monitor's detach listener, so constructing it is enough to
     * route detach events to listener.
     */
    public UsbSerialProvider(UsbMonitor usbMonitor, UsbServiceListener listener) {
        this.listener = listener;
        this.usbMonitor = usbMonitor;
        usbMonitor.setDeviceDetachedListener(this);
    }

    public void setListener(UsbServiceListener listener) {
        this.listener = listener;
    }

    public void startSimpleUsbAdapter() {
        // Wraps whatever port openPort left in usbSerialPort, so openPort must run first.
        // Switching the mode is what lets the synchronous sendCommand calls through.
        simpleUsbAdapter = new SimpleUsbAdapter(usbSerialPort);
        mode = MODE_SIMPLEUSBADAPTER;
    }

    public void closeSimpleUsbAdapter() {
        // Mode is dropped before the adapter is cleared, so any later send fails the mode check
        // instead of reaching a cleared adapter.
        mode = MODE_NONE;
        if (simpleUsbAdapter != null) {
            simpleUsbAdapter.clear();
            simpleUsbAdapter = null;
        }
    }

    public void setDTR(boolean dtr) throws IOException {
        Log.d(TAG, String.format("setDTR = %b", dtr));
        this.dtr = dtr;
        // Needs an opened port. The stored value changes before the port call, so it keeps the new
        // level even if that call throws.
        usbSerialPort.setDTR(dtr);
    }

    void disableChecksum() {
        Log.d(TAG, "Checksum calculation was disabled");
        disableChecksum = true;
    }

    public UsbDevice getUsbDevice() {
        return usbMonitor.getPyrometerDevice();
    }

    // find correct port
    private UsbSerialPort getPort(UsbSerialDriver driver) {
        // Only the first port is used. An empty list gives null, which openPort turns into an
        // IOException; extra ports only log a warning.
        List<UsbSerialPort> ports = driver.getPorts();
        if (ports.size() < 1) {
            Log.w(TAG, "No USB ports found");
            return null;
        }

        Log.d(TAG, String.format("+ %s: %s port%s", driver, ports.size(), ports.size() == 1 ? "" : "s"));
        if (ports.size() > 1) {
            Log.w(TAG, "More than one USB port found");
        }

        return ports.get(0);
    }

    // find correct driver
    private UsbSerialDriver createSerialDriver(UsbDevice device) {
        // The driver is chosen by vendor ID, then by product ID. An unlisted product under a known
        // vendor, or any other vendor, leaves null: vendor 1027 with product 56882 gets
        // FtdiSerialDriver, but vendor 1027 with product 1 returns null.
        final int vendorId = device.getVendorId();
        final int productId = device.getProductId();

        UsbSerialDriver driver = null;
        if (vendorId == UsbMonitor.VENDOR_ID_PRIROLIX) {
            driver = new STM32SerialDriver(device);
        } else if (vendorId == 4292) {
            //CP210x
            switch (productId) {
                case 32964:
                case 33611:
                case 33614:
                case 34043:
                case 34056:
                    driver = new Cp21xxSerialDriver(device);
                    break;
            }
        } else if (vendorId == 1027) {
            //FTDI
            switch (productId) {
                case 56882:
                case 56883:
                    driver = new FtdiSerialDriver(device);
                    break;
            }
        }
        return driver;
    }

    public void executeCommand(PyrometerRequestGroup requestGroup) {
        // Being in the wrong mode, or having no processor yet, only logs and drops the group; no
        // error reaches the listener.
        if (mode != MODE_USBREQUESTPROCESSOR) {
            Log.e(TAG, "should execute command, but is not in USB_REQUEST_MODE");
            return;
        }

        if (usbRequestProcessor == null) {
            Log.w(TAG, "Can't execute request: " + requestGroup + ". Request processor is not initialized yet");
            return;
        }

        // Results return asynchronously through requestProcessorListener.onRequestGroupResult, on
        // the handler thread.
        usbRequestProcessor.enqueueCommands(requestGroup);
    }

    public byte[] sendCommand(PyrometerRequest request) throws IOException {
        // Outside adapter mode, the listener hears of a connection error before the IOException is
        // thrown, so the caller and the listener both see the failure.
        if (mode != MODE_SIMPLEUSBADAPTER) {
            IOException exception = new IOException("Mode not SimpleAdapter, but " + mode);
            listener.onConnectionError(null);
            throw exception;
        }
        return simpleUsbAdapter.sendCommand(request, disableChecksum);
    }

    public byte[] sendCommand(PyrometerCommand command) throws IOException {
        // Wraps the bare command in a request and calls the adapter with no mode check, so
        // simpleUsbAdapter must already exist.
        return simpleUsbAdapter.sendCommand(PyrometerRequest.withCommand(command), disableChecksum);
    }

    public byte[] sendCommand(PyrometerCommand command, BaudRate currentBaudRate) throws IOException {
        if (mode != MODE_SIMPLEUSBADAPTER) {
            IOException exception = new IOException("Mode not SimpleAdapter, but " + mode);
            listener.onConnectionError(null);
            throw exception;
        }

        // This overload hands the adapter the baud rate instead of the checksum flag.
        return simpleUsbAdapter.sendCommand(command, currentBaudRate);
    }

    public void clearSimpleUsbAdapter() {
        if (mode != MODE_SIMPLEUSBADAPTER) {
            listener.onConnectionError(null);
            return;
        }

        simpleUsbAdapter.clear();
    }

    public void disconnect(CompletionCallback completeCallback) {
        // Each branch leaves mode at MODE_NONE. The callback runs after the port and connection
        // close; if a processor is running, it runs whenever that processor's stop completes it.
        switch (mode) {
            case MODE_NONE:
                closeConnection(completeCallback);
                return;

            case MODE_SIMPLEUSBADAPTER:
                mode = MODE_NONE;
                simpleUsbAdapter = null;
                closeConnection(completeCallback);
                return;

            case MODE_USBREQUESTPROCESSOR:
                mode = MODE_NONE;
                // The wrapper turns a null callback into a no-op, so the processor always receives
                // a non-null callback.
                stopRequestProcessor(() -> {
                    if (completeCallback != null) {
                        completeCallback.onComplete();
                    }
                });
                return;
        }
    }

    private void closeConnection() {
        closeConnection(null);
    }

    private void closeConnection(CompletionCallback completeCallback) {
        // A port close error is logged, not thrown, so the device connection still closes and the
        // callback still runs.
        if (usbSerialPort != null) {
            try {
                Log.d(TAG, "Closing USB port...");
                usbSerialPort.close();
                Log.d(TAG, "USB port was closed");
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        if (usbDeviceConnection != null) {
            Log.d(TAG, "Closing USB connection...");
            usbDeviceConnection.close();
            Log.d(TAG, "USB connection was closed");
        }

        Log.d(TAG, "Delete USB request processor");
        // Dropping the reference makes isRequestProcessorRunning false, and executeCommand refuses
        // groups until startRequestProcessor runs again.
        usbRequestProcessor = null;

        if (completeCallback != null) {
            completeCallback.onComplete();
        }
    }

    public void openPort() throws IOException {
        Log.d(TAG, "openPort()");
        // Steps run in a fixed order: driver by IDs, device connection, first port, open on that
        // connection, DTR high, then line parameters. Each missing piece ends with an IOException.
        // A failure after openDevice leaves usbDeviceConnection set, for closeConnection to close
        // later.
        UsbDevice usbDevice = usbMonitor.getPyrometerDevice();

        UsbSerialDriver driver = createSerialDriver(usbDevice);
        if (driver == null) {
            throw new IOException("USB serial driver not found");
        }

        usbDeviceConnection = usbMonitor.getUsbManager().openDevice(usbDevice);
        if (usbDeviceConnection == null) {
            Log.e(TAG, "Connection is null");
            throw new IOException("Cannot open device");
        }

        usbSerialPort = getPort(driver);

        if (usbSerialPort == null) {
            Log.e(TAG, "Port is null");
            throw new IOException("Cannot get device port");
        }

        Log.d(TAG, "Initializing port");
        usbSerialPort.open(usbDeviceConnection);
        // setDTR also records true in dtr, so a later resetDTR pulses the line low, then high.
        setDTR(true);
        usbSerialPort.setParameters(baudRate.getValue(), CONFIG_DATABITS, CONFIG_STOPBITS, CONFIG_PARITY);
    }

    // stop any existing request processor and submit a new one
    public void startRequestProcessor() {
        Log.d(TAG, "Create new USB request processor and submit to executor. Executor isShutDown(): " + executor.isShutdown());
        // Mode switches before the old processor is told to stop, so synchronous sends are refused
        // from this point on.
        mode = MODE_USBREQUESTPROCESSOR;

        if (usbRequestProcessor != null) {
            // Null asks for no completion notice. The old run may still be finishing when the new
            // one is submitted; the single-thread executor makes the new one wait for it.
            usbRequestProcessor.stop(null);
        }

        // The driver type is read from the open port, so openPort must have succeeded. The
        // processor is told whether it is talking to an FTDI device.
        boolean isFtdiSerialDriver = usbSerialPort.getDriver() instanceof FtdiSerialDriver;
        usbRequestProcessor = new UsbRequestProcessor(usbSerialPort, requestProcessorListener, isFtdiSerialDriver, disableChecksum);
        executor.submit(usbRequestProcessor);
        Log.d(TAG, "InitRequestProcessor() - executed !");
    }

    private boolean isRequestProcessorRunning() {
        // False both before any processor exists and after closeConnection clears it.
        return usbRequestProcessor != null && usbRequestProcessor.isRunning();
    }

    // attempt to terminate requests and cmd processing
    private void stopRequestProcessor(CompletionCallback completionCallback) {
        // With no running processor there is nothing to wait for, so the connection closes at
        // once. Otherwise, closing and the callback are left to the processor's stop.
        if (!isRequestProcessorRunning()) {
            closeConnection(completionCallback);
        } else {
            usbRequestProcessor.stop(completionCallback);
        }
    }

    private UsbRequestProcessor.Listener requestProcessorListener = new UsbRequestProcessor.Listener() {
        @Override
        public void onRequestGroupResult(PyrometerRequestGroup pyrometerRequestGroup, Map<PyrometerRequest, byte[]> requestsResult) {
            // Each group's own listener runs on the handler thread. An IOException it throws
            // becomes a connection error for the service listener.
            handler.post(() -> {
                try {
                    pyrometerRequestGroup.listener.onResult(requestsResult);
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                    listener.onConnectionError(null);
                }
            });
        }

        @Override
        public void onRunEndingError(final Exception e) {
            // Stops processing first, then reports R.string.message_connection_error with the
            // cause; both steps run on the handler thread.
            handler.post(() -> {
                stopRequestProcessor(null);
                if (listener != null) {
                    listener.onException(R.string.message_connection_error, e);
                }
            });
        }

        @Override
        public void resetDTR() throws IOException {
            // Does nothing until a port exists.
            if (usbSerialPort == null) {
                return;
            }

            Log.d(TAG, "resetDTR()");
            // Drives DTR to the opposite of the stored level and straight back, giving a pulse:
            // with dtr true the line goes low, then high.
            usbSerialPort.setDTR(!dtr);
            usbSerialPort.setDTR(dtr);
        }
    };

    public BaudRate getBaudRate() {
        return baudRate;
    }

    public void setBaudrate(BaudRate baudrate) throws IOException {
        // Both hardware buffers are purged before and after the rate change, so bytes framed at
        // the old rate are neither read nor sent at the new one.
        this.baudRate = baudrate;
        usbSerialPort.purgeHwBuffers(true, true);
        usbSerialPort.setParameters(baudrate.getValue(), CONFIG_DATABITS, CONFIG_STOPBITS, CONFIG_PARITY);
        usbSerialPort.purgeHwBuffers(true, true);
    }

    public void stopBurstMode() {
        // 9600 is tried first and 115200 second, so afterwards the port is left at 115200 and
        // getBaudRate returns _115200.
        stopBurstMode(BaudRate._9600);
        stopBurstMode(BaudRate._115200);
    }

    private void stopBurstMode(BaudRate baudrate) {
        // Sends SetBurstMode with argument 0 five times per rate, ten sends in all. Each
        // IOException is swallowed so the remaining attempts still run. This includes the one
        // thrown outside adapter mode, which also reports a connection error each time.
        for (int i = 0; i < BURST_MODE_STOPS; i++) {
            try {
                setBaudrate(baudrate);
                sendCommand(new PyrometerRequest(PyrometerCommand.SetBurstMode, (byte)0));
                Log.d(TAG, "stop burst mode");
            } catch (IOException ignored) {
            }
        }
    }
}
