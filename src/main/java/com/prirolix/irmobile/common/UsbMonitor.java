/*
 * Finds supported USB devices, asks the user for access, and keeps the granted camera and
 * pyrometer in two public fields. The constructor registers a broadcast receiver for the
 * permission answer and for detach events. findProbablyAttachedDevice scans the connected devices,
 * and for each recognized one it either reports an existing grant at once or starts a permission
 * request whose answer comes back through the receiver. Both paths end in onPermissionGranted,
 * which files the device by type and tells the attached listener. destroy unregisters the receiver
 * and drops the context and manager.
 */
package com.prirolix.irmobile.common;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.util.Log;


import java.util.Iterator;

public final class UsbMonitor {
    private static final String TAG = UsbMonitor.class.getSimpleName();

    /**
     * This is the action of the broadcast that permissionIntent sends back with the user's answer;
     * the receiver's filter and the intent must use the same string.
     */
    private final String ACTION_USB_PERMISSION = "com.prirolix.irmobile.USB_PERMISSION";
    private Context appContext;
    private PendingIntent permissionIntent;
    private DeviceAttachedListener deviceAttachedListener;
    private DeviceDetachedListener deviceDetachedListener;
    /**
     * True from the moment a permission dialog is requested until an answer or an already-held
     * grant is handled. It is a single flag, so the first answer clears it even if another
     * device's request is still open.
     */
    private boolean permissionRequestActive;
/**
 * Set only once permission for a pyrometer type is granted; cleared at the start of each scan and
 * on any recognized detach.
 */
public UsbDevice pyrometerDevice;

    public UsbDevice cameraDevice;
    public UsbManager usbManager;

    /**
     * The receiver and the pending intent both use the application context, so destroy can
     * unregister from that same context.
     */
    UsbMonitor(Context context) {
        Log.d(TAG, "UsbMonitor()");

        appContext = context.getApplicationContext();

        // The system fills in the device and grant extras, so the intent must stay mutable;
        // from API 31 (S) that has to be said with FLAG_MUTABLE.
        int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ?
                PendingIntent.FLAG_MUTABLE :
                0;
        permissionIntent = PendingIntent.getBroadcast(
                appContext,
                0,
                new Intent(ACTION_USB_PERMISSION),
                flags);

        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // Attached devices are MainActivity's scan's part, which starts each screen once.
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        appContext.registerReceiver(usbReceiver, filter);

        usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
    }

    public void setDeviceAttachedListener(DeviceAttachedListener deviceAttachedListener) {
        this.deviceAttachedListener = deviceAttachedListener;
    }

    public void setDeviceDetachedListener(DeviceDetachedListener deviceDetachedListener) {
        this.deviceDetachedListener = deviceDetachedListener;
    }

    public UsbManager getUsbManager() {
        return usbManager;
    }

    public  UsbDevice getCameraDevice(){return cameraDevice;}
    public  UsbDevice getPyrometerDevice(){return pyrometerDevice;}
    /**
     * Clears both device fields, then checks every connected device. The non-short-circuit |=
     * makes onDeviceAttached run for each one, so with a camera and a pyrometer plugged in, both
     * get a permission request. Grants already held are reported through the listener before this
     * returns; others arrive later through the receiver. It needs a non-null usbManager, so it
     * cannot run after destroy.
     */
    synchronized void findProbablyAttachedDevice() {
        Log.d(TAG, "findProbablyAttachedDevice()");

        pyrometerDevice = null;
        cameraDevice = null;

        // first search for all supported devices in general
        boolean properDeviceFound = false;
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            properDeviceFound |= onDeviceAttached(device);
        }

        // onNoDeviceFound fires only when no connected device matched any table, not when
        // permission is missing.
        if (!properDeviceFound) {
            Log.d(TAG, "No devices found");
            deviceAttachedListener.onNoDeviceFound();
        }
    }

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // The extra may be null; getDeviceType then yields UNKNOWN, which the detach branch
            // ignores.
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            switch (action) {
                case ACTION_USB_PERMISSION: {
                    Log.d(TAG, "ACTION_USB_PERMISSION");

                    // try to get camera and/or pyrometer permission upon user consent
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        onPermissionGranted(device);
                    } else {
                        // A refusal clears the flag here, because onPermissionGranted is not
                        // reached on this path.
                        permissionRequestActive = false;
                        deviceAttachedListener.onPermissionDenied();
                    }
                    break;
                }
                // Runs only for intents with this action that reach this receiver; the filter
                // built in the constructor lists only the permission and detach actions.
                case UsbManager.ACTION_USB_DEVICE_ATTACHED: {
                    Log.d(TAG, "ACTION_USB_DEVICE_ATTACHED");
                    onDeviceAttached(device);
                    break;
                }
                case UsbManager.ACTION_USB_DEVICE_DETACHED: {
                    Log.d(TAG, "ACTION_USB_DEVICE_DETACHED");
                    if (getDeviceType(device) == DeviceType.UNKNOWN) {
                        return;
                    }

                    // Both fields are cleared whichever device was removed, so unplugging only the
                    // camera also drops pyrometerDevice until the next scan.
                    pyrometerDevice = null;
                    cameraDevice = null;

                    deviceDetachedListener.onDeviceDetached();
                    break;
                }
            }
        }
    };

    /**
     * Returns true for any recognized device, whatever the permission outcome, which is all
     * findProbablyAttachedDevice needs to decide on onNoDeviceFound.
     */
    private boolean onDeviceAttached(UsbDevice device) {
        DeviceType deviceType = getDeviceType(device);

        if (deviceType == DeviceType.UNKNOWN) {
            return false;
        }

        Log.d(TAG, String.format("A proper USB device found: type = %s, VID = 0x%02X, PID = 0x%02X", deviceType, device.getVendorId(), device.getProductId()));

        requestUsbPermission(device);
        return true;
    }

    private void requestUsbPermission(UsbDevice device) {
        // If a grant is already held, the callback runs synchronously inside the caller's loop.
        // Otherwise the system shows a dialog and answers through permissionIntent.
        if (usbManager.hasPermission(device)) {
            onPermissionGranted(device);
        } else {
            DeviceType deviceType = getDeviceType(device);
            Log.d(TAG, String.format("USB permission still not granted for %s. Request it from user.", deviceType));

            permissionRequestActive = true;
            usbManager.requestPermission(device, permissionIntent);
        }
    }

    private void onPermissionGranted(UsbDevice device) {
        DeviceType deviceType = getDeviceType(device);

        Log.d(TAG, "Permission granted for device " + deviceType);

        // UNKNOWN matches no case, so neither field changes, yet the flag is still cleared and the
        // listener is still called with type UNKNOWN.
        switch (deviceType) {
            case CAMERA_OF_VIDEO_PYROMETER:
            case INFRARED_CAMERA: {
                cameraDevice = device;
                break;
            }
            case STANDALONE_PYROMETER:
            case PYROMETER_OF_VIDEO_PYROMETER: {
                pyrometerDevice = device;
                break;
            }
        }

        permissionRequestActive = false;
        deviceAttachedListener.onPermissionGranted(deviceType);
    }



    ///////////////////////////////////////////////////////////////////////////
    // Supported Devices
    ///////////////////////////////////////////////////////////////////////////
    public final static int VENDOR_ID_PRIROLIX = 0x3235;
    public final static int PRODUCT_ID_CT_RATIO = 0x001;
    public final static int PRODUCT_ID_CS_VISION = 0x0002;

    /**
     * Checks the same tables in the same order as USBDevices.getDeviceType, but built from this
     * class's static constants. The first match wins; for example, vendor 0x10C4 with product
     * 0x834B gives STANDALONE_PYROMETER.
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

        return DeviceType.UNKNOWN;
    }

    /**
     * Receives the results of scanning and permission requests. Each callback is invoked without a
     * null check, so an implementation must be set before findProbablyAttachedDevice runs or a
     * permission broadcast arrives.
     */
    interface DeviceAttachedListener {
    void onPermissionGranted(DeviceType deviceType);
    void onPermissionDenied();
    void onNoDeviceFound();
}

    /**
     * Called only when a device of a recognized type is detached, after both device fields have
     * been cleared.
     */
    public interface DeviceDetachedListener {
        void onDeviceDetached();
    }

    public boolean isPermissionRequestActive() {
        return permissionRequestActive;
    }

    /**
     * The null check on permissionIntent makes a second call return early instead of unregistering
     * the receiver twice, which would throw IllegalArgumentException.
     */
    public synchronized void destroy() {
        Log.d(TAG, "destroy()");

        if (permissionIntent == null) {
            return;
        }

        appContext.unregisterReceiver(usbReceiver);
        appContext = null;

        permissionIntent = null;
        usbManager = null;
    }
}
