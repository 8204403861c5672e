package com.prirolix.irmobile.pyrometer.usb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;

import com.prirolix.irmobile.common.UsbMonitor;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Test stand-in for a pyrometer behind a CP210x USB-serial bridge: its USB device, and the USB
 * connection to it. It answers a request only while the bridge's line runs at the device's baud
 * rate, with the answer given for that request. A request whose command has no byte code reaches
 * the device as the checksum 0x00 alone: those get the answers given for them, in order. Any other
 * request, except zero padding, gets the default answer, if one is set.
 */
public class FakePyrometerDevice extends UsbDeviceConnection {

    /**
     * The device that monitor() sets as the pyrometer and that this connection is built on.
     */
    public final UsbDevice device;
    /** The frames the device received, as hex. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /**
     * This answers any request without its own answer that starts with a nonzero byte, and
     * codeless requests once their queue is empty. Null leaves them unanswered.
     */
    public volatile byte[] defaultAnswer;
    /** Requests to leave unanswered before answering again. */
    public volatile int requestsToIgnore;

    /**
     * The device answers only while lineBaudRate equals this.
     */
    private final int baudRate;
    /**
     * This starts at 0, so nothing is answered until a SET_BAUDRATE control transfer arrives.
     */
    private volatile int lineBaudRate;
    /**
     * Answers are keyed by the hex of the frame that getFullByteCommand(false) builds. A sent
     * frame matches only if it is built the same way.
     */
    private final Map<String, byte[]> answers = new ConcurrentHashMap<>();
    private final Queue<byte[]> codelessAnswers = new ConcurrentLinkedQueue<>();
    /**
     * Bytes waiting for bulk IN reads. Answers are appended, so unread answers run together.
     */
    private final Queue<Byte> incoming = new ConcurrentLinkedQueue<>();

    private FakePyrometerDevice(UsbDevice device, int baudRate) {
        super(device);
        this.device = device;
        this.baudRate = baudRate;
    }

    /**
     * Builds one vendor-specific interface with 64-byte bulk endpoints: 0x81 IN and 0x01 OUT. The
     * tests use 0x10C4/0x80C4 for a CP210x port.
     */
    public static FakePyrometerDevice create(int vendorId, int productId, int baudRate) {
        UsbInterface usbInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0, 0);
        configuration.setInterfaces(new Parcelable[]{usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false).build(new IUsbSerialReader.Default());
        return new FakePyrometerDevice(device, baudRate);
    }

    public static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        return bytes;
    }

    public static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        // Writes lowercase two-digit pairs, so bytes(0x04, 0xE2) gives "04e2". Received frames and
        // answer keys are compared in this form.
        for (byte b : bytes) builder.append(String.format("%02x", b & 0xFF));
        return builder.toString();
    }

    public void answer(PyrometerRequest request, int... answer) {
        // A later answer for the same request replaces the earlier one.
        answers.put(hex(request.getFullByteCommand(false)), bytes(answer));
    }

    public void answer(PyrometerCommand command, int... answer) {
        answer(PyrometerRequest.withCommand(command), answer);
    }

    /**
     * Each codeless request takes the next of these, and each one is used only once.
     */
    public void answerCodelessInOrder(byte[]... answers) {
        for (byte[] answer : answers) codelessAnswers.add(answer);
    }

    /**
     * A UsbMonitor whose pyrometer is this device, opened through this connection.
     */
    public UsbMonitor monitor(Context context) throws Exception {
        Constructor<UsbMonitor> constructor = UsbMonitor.class.getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        UsbMonitor monitor = constructor.newInstance(context);
        monitor.pyrometerDevice = device;
        monitor.usbManager = new UsbManager(context, null) {
            @Override
            public UsbDeviceConnection openDevice(UsbDevice usbDevice) {
                // All USB traffic of the monitor therefore reaches controlTransfer and
                // bulkTransfer below.
                return FakePyrometerDevice.this;
            }
        };
        return monitor;
    }

    /**
     * A UsbSerialProvider with its port open on this device and its request processor running.
     */
    public UsbSerialProvider openProvider(Context context, UsbSerialProvider.UsbServiceListener listener) throws Exception {
        UsbSerialProvider provider = new UsbSerialProvider(monitor(context), listener);
        // The port must be open before the request processor starts.
        provider.openPort();
        provider.startRequestProcessor();
        return provider;
    }

    /**
     * Runs the main looper, where the answers are delivered, until the condition holds.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The wait is limited to 10 s, after which the assertion fails with its message.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the threads that write and read time to run.
            Thread.sleep(5);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    @Override
    public int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        if (requestType == 0x41 && request == 0x1E) {   // CP210x SET_BAUDRATE, little endian
            // The rate is four little-endian bytes: 57600 = 0xE100 arrives as 00 E1 00 00.
            lineBaudRate = (buffer[0] & 0xFF) | (buffer[1] & 0xFF) << 8 | (buffer[2] & 0xFF) << 16 | (buffer[3] & 0xFF) << 24;
        } else if (requestType == 0x41 && request == 0x12 && (value & 0x0A) != 0) {   // PURGE receive
            // Either bit 0x02 or 0x08 counts. Clearing drops unread answers, so a late answer is
            // not read as the next request's.
            incoming.clear();
        }
        // Every control transfer reports the whole length as sent.
        return length;
    }

    @Override
    public int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            // The buffer may be longer than the frame, so only the first length bytes count.
            byte[] frame = java.util.Arrays.copyOf(buffer, length);
            received.add(hex(frame));
            byte[] answer = answerTo(frame);
            // requestsToIgnore only counts requests that would have been answered at the right
            // rate.
            if (answer != null && lineBaudRate == baudRate) {
                if (requestsToIgnore > 0) requestsToIgnore--;
                else for (byte b : answer) incoming.add(b);
            }
            return length;
        }
        int count = 0;
        Byte b;
        while (count < length && (b = incoming.poll()) != null) buffer[count++] = b;
        // With nothing waiting, this returns -1 at once instead of waiting for the timeout.
        return count == 0 ? -1 : count;
    }

    private byte[] answerTo(byte[] frame) {
        byte[] answer = answers.get(hex(frame));
        if (answer != null) return answer;
        // A codeless request is the single byte 0x00.
        if (frame.length == 1 && frame[0] == 0) {
            answer = codelessAnswers.poll();
            return answer != null ? answer : defaultAnswer;
        }
        // zero padding (Clear) is not answered
        return frame[0] != 0 ? defaultAnswer : null;
    }
}
