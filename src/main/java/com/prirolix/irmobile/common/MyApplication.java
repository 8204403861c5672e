/*
 * Application subclass that holds state shared across activities for the app's lifetime: the
 * preferences provider, the USB monitor, and the current camera and pyrometer objects as public
 * fields. It counts live activities through onActivityCreated and onActivityDestroyed, which
 * BaseActivity calls. It destroys the USB monitor only when the last activity goes away and no
 * replacement has been announced. The two clear methods reset the camera group or the pyrometer
 * group to defaults in one call.
 */
package com.prirolix.irmobile.common;

import android.app.Application;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.camera.CalibrationData;
import com.prirolix.irmobile.camera.Camera;
import com.prirolix.irmobile.camera.FormatsDef;
import com.prirolix.irmobile.camera.MeasureAreas;
import com.prirolix.irmobile.pyrometer.backup.PyrometerConfigBackup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.provider.VPCameraProvider;
import com.prirolix.irmobile.pyrometer.type.Pyrometer;
import com.prirolix.irmobile.pyrometer.usb.PyrometerConnector;
import com.ixvevio.charting.visuals.IxveVioSurface;

public class MyApplication extends Application {

    private int activityCounter;
    /**
     * Set by setNewActivityWillBeCreated and cleared by the next onActivityCreated; it keeps the
     * monitor alive across an activity recreation.
     */
    private boolean newActivityWillBeStarted;

    public PreferencesProvider preferencesProvider;
    public UsbMonitor usbMonitor;

    public static final int PERMISSION_CAMERA_REQUEST_CODE = 1;
    public Camera camera;
    public FormatsDef formatsDef;
    public CalibrationData calibrationData;
    public int lastCameraSerialNumber;
    public MeasureAreas measureAreas;

    public boolean firstFrameShown;

    public PyrometerConnector pyrometerConnector;
    public Pyrometer pyrometer;
    public PyrometerConfigBackup pyrometerConfigBackup;
    public VPCameraProvider vpCameraProvider;
    public IxveVioSurface ixveVioSurface;
    public FormatProvider formatProvider;
    public int selectedNavigationItemId = R.id.nav_graph;

    public void setNewActivityWillBeCreated() {
        newActivityWillBeStarted = true;
    }

    public void onActivityCreated() {
        newActivityWillBeStarted = false;
        ++activityCounter;
    }

    public void onActivityDestroyed() {
        // Example: an activity recreated for a language change first sets the flag, so its destroy
        // takes the count from 1 to 0 without teardown; a real exit takes 1 to 0 with the flag
        // false and destroys the monitor.
        if ( --activityCounter <= 0 && !newActivityWillBeStarted ) {
            if ( usbMonitor != null ) usbMonitor.destroy();
            usbMonitor = null;
        }
    }

    public void clearCameraVariables() {
        camera = null;
        formatsDef = null;
        calibrationData = null;
        lastCameraSerialNumber = 0;
        measureAreas = null;
        firstFrameShown = false;
    }

    public void clearPyrometerVariables() {
        pyrometerConnector = null;
        pyrometer = null;
        pyrometerConfigBackup = null;
        vpCameraProvider = null;
        ixveVioSurface = null;
        formatProvider = null;
        // Restores the same navigation item the field starts with.
        selectedNavigationItemId = R.id.nav_graph;
    }
}
