// Stand-in replacement for usb-serial-for-android's FtdiSerialDriver: drives a single-port FTDI
// USB-to-UART bridge (FT232R/FT232B family, 3 MHz baud clock) with its vendor control requests.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class FtdiSerialDriver implements UsbSerialDriver {

    private final UsbDevice mDevice;
    private final UsbSerialPort mPort;

    public FtdiSerialDriver(UsbDevice device) {
        mDevice = device;
        mPort = new FtdiSerialPort(device, 0);
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(mPort);
    }

    public class FtdiSerialPort extends CommonUsbSerialPort {

        private static final int REQTYPE_HOST_TO_DEVICE = 0x40;
        private static final int REQTYPE_DEVICE_TO_HOST = 0xC0;

        private static final int SIO_RESET = 0;
        private static final int SIO_MODEM_CTRL = 1;
        private static final int SIO_SET_BAUD_RATE = 3;
        private static final int SIO_SET_DATA = 4;
        private static final int SIO_GET_MODEM_STATUS = 5;

        private static final int RESET_SIO = 0, PURGE_RX = 1, PURGE_TX = 2;
        private static final int MODEM_DTR = 0x0001, MODEM_RTS = 0x0002, MODEM_DTR_MASK = 0x0100, MODEM_RTS_MASK = 0x0200;
        private static final int STATUS_CTS = 0x10, STATUS_DSR = 0x20, STATUS_RI = 0x40, STATUS_RLSD = 0x80;
        /** Each bulk IN packet starts with two modem status bytes. */
        private static final int STATUS_BYTES = 2;
        /** Encoding of the eighths of the baud divisor. */
        private static final int[] FRACTION_CODE = {0, 3, 2, 4, 1, 5, 6, 7};

        private boolean dtr;
        private boolean rts;

        FtdiSerialPort(UsbDevice device, int portNumber) {
            super(device, portNumber);
        }

        @Override
        public UsbSerialDriver getDriver() {
            return FtdiSerialDriver.this;
        }

        private void control(int request, int value, int index) throws IOException {
            checkOpen();
            int result = mConnection.controlTransfer(REQTYPE_HOST_TO_DEVICE, request, value, index, null, 0, CONTROL_TIMEOUT_MILLIS);
            if (result < 0) throw new IOException("FTDI control request " + request + " failed: " + result);
        }

        private void control(int request, int value) throws IOException {
            control(request, value, mPortNumber + 1);
        }

        private int modemStatus() throws IOException {
            checkOpen();
            byte[] status = new byte[2];
            int result = mConnection.controlTransfer(REQTYPE_DEVICE_TO_HOST, SIO_GET_MODEM_STATUS, 0, mPortNumber + 1, status, 2, CONTROL_TIMEOUT_MILLIS);
            if (result != 2) throw new IOException("FTDI modem status failed: " + result);
            return status[0] & 0xFF;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            claimInterface(connection);
            try {
                control(SIO_RESET, RESET_SIO);
            } catch (IOException e) {
                mConnection = null;
                throw e;
            }
        }

        /**
         * Reads until data came or the timeout passed: the chip answers with status-only packets
         * while it has no data.
         */
        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            long deadline = System.nanoTime() + timeoutMillis * 1_000_000L;
            int packetSize = Math.max(mBulkIn.getMaxPacketSize(), STATUS_BYTES + 1);
            synchronized (mReadBufferLock) {
                while (true) {
                    int remaining = (int) Math.max((deadline - System.nanoTime()) / 1_000_000L, 1);
                    int received = bulkRead(dest.length, remaining);
                    int count = 0;
                    for (int packet = 0; packet < received; packet += packetSize) {
                        int length = Math.min(packetSize, received - packet) - STATUS_BYTES;
                        if (length > 0) {
                            System.arraycopy(mReadBuffer, packet + STATUS_BYTES, dest, count, length);
                            count += length;
                        }
                    }
                    if (count > 0 || received == 0 || System.nanoTime() >= deadline) return count;
                }
            }
        }

        /**
         * Unlike the library, which throws IllegalArgumentException for a baud rate of zero or
         * below and for data bits, parity or stop bits it does not know, this stub checks no
         * argument and passes the values on unchecked.
         */
        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // divisor of the 3 MHz clock in eighths
            int divisor8 = (24_000_000 + baudRate / 2) / baudRate;
            int encoded = (divisor8 >> 3) | (FRACTION_CODE[divisor8 & 7] << 14);
            if (divisor8 == 8) encoded = 0;         // 3 MBd
            else if (divisor8 == 12) encoded = 1;   // 2 MBd
            control(SIO_SET_BAUD_RATE, encoded & 0xFFFF, encoded >> 16);
            control(SIO_SET_DATA, dataBits | (parity << 8) | ((stopBits == STOPBITS_1 ? 0 : 2) << 11));
        }

        @Override
        public boolean getCD() throws IOException {
            return (modemStatus() & STATUS_RLSD) != 0;
        }

        @Override
        public boolean getCTS() throws IOException {
            return (modemStatus() & STATUS_CTS) != 0;
        }

        @Override
        public boolean getDSR() throws IOException {
            return (modemStatus() & STATUS_DSR) != 0;
        }

        @Override
        public boolean getDTR() {
            return dtr;
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            control(SIO_MODEM_CTRL, MODEM_DTR_MASK | (value ? MODEM_DTR : 0));
            dtr = value;
        }

        @Override
        public boolean getRI() throws IOException {
            return (modemStatus() & STATUS_RI) != 0;
        }

        @Override
        public boolean getRTS() {
            return rts;
        }

        @Override
        public void setRTS(boolean value) throws IOException {
            control(SIO_MODEM_CTRL, MODEM_RTS_MASK | (value ? MODEM_RTS : 0));
            rts = value;
        }

        @Override
        public boolean purgeHwBuffers(boolean purgeReadBuffers, boolean purgeWriteBuffers) throws IOException {
            if (purgeReadBuffers) control(SIO_RESET, PURGE_RX);
            if (purgeWriteBuffers) control(SIO_RESET, PURGE_TX);
            return true;
        }
    }
}
