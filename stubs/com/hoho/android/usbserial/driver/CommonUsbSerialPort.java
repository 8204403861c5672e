// Stand-in replacement for usb-serial-for-android's CommonUsbSerialPort: the state of a serial port
// on one USB interface (connection, buffers and their locks), and the bulk transfers that the
// Cp21xx and FTDI ports share.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

abstract class CommonUsbSerialPort implements UsbSerialPort {

    static final int CONTROL_TIMEOUT_MILLIS = 5000;
    private static final int BUFFER_SIZE = 16 * 1024;

    protected final UsbDevice mDevice;
    protected final int mPortNumber;
    protected UsbDeviceConnection mConnection;

    protected final Object mReadBufferLock = new Object();
    protected final Object mWriteBufferLock = new Object();
    protected byte[] mReadBuffer = new byte[BUFFER_SIZE];
    protected byte[] mWriteBuffer = new byte[BUFFER_SIZE];

    UsbEndpoint mBulkIn;
    UsbEndpoint mBulkOut;

    CommonUsbSerialPort(UsbDevice device, int portNumber) {
        mDevice = device;
        mPortNumber = portNumber;
    }

    /**
     * Claims the interface of this port and takes its bulk endpoints.
     */
    void claimInterface(UsbDeviceConnection connection) throws IOException {
        if (mConnection != null) throw new IOException("Already open");
        UsbInterface usbInterface = mDevice.getInterface(mPortNumber);
        if (!connection.claimInterface(usbInterface, true)) {
            throw new IOException("Cannot claim interface " + mPortNumber);
        }
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
            if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) mBulkIn = endpoint;
            else mBulkOut = endpoint;
        }
        if (mBulkIn == null || mBulkOut == null) throw new IOException("No bulk endpoints on interface " + mPortNumber);
        mConnection = connection;
    }

    void checkOpen() throws IOException {
        if (mConnection == null) throw new IOException("Port not open");
    }

    /**
     * One bulk IN transfer into mReadBuffer (the caller holds mReadBufferLock).
     *
     * @return bytes received, 0 on timeout or error
     */
    int bulkRead(int length, int timeoutMillis) throws IOException {
        checkOpen();
        int count = mConnection.bulkTransfer(mBulkIn, mReadBuffer, Math.min(length, mReadBuffer.length), timeoutMillis);
        return Math.max(count, 0);
    }

    @Override
    public int write(byte[] src, int timeoutMillis) throws IOException {
        checkOpen();
        int offset = 0;
        while (offset < src.length) {
            int length = Math.min(src.length - offset, mWriteBuffer.length);
            int written;
            synchronized (mWriteBufferLock) {
                System.arraycopy(src, offset, mWriteBuffer, 0, length);
                written = mConnection.bulkTransfer(mBulkOut, mWriteBuffer, length, timeoutMillis);
            }
            if (written <= 0) {
                throw new IOException("Error writing " + length + " bytes at offset " + offset + " of " + src.length);
            }
            offset += written;
        }
        return offset;
    }

    @Override
    public void close() throws IOException {
        checkOpen();
        try {
            mConnection.releaseInterface(mDevice.getInterface(mPortNumber));
            mConnection.close();
        } finally {
            mConnection = null;
        }
    }
}
