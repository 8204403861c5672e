// Stand-in replacement for usb-serial-for-android's UsbSerialDriver: a driver for one USB device
// and the serial ports it offers.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {

    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
