// Stand-in replacement for usb-serial-for-android's Cp21xxSerialDriver: drives a Silicon Labs
// CP210x USB-to-UART bridge with its vendor control requests (one port per interface).
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Cp21xxSerialDriver implements UsbSerialDriver {

    private final UsbDevice mDevice;
    private final List<UsbSerialPort> mPorts = new ArrayList<>();

    public Cp21xxSerialDriver(UsbDevice device) {
        mDevice = device;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            mPorts.add(new Cp21xxSerialPort(device, i));
        }
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return mPorts;
    }

    public class Cp21xxSerialPort extends CommonUsbSerialPort {

        private static final int REQTYPE_HOST_TO_INTERFACE = 0x41;
        private static final int REQTYPE_INTERFACE_TO_HOST = 0xC1;

        private static final int IFC_ENABLE = 0x00;
        private static final int SET_LINE_CTL = 0x03;
        private static final int SET_MHS = 0x07;
        private static final int GET_MDMSTS = 0x08;
        private static final int PURGE = 0x12;
        private static final int SET_BAUDRATE = 0x1E;

        private static final int UART_ENABLE = 0x0001;
        private static final int UART_DISABLE = 0x0000;
        private static final int MHS_DTR = 0x0001, MHS_RTS = 0x0002, MHS_DTR_MASK = 0x0100, MHS_RTS_MASK = 0x0200;
        private static final int STATUS_DTR = 0x01, STATUS_RTS = 0x02, STATUS_CTS = 0x10, STATUS_DSR = 0x20,
                STATUS_RI = 0x40, STATUS_DCD = 0x80;
        private static final int PURGE_TRANSMIT = 0x05, PURGE_RECEIVE = 0x0A;

        Cp21xxSerialPort(UsbDevice device, int portNumber) {
            super(device, portNumber);
        }

        @Override
        public UsbSerialDriver getDriver() {
            return Cp21xxSerialDriver.this;
        }

        private void control(int request, int value, byte[] data) throws IOException {
            checkOpen();
            int length = data == null ? 0 : data.length;
            int result = mConnection.controlTransfer(REQTYPE_HOST_TO_INTERFACE, request, value, mPortNumber, data, length, CONTROL_TIMEOUT_MILLIS);
            if (result < 0) throw new IOException("CP21xx control request " + request + " failed: " + result);
        }

        private int modemStatus() throws IOException {
            checkOpen();
            byte[] status = new byte[1];
            int result = mConnection.controlTransfer(REQTYPE_INTERFACE_TO_HOST, GET_MDMSTS, 0, mPortNumber, status, 1, CONTROL_TIMEOUT_MILLIS);
            if (result != 1) throw new IOException("CP21xx modem status failed: " + result);
            return status[0] & 0xFF;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            claimInterface(connection);
            try {
                control(IFC_ENABLE, UART_ENABLE, null);
            } catch (IOException e) {
                mConnection = null;
                throw e;
            }
        }

        @Override
        public void close() throws IOException {
            try {
                control(IFC_ENABLE, UART_DISABLE, null);
            } finally {
                super.close();
            }
        }

        @Override
        public int read(byte[] dest, int timeoutMillis) throws IOException {
            synchronized (mReadBufferLock) {
                int count = bulkRead(dest.length, timeoutMillis);
                System.arraycopy(mReadBuffer, 0, dest, 0, count);
                return count;
            }
        }

        /**
         * Unlike the library, which throws IllegalArgumentException for a baud rate of zero or
         * below and for data bits, parity or stop bits it does not know, this stub checks no
         * argument and sends the values to the chip as given.
         */
        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            byte[] baud = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24)};
            control(SET_BAUDRATE, 0, baud);
            // line control: data bits in the high byte, parity in bits 4-7, stop bits code (0 = 1, 2 = 2) in bits 0-3
            control(SET_LINE_CTL, (dataBits << 8) | (parity << 4) | (stopBits == STOPBITS_1 ? 0 : 2), null);
        }

        @Override
        public boolean getCD() throws IOException {
            return (modemStatus() & STATUS_DCD) != 0;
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
        public boolean getDTR() throws IOException {
            return (modemStatus() & STATUS_DTR) != 0;
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            control(SET_MHS, MHS_DTR_MASK | (value ? MHS_DTR : 0), null);
        }

        @Override
        public boolean getRI() throws IOException {
            return (modemStatus() & STATUS_RI) != 0;
        }

        @Override
        public boolean getRTS() throws IOException {
            return (modemStatus() & STATUS_RTS) != 0;
        }

        @Override
        public void setRTS(boolean value) throws IOException {
            control(SET_MHS, MHS_RTS_MASK | (value ? MHS_RTS : 0), null);
        }

        @Override
        public boolean purgeHwBuffers(boolean purgeReadBuffers, boolean purgeWriteBuffers) throws IOException {
            int value = (purgeReadBuffers ? PURGE_RECEIVE : 0) | (purgeWriteBuffers ? PURGE_TRANSMIT : 0);
            if (value != 0) control(PURGE, value, null);
            return true;
        }
    }
}
