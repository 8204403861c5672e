/*
 * Starts MainActivity under Robolectric with shadow USB devices and permissions, and checks which
 * screen it starts and with what extras. Time advances by idling the main looper, because the USB
 * scan and the pyrometer simulator wait on it. started takes each started activity off the queue
 * in order, so a null afterwards proves nothing else was started. Other tests cover the USB and
 * CAMERA permission flows, a detach racing a failing connect, an attach while the simulator runs,
 * the back-press exit, and a language change broadcast from settings.
 */
package com.prirolix.irmobile.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.camera.CameraActivity;
import com.prirolix.irmobile.camera.UsbCamera;
import com.prirolix.irmobile.pyrometer.PyrometerActivity;
import com.prirolix.irmobile.videoplayer.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The start screen: the USB scan, the simulate buttons, the CAMERA request, detach, back and language. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<MainActivity> start() {
        // CAMERA is granted up front so the start screen does not request it; the first-launch
        // test builds the activity without this step.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void idle(long millis) {
        // Runs the main-looper tasks due within the given time, so delayed scans and timeouts fire
        // without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private Intent started(Class<?> activity) {
        // Takes the intent off the queue; if nothing was started, reading its component fails with
        // a NullPointerException.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aPermittedDeviceStartsItsScreenWithTheUsbSlots() {
        UsbManager usbManager = app.getSystemService(UsbManager.class);
        UsbDevice camera = USBDevicesTest.device(0x0403, 0xDE37);
        // true grants USB permission for this device.
        shadowOf(usbManager).addOrUpdateUsbDevice(camera, true);
        start();
        idle(1000);
        Intent intent = started(CameraActivity.class);
        assertFalse(intent.getBooleanExtra(MainActivity.EXTRA_SIMULATOR, true));
        // The slot count and slot 0 travel as separate extras.
        assertEquals(4, intent.getIntExtra("USBArraySize", 0));
        USBDevices slot = intent.getParcelableExtra("USBArray0");
        assertEquals(USBDevices.DeviceType.INFRARED_CAMERA, slot.current_usbdevicetype);
        // The application's USB monitor holds the same device the screen was started for.
        assertEquals(camera, ((MyApplication) app).usbMonitor.getCameraDevice());

        shadowOf(usbManager).removeUsbDevice(camera);
        // With the camera removed and the second device present, a fresh start screen opens the
        // pyrometer screen.
        shadowOf(usbManager).addOrUpdateUsbDevice(USBDevicesTest.device(0x10C4, 0x80C4), true);
        start();
        idle(1000);
        USBDevices pyrometer = started(PyrometerActivity.class).getParcelableExtra("USBArray0");
        assertEquals(USBDevices.DeviceType.STANDALONE_PYROMETER, pyrometer.current_usbdevicetype);
    }

    @Test
    public void simulateButtonsStartTheirScreens() {
        MainActivity activity = start().get();
        activity.findViewById(R.id.simulate_pyrometer_button).performClick();
        assertNull("the pyrometer simulator waits for the scan", shadowOf(app).getNextStartedActivity());
        idle(1000);
        activity.findViewById(R.id.simulate_pyrometer_button).performClick();
        assertTrue(started(PyrometerActivity.class).getBooleanExtra(MainActivity.EXTRA_SIMULATOR, false));
        activity.findViewById(R.id.simulate_camera_button).performClick();
        assertTrue(started(CameraActivity.class).getBooleanExtra(MainActivity.EXTRA_SIMULATOR, false));
        activity.findViewById(R.id.simulate_csvision_button).performClick();
        // This button needs neither a device nor a scan result and opens the video player.
        started(VideoPlayer.class);
    }

    @Test
    public void aUsbPermissionIsAskedOnceUntilTheUserAnswers() {
        UsbManager usbManager = app.getSystemService(UsbManager.class);
        UsbDevice camera = USBDevicesTest.device(0x0403, 0xDE37);
        // false means the device is present without USB permission, so the screen has to ask for
        // it.
        shadowOf(usbManager).addOrUpdateUsbDevice(camera, false);
        start();
        // After three seconds of idling, the request is still logged only once.
        idle(3000);
        assertEquals(1, ShadowLog.getLogsForTag("MainActivity").stream()
                .filter(log -> log.msg.equals("Try to get Permision from user now.")).count());
        shadowOf(usbManager).addOrUpdateUsbDevice(camera, true);
        // Permission is granted first, then the permission action is broadcast, so the screen can
        // continue to the camera.
        app.sendBroadcast(new Intent(MainActivity.ACTION_USB_PERMISSION));
        idle(1000);
        started(CameraActivity.class);
    }

    @Test
    public void theUsbMonitorReadsTheDeviceAndGrantThatTheSystemFillsIn() throws Exception {
        start();
        UsbDevice camera = USBDevicesTest.device(0x0403, 0xDE37);
        // FLAG_NO_CREATE returns only a PendingIntent the start screen already created for this
        // action, so a missing one fails here. FLAG_MUTABLE lets the device and grant extras be
        // filled in, as the system does.
        PendingIntent.getBroadcast(app, 0, new Intent("com.prirolix.irmobile.USB_PERMISSION"),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE)
                .send(app, 0, new Intent().putExtra(UsbManager.EXTRA_DEVICE, camera)
                        .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        idle(100);
        assertEquals(camera, ((MyApplication) app).usbMonitor.getCameraDevice());
    }

    @Test
    public void aFirstLaunchStartsTheAttachedCameraOnceWhenCameraIsGranted() {
        // The activity is built directly, without start, so CAMERA is not granted yet.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(USBDevicesTest.device(0x0403, 0xDE37), true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle(1000);
        assertEquals(Manifest.permission.CAMERA, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the permission request as a started activity; taking it off leaves
        // the queue for the camera screen.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(app).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The result is handed to the activity directly, as the system would deliver a granted
        // answer.
        controller.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle(1000);
        USBDevices slot = started(CameraActivity.class).getParcelableExtra("USBArray0");
        assertEquals(USBDevices.DeviceType.INFRARED_CAMERA, slot.current_usbdevicetype);
        // The grant leads to exactly one CameraActivity start.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDetachWhileTheCameraConnectsReturnsToTheStartScreen() throws Exception {
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(USBDevicesTest.device(0x0403, 0xDE37), true);
        start();
        idle(1000);
        Intent intent = started(CameraActivity.class);
        // unplugged: after its 3 s wait the connect cannot open the camera and aborts
        MyApplication application = (MyApplication) app;
        // A UsbManager whose openDevice returns null makes the camera look unplugged to the
        // connect.
        application.usbMonitor.usbManager = new UsbManager(app, null) {
            @Override
            public UsbDeviceConnection openDevice(UsbDevice device) {
                return null;
            }
        };
        // The camera screen is created from the intent the start screen sent.
        Robolectric.buildActivity(CameraActivity.class, intent).setup();
        // The detach runs on its own thread and is joined for at most 10 s, so if it and the
        // connect block each other the assertion fails instead of the test hanging.
        Thread detach = new Thread(((UsbCamera) application.camera)::onDeviceDetached);
        detach.start();
        detach.join(10000);
        assertFalse("the detach and the aborting connect wait for each other", detach.isAlive());
        idle(100);
        started(MainActivity.class);
    }

    @Test
    public void aCameraPluggedInDuringTheSimulatorIsLeftToTheNextStartScreen() {
        ActivityController<MainActivity> controller = start();
        idle(1000);
        controller.get().findViewById(R.id.simulate_camera_button).performClick();
        ActivityController<CameraActivity> simulator = Robolectric.buildActivity(CameraActivity.class, started(CameraActivity.class)).setup();
        // The start screen is destroyed, so only the simulator screen is alive when the camera
        // arrives.
        controller.pause().stop().destroy();
        UsbDevice camera = USBDevicesTest.device(0x0403, 0xDE37);
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(camera, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, camera));
        idle(1000);
        started(MainActivity.class);
        // One start screen is started and no camera screen. The simulator is finished and torn
        // down below.
        assertNull(shadowOf(app).getNextStartedActivity());
        simulator.get().finish();
        simulator.pause().stop().destroy();
    }

    @Test
    public void aDetachReachesTheUsbMonitorsListener() {
        MainActivity activity = start().get();
        TextView message = activity.findViewById(R.id.message_text_view);
        // The text is cleared first, so the expected message can only come from the detach
        // handling.
        message.setText("");
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED)
                .putExtra(UsbManager.EXTRA_DEVICE, USBDevicesTest.device(0x0403, 0xDE37)));
        idle(100);
        assertEquals(activity.getString(R.string.message_please_connect_usb_device), message.getText().toString());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity activity = start().get();
        activity.onBackPressed();
        // 100 ms lets the toast show, well inside two seconds for the second press.
        idle(100);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.message_press_again_to_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLanguageChosenInSettingsRecreatesTheScreensInIt() {
        ActivityController<MainActivity> controller = start();
        MainActivity before = controller.get();
        // commit writes synchronously, so "de" is stored before the broadcast is handled.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("language", "de").commit();
        app.sendBroadcast(new Intent(CommonSettingsFragment.ACTION_SETTINGS_CHANGED)
                .putExtra(CommonSettingsFragment.EXTRA_KEY, "language"));
        idle(100);
        // The recreated activity replaces the instance the controller held.
        assertTrue(before != controller.get());
        assertEquals("de", controller.get().getResources().getConfiguration().locale.getLanguage());
        assertEquals("Bitte ein USB-Gerät anschließen",
                ((TextView) controller.get().findViewById(R.id.message_text_view)).getText().toString());

        controller.get().findViewById(R.id.simulate_camera_button).performClick();
        ActivityController<CameraActivity> camera =
                Robolectric.buildActivity(CameraActivity.class, started(CameraActivity.class)).create();
        assertEquals("Manuell", ((TextView) camera.get().findViewById(R.id.manual_button)).getText().toString());
        camera.get().finish();
        camera.destroy();
    }
}
