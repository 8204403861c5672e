/*
 * Checks that USBDevices classifies a device by its vendor and product id together, and that a
 * filled slot survives a Parcel round trip. Both tests build real UsbDevice objects through the
 * device() helper under Robolectric.
 */
package com.prirolix.irmobile.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class USBDevicesTest {

    /**
     * Builds a device whose path ends in the low three bits of the product id, so 0xDE37 gives
     * "/dev/bus/usb/001/007". Every other field is fixed, and the serial reader always answers
     * "SN1".
     */
    public static UsbDevice device(int vendorId, int productId) {
        return new UsbDevice.Builder("/dev/bus/usb/001/00" + (productId & 7), vendorId, productId, 0, 0, 0, "maker", "product",
                "1.0", new UsbConfiguration[0], "SN1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "SN1";
            }
        });
    }

    @Test
    public void devicesAreClassifiedByVendorAndProduct() {
        USBDevices slot = new USBDevices();
        assertEquals(USBDevices.DeviceType.INFRARED_CAMERA, slot.getDeviceType(device(0x0403, 0xDE37)));
        assertEquals(USBDevices.DeviceType.PYROMETER_OF_VIDEO_PYROMETER, slot.getDeviceType(device(0x3235, 0x002)));
        assertEquals(USBDevices.DeviceType.STANDALONE_PYROMETER, slot.getDeviceType(device(0x10C4, 0x80C4)));
        // This has the camera's vendor id but another product id, and it comes out UNKNOWN, so the
        // match needs both ids.
        assertEquals(USBDevices.DeviceType.UNKNOWN, slot.getDeviceType(device(0x0403, 0x6001)));
        assertEquals(USBDevices.DeviceType.UNKNOWN, slot.getDeviceType(null));
    }

    @Test
    public void aSlotTravelsThroughAParcel() {
        USBDevices slot = new USBDevices();
        slot.AssignDeviceandType(device(0x0403, 0xDE37));
        slot.IsGranted = true;
        slot.IsConnected = true;
        slot.PendingPermisionRequest = 5;
        Parcel parcel = Parcel.obtain();
        slot.writeToParcel(parcel, 0);
        // Rewinds the parcel so that createFromParcel reads from the first value written rather
        // than from the end.
        parcel.setDataPosition(0);
        USBDevices copy = USBDevices.CREATOR.createFromParcel(parcel);
        assertTrue(copy.IsGranted && copy.IsConnected);
        assertEquals(5, copy.PendingPermisionRequest);
        assertEquals(4, copy.DeviceIndex);
        assertEquals(USBDevices.DeviceType.INFRARED_CAMERA, copy.current_usbdevicetype);
        assertEquals(0xDE37, copy.current_usbdevice.getProductId());
    }
}
