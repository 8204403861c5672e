/*
 * Exposes an STM32 USB device as exactly one serial port, always numbered 0. Opening the port
 * claims every interface of the device, takes the bulk endpoints of the last interface and sends
 * one fixed control request before any data moves. After that, reads are single bulk transfers and
 * writes loop in chunks until all bytes are sent. The port keeps the `initialized` flag, which
 * `close` clears, so the next write sends the setup request again. Line parameters and
 * modem-control lines are fixed: their setters do nothing and their getters return constants.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Драйвер последовательного порта для USB-устройств STM32.
 */
public class STM32SerialDriver implements UsbSerialDriver {

    private static final String TAG = STM32SerialDriver.class.getSimpleName();

    /**
     * USB-устройство драйвера
     */
    private final UsbDevice mDevice;

    /**
     * Последовательный порт
     */
    private final UsbSerialPort mPort;

    /**
     * Проверяем, инициализировалось ли уже устройство
     */
    private boolean initialized;

    /**
     * The single port is created here with port number 0 and is reused for the driver's whole
     * lifetime.
     */
    public STM32SerialDriver(UsbDevice device) {
        this.mDevice = device;
        mPort = new STM32SerialPort(mDevice, 0);
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        // The list always holds one element, the same port instance on every call.
        return Collections.singletonList(mPort);
    }


    /**
     * Non-static inner class, so each port reads the enclosing driver's `mDevice` and keeps the
     * driver's `initialized` flag.
     */
    public class STM32SerialPort extends CommonUsbSerialPort {

        /**
         * Конечная точка чтения записывается во время открытия
         */
        private UsbEndpoint mReadEndpoint;

        /**
         * Конечная точка записи записывается во время открытия
         */
        private UsbEndpoint mWriteEndpoint;

        /**
         * Тайм-аут управляющей передачи при инициализации
         */
        private static final int USB_WRITE_TIMEOUT_MILLIS = 5000;

        /**
         * Конструктор:
         * device      Устройство, которому принадлежит этот порт
         * portNumber Номер этого порта в этом устройстве
         */
        STM32SerialPort(UsbDevice device, int portNumber) {
            super(device, portNumber);
        }

        @Override
        public UsbSerialDriver getDriver() {
            return STM32SerialDriver.this;
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            // A second open without a close in between is rejected, so the claimed interfaces and
            // endpoints are never swapped mid-use.
            if (mConnection != null)
                throw new IOException("Already opened.");

            mConnection = connection;
            try {
                for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
                    UsbInterface usbIface = mDevice.getInterface(i);
                    // The second argument forces the claim, which detaches any kernel driver bound
                    // to that interface.
                    mConnection.claimInterface(usbIface, true);
                }
                // Data endpoints are looked up only on the highest-numbered interface; if it has
                // no bulk endpoints, both fields stay null.
                UsbInterface dataIface = mDevice.getInterface(mDevice.getInterfaceCount() - 1);
                for (int i = 0; i < dataIface.getEndpointCount(); i++) {
                    UsbEndpoint ep = dataIface.getEndpoint(i);
                    if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        // Any non-IN bulk endpoint counts as the write endpoint; with several
                        // endpoints of one direction, the last one found wins.
                        if (ep.getDirection() == UsbConstants.USB_DIR_IN)
                            mReadEndpoint = ep;
                        else
                            mWriteEndpoint = ep;
                    }
                }

                initialize();
            } catch (Throwable e) {
                // Closing resets `mConnection` so a later `open` is not refused; a close failure
                // is dropped so the caller sees the original error.
                try { close(); } catch (IOException ignored) {}
                throw e;
            }
        }

        /**
         * Метод инициализации наших устройств: задаёт параметры линии (9600 бод, 8 бит данных)
         */
        private void initialize() {
            byte[] request = { (byte) 0x80, 0x25, 0x00, 0x00, 0x00, 0x00, 0x08 };
            // The request is sent as one class-type control transfer with a 5000 ms timeout.
            mConnection.controlTransfer(0x21, 0x20, 0, 0, request, request.length, USB_WRITE_TIMEOUT_MILLIS);
            try {
                // Blocks the calling thread for one second, and `write` takes this path whenever
                // the flag is clear, so the first write after a close can take over a second.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            initialized = true;
        }

        @Override
        public void close() throws IOException {
            if (mConnection == null)
                throw new IOException("Already closed");
            try {
                mConnection.close();
            } finally {
                // The finally block clears the state even if closing the connection throws, so
                // `write` runs `initialize` again after the next open.
                mConnection = null;
                initialized = false;
            }
        }

        @Override
        public int read(final byte[] dest, final int timeoutMillis) throws IOException {
            synchronized (mReadBufferLock) {
                // The request is capped by both arrays, e.g. a 64-byte `dest` with a larger
                // internal buffer asks for 64 bytes.
                int readAmt = Math.min(dest.length, mReadBuffer.length);
                int numBytesRead = mConnection.bulkTransfer(mReadEndpoint, mReadBuffer, readAmt, timeoutMillis);
                // A negative transfer result, from a timeout or an error, is reported as zero
                // bytes read, not as an exception.
                if (numBytesRead < 0)
                    return 0;
                System.arraycopy(mReadBuffer, 0, dest, 0, numBytesRead);
                return numBytesRead;
            }
        }

        @Override
        public int write(final byte[] src, final int timeoutMillis) throws IOException {
            if (!initialized)
                initialize();
            int offset = 0;

            while (offset < src.length) {
                int writeLength;
                int amtWritten;

                synchronized (mWriteBufferLock) {
                    final byte[] writeBuffer;

                    // Each chunk is at most the internal buffer size; if that buffer held 16384
                    // bytes, a 20000-byte write would go out as 16384 and then 3616 bytes.
                    writeLength = Math.min(src.length - offset, mWriteBuffer.length);
                    if (offset == 0) {
                        // The first chunk starts at index 0, so `src` can be passed as is and the
                        // transfer reads `writeLength` bytes from its start.
                        writeBuffer = src;
                    } else {
                        // Должна быть возможность использовать src[] напрямую, если только bulkTransfer не пишет
                        // записывает смещение, но это слишком сложно
                        System.arraycopy(src, offset, mWriteBuffer, 0, writeLength);
                        writeBuffer = mWriteBuffer;
                    }

                    // Объект mConnection должен быть инициализирован при выполнении
                    amtWritten = mConnection.bulkTransfer(mWriteEndpoint, writeBuffer, writeLength, timeoutMillis);
                }

                // A zero or negative count stops the loop with an exception that reports how far
                // the write got.
                if (amtWritten <= 0) {
                    throw new IOException("Error writing " + writeLength
                            + " bytes at offset " + offset + " length=" + src.length);
                }

                // A short transfer advances only by the bytes actually sent, and the next pass
                // sends the rest.
                offset += amtWritten;
            }
            // On success this equals `src.length`.
            return offset;
        }

        /**
         * The arguments are ignored; the line is configured only by the request in `initialize`.
         */
        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) {

        }

        @Override
        public boolean getCD() {
            return false;
        }

        @Override
        public boolean getCTS() {
            return false;
        }

        @Override
        public boolean getDSR() {
            return false;
        }

        @Override
        public boolean getDTR() {
            // DTR and RTS always read as set, and their setters do nothing.
            return true;
        }

        @Override
        public void setDTR(boolean value) {
        }

        @Override
        public boolean getRI() {
            return false;
        }

        @Override
        public boolean getRTS() {
            return true;
        }

        @Override
        public void setRTS(boolean value) {
        }

        @Override
        public boolean purgeHwBuffers(boolean purgeReadBuffers, boolean purgeWriteBuffers) {
            // Reports success without touching any buffers.
            return true;
        }

    }

}
