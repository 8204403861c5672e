/*
 * Sends one request at a time over a serial port and returns whatever reply arrives, for probing a
 * device before queued processing starts. Each send purges both hardware buffers, writes, and
 * collects reply bytes until a read returns nothing.
 */
package com.prirolix.irmobile.pyrometer.usb;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.io.IOException;
import java.util.Arrays;

public class SimpleUsbAdapter {

    /**
     * Milliseconds for each write and each read; since a reply ends only on an empty read, every
     * send waits at least one extra timeout.
     */
    private final static int TIMEOUT = 100;
    private static final int BYTE_BUFFER_LENGTH = 64;

    private UsbSerialPort port;

    public SimpleUsbAdapter(UsbSerialPort port) {
        this.port = port;
    }

    public byte[] sendCommand(PyrometerCommand command, BaudRate baudRate) throws IOException {
        try {
            port.purgeHwBuffers(true, true);
            // The port is reconfigured on every call, which lets the baud search try rates one by
            // one; only the bare command code is sent, with no parameters or checksum.
            port.setParameters(baudRate.getValue(), UsbSerialProvider.CONFIG_DATABITS, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
            byte[] buffer = new byte[BYTE_BUFFER_LENGTH];

            port.purgeHwBuffers(true, true);
            port.write(command.getCode(), TIMEOUT);
            int len = read(buffer);

            // An unanswered command yields an empty array rather than an exception.
            return Arrays.copyOf(buffer, len);
        } catch (IOException ex) {
            throw new IOException("Error sending command " + command.toString() + " at baudrate "
                    + baudRate, ex);
        }
    }

    /**
     * Uses the port's current settings and the full frame with parameters and checksum.
     */
    public byte[] sendCommand(PyrometerRequest request, boolean disableChecksum) throws IOException {
        byte[] buffer = new byte[BYTE_BUFFER_LENGTH];
        port.purgeHwBuffers(true, true);
        port.write(request.getFullByteCommand(disableChecksum), TIMEOUT);
        int len = read(buffer);
        return Arrays.copyOf(buffer, len);
    }

    private int read(byte[] buffer) throws IOException {
        int bufferSize = buffer.length;
        int bytesReadUntilNow = 0;
        byte[] readByteBuffer = new byte[bufferSize];
        while (true) {
            int bytesRead = port.read(readByteBuffer, TIMEOUT);
            if (bytesRead == 0) break;
            bytesReadUntilNow += bytesRead;
            // Checked before copying, so more than 64 bytes in total throws instead of overrunning
            // the buffer.
            if (bytesReadUntilNow > bufferSize) {
                throw new IOException("buffer overflow");
            }
            System.arraycopy(readByteBuffer, 0, buffer, bytesReadUntilNow - bytesRead, bytesRead);
        }
        return bytesReadUntilNow;
    }

    /**
     * Writes ten zero bytes, purges, and drains what follows; failures are ignored.
     */
    public void clear() {
        try {
            port.write(new byte[10], TIMEOUT);
            port.purgeHwBuffers(true, true);
            read(new byte[BYTE_BUFFER_LENGTH]);
        } catch (IOException ignored) {}
    }
}
