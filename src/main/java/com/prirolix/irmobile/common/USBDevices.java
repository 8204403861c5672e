/*
 * Holds the USB state of one device slot (grant and connection flags, a pending-request counter,
 * an index, the UsbDevice and its classified DeviceType) and carries it across Parcels.
 * AssignDeviceandType stores a device and classifies it through getDeviceType, which tests the
 * vendor and product IDs against fixed tables in a fixed order. writeToParcel and the Parcel
 * constructor must keep the same field order, since each reads back in sequence what the other
 * wrote.
 */
package com.prirolix.irmobile.common;

import android.hardware.usb.UsbDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class USBDevices implements Parcelable {

    public boolean IsGranted;
    public boolean IsConnected;
    public int PendingPermisionRequest;
    public int DeviceIndex;
    public UsbDevice current_usbdevice;
    public DeviceType current_usbdevicetype;
    /**
     * These hold the same values as the static constants in UsbMonitor, but getDeviceType here
     * reads these instance fields, so a change in one class is not seen by the other.
     */
    int VENDOR_ID_PRIROLIX = 0x3235;
    int PRODUCT_ID_CT_RATIO=0x001;
    int  PRODUCT_ID_CS_VISION=0x002;

    /**
     * Starts with no device, no grant or connection, and type UNKNOWN, which matches what
     * getDeviceType returns for a null device.
     */
    USBDevices() {
        DeviceIndex=4;
        IsGranted = false;
        IsConnected = false;
        PendingPermisionRequest = 0;
        current_usbdevice = null;
        current_usbdevicetype=DeviceType.UNKNOWN;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. The type comes back by ordinal,
     * so reordering DeviceType changes what a stored ordinal means, and an ordinal past the end of
     * the enum throws ArrayIndexOutOfBoundsException.
     */
    protected USBDevices(Parcel in) {
        IsGranted = in.readBoolean();
        IsConnected = in.readBoolean();
        PendingPermisionRequest = in.readInt();
        DeviceIndex = in.readInt();
        current_usbdevicetype = DeviceType.values()[in.readInt()];
        current_usbdevice=in.readParcelable(USBDevices.class.getClassLoader());
    }

    public static final Creator<USBDevices> CREATOR = new Creator<USBDevices>() {
        @Override
        public USBDevices createFromParcel(Parcel in) {
            return new USBDevices(in);
        }

        @Override
        public USBDevices[] newArray(int size) {
            return new USBDevices[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBoolean(IsGranted);
        dest.writeBoolean(IsConnected);
        dest.writeInt(PendingPermisionRequest);
        dest.writeInt(DeviceIndex);
        // The type is written as its ordinal, so current_usbdevicetype must not be null here;
        // getDeviceType never returns null.
        dest.writeInt(current_usbdevicetype.ordinal());
        dest.writeParcelable(current_usbdevice,flags);
    }

    /**
     * Keeps the device and its type consistent: a null device is stored with type UNKNOWN.
     */
    public void AssignDeviceandType(UsbDevice udev){
        current_usbdevice=udev;
        current_usbdevicetype = this.getDeviceType(udev);
    }

    /**
     * Returns the first matching category in this order: infrared camera, video-pyrometer
     * pyrometer, standalone pyrometer, video-pyrometer camera. Within each category every vendor
     * ID is paired with every product ID. For example, vendor 0x0403 with product 0xde33 yields
     * PYROMETER_OF_VIDEO_PYROMETER, and VENDOR_ID_PRIROLIX with product 0x001 yields
     * STANDALONE_PYROMETER.
     */
    public DeviceType getDeviceType(UsbDevice device) {

        if (device == null) {
            return DeviceType.UNKNOWN;
        }
        int vendorId = device.getVendorId();
        int productId = device.getProductId();

        // Infrared camera
        if (vendorId == 0x403 && productId == 0xde37) {
            return DeviceType.INFRARED_CAMERA;
        }

        // Pyrometer part of a video pyrometer
        int[] vendorIds = {
                VENDOR_ID_PRIROLIX,
                0x0403,
        };

        int[] productIds = {
                PRODUCT_ID_CS_VISION,
                0xde32,
                0xde33
        };

        for (int i : vendorIds) {
            for (int j : productIds) {
                if (vendorId == i && productId == j) {
                    return DeviceType.PYROMETER_OF_VIDEO_PYROMETER;
                }
            }
        }

        // Standalone pyrometers
        int[] vendorIds2 = {
                VENDOR_ID_PRIROLIX,
                0x10C4,
        };

        int[] productIds2 = {
                PRODUCT_ID_CT_RATIO,
                0x80C4,
                0x834B,
                0x834E,
                0x84FB,
                0x8508
        };

        for (int i : vendorIds2) {
            for (int j : productIds2) {
                if (vendorId == i && productId == j) {
                    return DeviceType.STANDALONE_PYROMETER;
                }
            }
        }

        // Camera part of a video pyrometer
        int[] vendorIds3 = {
                0x093A,
                0x0C45
        };

        int[] productIds3 = {
                0x2900,
                0x636B
        };

        for (int i : vendorIds3) {
            for (int j : productIds3) {
                if (vendorId == i && productId == j) {
                    return DeviceType.CAMERA_OF_VIDEO_PYROMETER;
                }
            }
        }

        // Any pair outside all four tables lands here; for example, vendor 0x0403 with product
        // 0x80C4 gives UNKNOWN.
        return DeviceType.UNKNOWN;
    }



    public enum DeviceType {
        UNKNOWN,
        INFRARED_CAMERA,
        STANDALONE_PYROMETER,
        PYROMETER_OF_VIDEO_PYROMETER,
        CAMERA_OF_VIDEO_PYROMETER
    }




}
