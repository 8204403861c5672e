/*
 * Start screen that finds attached USB devices, asks the user for USB access and, once a usable
 * device is connected and granted, replaces itself with the camera or pyrometer screen. When the
 * camera permission is already held, onCreate builds a four-slot USBDevices table, the permission
 * PendingIntent and an intent filter, and onResume starts the Runnable state machine on a Handler.
 * That machine scans UsbManager's device list into the table, registers the broadcast receiver,
 * and then alternates between requesting permissions and looking for a launchable device. The
 * receiver works on the same table and the USBDevicesExtcount counter: it fills a slot on attach,
 * frees one on detach and clears pending requests on a permission answer. A launch passes every
 * slot as intent extras, unregisters the receiver and stops the loop from reposting.
 */
package com.prirolix.irmobile.common;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.camera.CameraActivity;
import com.prirolix.irmobile.pyrometer.PyrometerActivity;
import com.prirolix.irmobile.videoplayer.VideoPlayer;

/**
 * Registered as the attach and detach listener of the shared UsbMonitor in onCreate. The listener
 * callbacks below work apart from the slot table that the state machine uses.
 */
public final class MainActivity extends BaseActivity
        implements UsbMonitor.DeviceAttachedListener, UsbMonitor.DeviceDetachedListener {
    private static final String TAG = "MainActivity";

    /**
     * Sent as a boolean extra: true from the simulator buttons, and an explicit false from the
     * state machine's real launches.
     */
    public static final String EXTRA_SIMULATOR = "simulator";
    public static final String EXTRA_ERROR_TEXT = "error_text";

    public static final String EXTRA_SIMULATOR_USBconnect = "simulator_usb";
    public static final String EXTRA_SIMULATOR_newDeviceconnected = "Simulatorrestart";
    public static final String EXTRA_DeviceLost = "DevicelostfromongoingProcess";

    /**
     * Broadcast action delivered when the user answers the USB device permission request
     */
    public static final String ACTION_USB_PERMISSION = "com.irmobile.mainactivity.USB_PERMISSION";
    /**
     * Android 12 and later reject a PendingIntent without an explicit mutability flag, so
     * FLAG_IMMUTABLE is set from API 23 (M) on and no flag is set below that.
     */
    static final int intentFlags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            ? PendingIntent.FLAG_IMMUTABLE : 0;
    /**
     * Shows the access-denied and connect-a-device messages, apart from the scrolling log in
     * textView1.
     */
    private TextView messageTextView;

    /**
     * Set to 4 in onCreate only when the camera permission is held; it sizes the slot table and
     * bounds every slot loop.
     */
    public int MaxNumberofconnectedUSBdevices;
    UsbDevice parceddevicefromSimulator;
    Intent parceddevicefromSimulator_intent;
    /**
     * Slot table. A slot counts as free while IsConnected is false, even if it still holds a
     * device from an earlier connection.
     */
    USBDevices[] currentUSBDevicesExt;
    /**
     * Number of occupied slots: it goes up on each assignment in the scan or the attach handler
     * and down on each matched detach, and the attach handler refuses new devices once it reaches
     * the maximum.
     */
    public int USBDevicesExtcount;
    /**
     * OngoingPermissiorequest is set when a permission dialog is requested and cleared only when a
     * permission broadcast finds a pending slot granted. Simulatordisabled gates the pyrometer
     * simulation button until the receiver is registered.
     */
    boolean OngoingPermissiorequest, Simulatordisabled;
    public PendingIntent current_usbpermissionIntent;
    /**
     * The receiver never reads EXTRA_PERMISSION_GRANTED from this intent; it asks
     * UsbManager.hasPermission for each pending slot instead.
     */
    public Intent GetEXTRA_PERMISSION_GRANTEDIntent;
    boolean RestartduetoDeviceLost, RestartfromSimulatorDevicesfound, RestartfromSimulatorduetonewDevice;
    public UsbManager current_usbManager;
    static boolean MainActivity_is_running;
    private Context ContextofMainAcitivity;
    /**
     * Static, so the log view and its text buffer are shared by every instance; onCreate rebinds
     * the view and empties the buffer.
     */
    private static TextView textView1;
    private static String TextBoxText;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Keeps the pyrometer simulation button inactive until the EnableBraodcastReciver state
        // clears this flag.
        Simulatordisabled=true;
        setContentView(R.layout.activity_main);
        messageTextView = findViewById(R.id.message_text_view);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        textView1 = findViewById(R.id.textView1);
        textView1.setMovementMethod(new ScrollingMovementMethod());
        TextBoxText = "";

        // The monitor lives on the application object and is created only once, so a recreated
        // start screen reuses it and only rebinds the listeners below.
        if (app.usbMonitor == null) {
            app.usbMonitor = new UsbMonitor(this);
        }

        app.usbMonitor.setDeviceAttachedListener(this);
        app.usbMonitor.setDeviceDetachedListener(this);

        // Without the camera permission the whole setup is skipped and the answer arrives in
        // onRequestPermissionsResult. The slot table and handler then stay null and the maximum
        // stays 0.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.CAMERA }, MyApplication.PERMISSION_CAMERA_REQUEST_CODE);
        }else
        {
            ContextofMainAcitivity=MainActivity.this;
            current_usbManager=app.usbMonitor.usbManager;
            // Each slot starts with DeviceIndex equal to the maximum (4), the same value the
            // detach handler writes back to mark a freed slot.
            MaxNumberofconnectedUSBdevices=4;
            currentUSBDevicesExt = new USBDevices[MaxNumberofconnectedUSBdevices];

            for (int i = 0; i < MaxNumberofconnectedUSBdevices; i++) {
                currentUSBDevicesExt[i] = new USBDevices();
                currentUSBDevicesExt[i].DeviceIndex=MaxNumberofconnectedUSBdevices;
            }
            RestartduetoDeviceLost=false;
            RestartfromSimulatorDevicesfound=false;
            parceddevicefromSimulator = null;
            parceddevicefromSimulator_intent = null;
            RestartfromSimulatorduetonewDevice=false;
            OngoingPermissiorequest=false;
            USBDevicesExtcount=0;

            //Prepare the handler for the periodic monitoring
            MainProcessStatesHandler = new Handler();
            // It becomes true in the Idle state and nothing shown sets it back to false, so
            // onResume starts the loop at most once per instance. The no-argument Handler posts to
            // the main thread's Looper, the same thread that runs the receiver, so the runnable
            // and the receiver never touch the table at the same time.
            MainProcessStatesHandler_isrunning = false;

            //Enable USB broadcast_intent
            USBconnectdisconnect_intentFilter = new IntentFilter();
            // The receiver handles the permission answer as well as attach and detach, but it is
            // registered only after the first scan, in the EnableBraodcastReciver state.
            USBconnectdisconnect_intentFilter.addAction(ACTION_USB_PERMISSION);
            USBconnectdisconnect_intentFilter.addAction(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED);
            USBconnectdisconnect_intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

            //Prepare the USB permission intent
            GetEXTRA_PERMISSION_GRANTEDIntent=new Intent(ACTION_USB_PERMISSION);
            GetEXTRA_PERMISSION_GRANTEDIntent.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED,false);
            // A single PendingIntent with request code 0 is built once and reused for every
            // device's permission request.
            current_usbpermissionIntent = PendingIntent.getBroadcast(ContextofMainAcitivity, 0, GetEXTRA_PERMISSION_GRANTEDIntent, intentFlags);

            final String androidRelease = Build.VERSION.RELEASE;
            // A substring test on the release string, so any release text containing "10" takes
            // this branch. Mode 2 shows the warning at once.
            if (androidRelease.contains("10"))
            {
                SetText("Camera devices will probably not work here - \nplease contact Thermvista support. \n" +
                        Build.MANUFACTURER + "\n" +
                        Build.MODEL + "\n" +
                        "SDK: " + Build.VERSION.SDK_INT + "\n" +
                        "Release: " + androidRelease, 2);
            }

            Onedeviceis_mssingCounts=0;

        }

    }

    /**
     * Prepends Text and a newline to the static buffer, so the newest line comes first. Mode 2
     * pushes the whole buffer to textView1, mode 0 empties the buffer, and other values only
     * collect text. For example, SetText("A",1) and then SetText("B",2) shows "B\nA\n", so mode-1
     * messages appear only when a later mode-2 call displays them.
     */
    void SetText(String Text,int isClear)
    {   TextBoxText = Text +"\n"+ TextBoxText;
        switch (isClear)
        {
            case 2:   textView1.setText(TextBoxText); break;
            case 0:  TextBoxText="";break;
            case 1: break;
            default:break;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // A start screen left for a simulator or recreated scans no more: its successor scans.
        if (MainProcessStatesHandler != null) MainProcessStatesHandler.removeCallbacks(run);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

       // Without the camera permission onCreate prepared no loop; it starts after the grant.
       if(MainProcessStatesHandler != null && MainProcessStatesHandler_isrunning==false)
       {
        //start main Timer again
        currentMainActivityProcessStates=MainActivityProcessStates.Idle;
        // The loop always restarts from Idle, so it rescans the device list before the receiver is
        // registered. The first step waits 500 ms.
        MainProcessStatesHandler.postDelayed(run,500);
       }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        // An empty result array, as when the request is interrupted, counts as a denial.
        final boolean permissionDenied = (grantResults.length == 0)
                || (grantResults[0] != PackageManager.PERMISSION_GRANTED);
        if (requestCode == MyApplication.PERMISSION_CAMERA_REQUEST_CODE) {
            if (permissionDenied) {
                // On denial nothing else is prepared, so no scan loop runs for this instance.
                messageTextView.setText(R.string.message_access_denied);
            } else {
                // The camera permission has only just been granted, so devices that were already
                // attached are looked up now, by the scan that onCreate skipped without it.
                recreate();
            }
        }
    }

    @Override
    public void onNoDeviceFound() {
    }

    @Override
    public void onPermissionDenied() {
    }

    @Override
    public void onPermissionGranted(final DeviceType deviceType) {
        // Each video-pyrometer half is enough to trigger the check, but the launch waits until
        // UsbMonitor knows both the pyrometer and the camera. The pair then opens
        // PyrometerActivity, just as a standalone pyrometer does.
        switch (deviceType) {
            case INFRARED_CAMERA:
                startActivity(true, false);
                break;
            case STANDALONE_PYROMETER:
                startActivity(false, false);
                break;
            case CAMERA_OF_VIDEO_PYROMETER:
            case PYROMETER_OF_VIDEO_PYROMETER:
                if (app.usbMonitor.getPyrometerDevice() != null
                        && app.usbMonitor.getCameraDevice() != null) {
                    startActivity(false, false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDeviceDetached() {
        messageTextView.setText(getString(R.string.message_please_connect_usb_device));
    }

    public void onSimulatePyrometerButtonClick(View view)
    {
        // The pyrometer simulation works only after the state machine has reached
        // EnableBraodcastReciver, while camera simulation below has no such gate.
        if(Simulatordisabled==false) {
           startActivity(false, true);
        }
    }
    public void onSimulateCameraButtonClick(View view)
    {
        startActivity(true, true);
    }

    public void onSimulateCSvisionButtonClick(View view)
    {
        // Mode 1 only buffers this line; it stays hidden until a later mode-2 call.
        SetText("Click CSvsion", 1);
        app.setNewActivityWillBeCreated();

        final Intent intent = new Intent(this, VideoPlayer.class);
        // NEW_TASK together with CLEAR_TASK clears the current task, so the started screen becomes
        // its only activity and this start screen is finished, which leads to onDestroy removing
        // the pending runnable.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);

        try {
            // Any failure to start is swallowed, and the app stays on the start screen.
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    /**
     * isCamera chooses CameraActivity or PyrometerActivity. Only simulation adds EXTRA_SIMULATOR,
     * and unlike the state machine's launches no slot table is attached.
     */
    private void startActivity(final boolean isCamera, final boolean simulation) {
        app.setNewActivityWillBeCreated();
        final Intent intent = new Intent(this, isCamera ? CameraActivity.class : PyrometerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (simulation) {
            intent.putExtra(EXTRA_SIMULATOR, true);
        }
        startActivity(intent);
    }

    /**
     * Main Process states
     */
    private enum MainActivityProcessStates {
        /**
         * The entry state that onResume sets before posting the runnable.
         */
        Idle,
        CheckforConnectedDevices,
        EnableBraodcastReciver,
        ProcessOpenPermissions,
        CheckwhetherDeviceshaveallPermissions,
        RemoveForgottenDevicesfromStack
    }
    /**
     * Written only by onResume, which resets it to Idle, and by the runnable itself.
     */
    public MainActivityProcessStates currentMainActivityProcessStates;
    Handler MainProcessStatesHandler;
    boolean MainProcessStatesHandler_isrunning;

    public IntentFilter USBconnectdisconnect_intentFilter;
    /**
     * Counts passes in which a granted video-pyrometer camera slot has been checked for its
     * pyrometer partner; it drives the reconnect hint.
     */
    int Onedeviceis_mssingCounts;

    /**
     * This is the periodic state machine. It runs Idle, then CheckforConnectedDevices, then
     * EnableBraodcastReciver, then alternates between ProcessOpenPermissions and
     * CheckwhetherDeviceshaveallPermissions. Each step reposts itself after 50 ms until keepRunnig
     * is cleared by starting a device activity. RemoveForgottenDevicesfromStack is never entered.
     */
    Runnable run =new Runnable() {
        @Override
        public void run() {

            // Only the three launch branches clear this, which ends the repost chain at the
            // bottom.
            boolean keepRunnig = true;

            switch (currentMainActivityProcessStates)
            {
                case Idle:
                    // Marks the loop as running so that onResume does not post a second chain.
                    MainProcessStatesHandler_isrunning = true;
                    SetText("Start MainActivity Process...", 1);
                    Log.d(TAG, "Start MainActivity Process...");
                    currentMainActivityProcessStates = MainActivityProcessStates.CheckforConnectedDevices;
                    break;

                case CheckforConnectedDevices:
                    SetText("Check for connected devices...",1);
                    Log.d(TAG, "Check for connected connected devices...");

                    // Used only for the log line; slot placement is decided by the searches below.
                    int deviceindex = 0;
                    // A one-time snapshot of the devices already attached when the loop starts;
                    // later arrivals come through the attach broadcast.
                    for (android.hardware.usb.UsbDevice usbDevice : current_usbManager.getDeviceList().values())
                    {
                        deviceindex++;
                        Log.d(TAG, "Connected Device No:"+ deviceindex);

                        int onetonootherDevice = 0;
                        // Searches every slot, free or not, for a stored device equal to this one.
                        // A match marks it connected again and resets its permission state, so
                        // ProcessOpenPermissions checks hasPermission for it afresh.
                        while (onetonootherDevice < MaxNumberofconnectedUSBdevices)
                        {
                            Log.d(TAG, "Check slot position:" + onetonootherDevice);

                            //Check whether the usb Device is assigned already to the stack
                            //Then escape the while loop
                            if (currentUSBDevicesExt[onetonootherDevice].current_usbdevice != null)
                            {
                                if (currentUSBDevicesExt[onetonootherDevice].current_usbdevice.equals(usbDevice))
                                {
                                    Log.d(TAG, "Found the device already assigned here:" + onetonootherDevice);
                                    currentUSBDevicesExt[onetonootherDevice].IsConnected = true;
                                    currentUSBDevicesExt[onetonootherDevice].IsGranted = false;
                                    currentUSBDevicesExt[onetonootherDevice].PendingPermisionRequest = 0;
                                    break;
                                }
                            }
                            onetonootherDevice++;

                        }

                        // The index reaches the maximum only when no slot matched, because a match
                        // breaks out early.
                        if (onetonootherDevice < MaxNumberofconnectedUSBdevices)
                        {   //there is already a Device inside the stack
                            Log.d(TAG, "Found a Device inside the stack that is also connected");

                        } else
                        {
                            //the discovered Device has to be assigned to the stack
                            Log.d(TAG, "Assign the found device to the stack...");

                            // When every slot is counted as occupied, the device is ignored and is
                            // not picked up again by this scan.
                            if(USBDevicesExtcount<MaxNumberofconnectedUSBdevices)
                            {
                                if (currentUSBDevicesExt==null)
                                {
                                    Log.d(TAG, "There is no stack.");
                                }

                                // Picks the first slot whose IsConnected is false;
                                // AssignDeviceandType then stores this device in that slot and
                                // sets current_usbdevicetype, which the messages below read.
                                int foundfreeslot = 0;
                                while (foundfreeslot < MaxNumberofconnectedUSBdevices)
                                {
                                    if (currentUSBDevicesExt[foundfreeslot]==null)
                                    {
                                        Log.d(TAG, "Slot No."+ foundfreeslot +" is not there");
                                    }
                                    if (currentUSBDevicesExt[foundfreeslot].IsConnected==false)
                                    {
                                        break;
                                    }
                                    foundfreeslot++;
                                }

                                if (currentUSBDevicesExt==null)
                                {Log.d(TAG, "There is no stack.");}

                                if (usbDevice==null)
                                {Log.d(TAG, "The device is gone.");}

                                currentUSBDevicesExt[foundfreeslot].AssignDeviceandType(usbDevice);
                                currentUSBDevicesExt[foundfreeslot].IsConnected = true;
                                currentUSBDevicesExt[foundfreeslot].PendingPermisionRequest = 0;
                                currentUSBDevicesExt[foundfreeslot].IsGranted = false;
                                // DeviceIndex records the attach order from the running count,
                                // as the attach handler does.
                                currentUSBDevicesExt[foundfreeslot].DeviceIndex = USBDevicesExtcount;
                                USBDevicesExtcount++;

                                SetText("Assign the new Device found" + currentUSBDevicesExt[foundfreeslot].current_usbdevicetype + " to slot: " + foundfreeslot, 1);
                                Log.d(TAG, "Assign the new Device found " + currentUSBDevicesExt[foundfreeslot].current_usbdevicetype + " to slot: " + foundfreeslot);
                            }
                        }
                    }
                    // The scan runs once per loop start; from here on, changes arrive only through
                    // the receiver.
                    currentMainActivityProcessStates = MainActivityProcessStates.EnableBraodcastReciver;

                    break;
                case EnableBraodcastReciver:
                    Simulatordisabled=false;
                    SetText("Wait for USB Devices...", 1);
                    // Registered once per loop. Every launch branch unregisters it, and this state
                    // always comes before those branches, so each unregister has a matching
                    // register.
                    registerReceiver(currentUSBBroasdcastReceiver, USBconnectdisconnect_intentFilter);
                    currentMainActivityProcessStates=MainActivityProcessStates.ProcessOpenPermissions;
                    break;
                case RemoveForgottenDevicesfromStack:
                     break;
                // Works through the connected but ungranted slots: it requests permission, marks
                // an already granted device, or counts down a pending wait.
                case ProcessOpenPermissions:

                    for (int Numberofuseddevice = 0; Numberofuseddevice < MaxNumberofconnectedUSBdevices; Numberofuseddevice++)
                    {   if(currentUSBDevicesExt[Numberofuseddevice].current_usbdevice!=null)
                    {
                        Log.d(TAG, "for device:" + currentUSBDevicesExt[Numberofuseddevice].current_usbdevicetype);

                        if ((currentUSBDevicesExt[Numberofuseddevice].IsConnected == true))
                        {
                            Log.d(TAG, "which is connected");
                            //DeviceExtuse[Numberofuseddevice] is connected
                            if (currentUSBDevicesExt[Numberofuseddevice].IsGranted == false)
                            {
                                Log.d(TAG, "but not granted");

                                //Device is not yet granted check if there is a pending permission request
                                if (currentUSBDevicesExt[Numberofuseddevice].PendingPermisionRequest == 0)
                                {
                                    Log.d(TAG, "and has no pending Permissionrequest.");
                                    if (current_usbManager.hasPermission(currentUSBDevicesExt[Numberofuseddevice].current_usbdevice)==false)
                                    {SetText("Try to get Permision from user now.",1);Log.d(TAG, "Try to get Permision from user now.");
                                        // PendingPermisionRequest counts down the passes of this
                                        // state once the user has answered. ProcessOpenPermissions
                                        // runs every second 50 ms tick, so a value of 5 waits
                                        // about 5 × 2 × 50 = 500 ms. After that the value reaches
                                        // 0 and hasPermission is checked again, which re-requests
                                        // if still needed. While the dialog is open, and after a
                                        // denial until the device is plugged in again, it waits.
                                        currentUSBDevicesExt[Numberofuseddevice].PendingPermisionRequest = 5;
                                        OngoingPermissiorequest = true;
                                        current_usbManager.requestPermission(currentUSBDevicesExt[Numberofuseddevice].current_usbdevice, current_usbpermissionIntent);
                                        // This break leaves the for loop, not the switch, so at
                                        // most one permission dialog is requested per pass; other
                                        // ungranted devices get their turn on later passes.
                                        break;
                                    } else
                                    {
                                        //the permission is already granted set the granted flag
                                        SetText("Permission is granted.",1); Log.d(TAG, "Permission is granted.");
                                        currentUSBDevicesExt[Numberofuseddevice].IsGranted = true;
                                        // A granted slot no longer enters the pending branch, so
                                        // this 9 is not counted down here; the permission receiver
                                        // resets it to 0 on the next permission broadcast.
                                        currentUSBDevicesExt[Numberofuseddevice].PendingPermisionRequest = 9;
                                    }

                                } else
                                {
                                    //Permisionrequest is pending
                                    //wait for some time
                                    if (currentUSBDevicesExt[Numberofuseddevice].PendingPermisionRequest > 0 && OngoingPermissiorequest == false)
                                    {
                                        currentUSBDevicesExt[Numberofuseddevice].PendingPermisionRequest--;
                                    }
                                }
                            } else
                            {
                                Log.v(TAG, "and granted for :" + currentUSBDevicesExt[Numberofuseddevice].current_usbdevicetype);
                            }

                             }
                          }
                    }
                    currentMainActivityProcessStates=MainActivityProcessStates.CheckwhetherDeviceshaveallPermissions;
                    break;
                case CheckwhetherDeviceshaveallPermissions:
                    // A slot is launchable only when it is both connected and granted. A grant
                    // seen by the receiver leaves the counter at 0, so the next
                    // ProcessOpenPermissions pass finds hasPermission true and sets IsGranted, and
                    // this state launches about 100 ms later.
                    keepRunnig=true;
                    int numberusbphysical = 0;
                    // The slot index is reused to fill the intent extras, so the scan ends once an activity is started
                    while (numberusbphysical < MaxNumberofconnectedUSBdevices)
                    {
                        if ((currentUSBDevicesExt[numberusbphysical].IsConnected == true) && (currentUSBDevicesExt[numberusbphysical].IsGranted == true))
                        {
                            // Types without a case, including PYROMETER_OF_VIDEO_PYROMETER, never
                            // launch on their own; a pyrometer half is used only as the partner
                            // found by a camera slot.
                            switch (currentUSBDevicesExt[numberusbphysical].current_usbdevicetype)

                            {
                                case STANDALONE_PYROMETER:
                                {
                                    // The chosen device is handed to the shared UsbMonitor before
                                    // the start, alongside the slot table in the extras.
                                    app.usbMonitor.pyrometerDevice = currentUSBDevicesExt[numberusbphysical].current_usbdevice;
                                    keepRunnig = false;
                                    app.setNewActivityWillBeCreated();
                                    Intent intentCAM_OC_PM = new Intent(MainActivity.this, PyrometerActivity.class);
                                    intentCAM_OC_PM.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intentCAM_OC_PM.putExtra(EXTRA_SIMULATOR, false);
                                    // The receiver reads USBArraySize and then USBArray0 to
                                    // USBArray3. putExtra with a custom object needs USBDevices to
                                    // be Parcelable or Serializable.
                                    intentCAM_OC_PM.putExtra("USBArraySize", MaxNumberofconnectedUSBdevices);

                                    // Reusing the index ends the outer scan. With a maximum of 4
                                    // and a launch from slot 1, this loop leaves the index at 4,
                                    // the increment at the bottom makes it 5, and the while test
                                    // fails.
                                    numberusbphysical = 0;
                                    while (numberusbphysical < MaxNumberofconnectedUSBdevices) {
                                        intentCAM_OC_PM.putExtra("USBArray" + numberusbphysical, currentUSBDevicesExt[numberusbphysical]);
                                        numberusbphysical++;
                                    }
                                    // The receiver is unregistered before the start so that no
                                    // further broadcasts reach this finishing screen.
                                    unregisterReceiver(currentUSBBroasdcastReceiver);
                                    Log.v(TAG, "StartPyrometerActivty ............");

                                    startActivity(intentCAM_OC_PM);
                                    try {
                                        this.finalize();
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }
                                break;
                                case INFRARED_CAMERA:
                                {
                                    //Call the CameraActivity class to proceed
                                    app.usbMonitor.cameraDevice = currentUSBDevicesExt[numberusbphysical].current_usbdevice;
                                    keepRunnig = false;
                                    app.setNewActivityWillBeCreated();
                                    Intent intentCAM_OC = new Intent(MainActivity.this, CameraActivity.class);
                                    intentCAM_OC.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intentCAM_OC.putExtra(EXTRA_SIMULATOR, false);
                                    intentCAM_OC.putExtra("USBArraySize", MaxNumberofconnectedUSBdevices);

                                    numberusbphysical = 0;
                                    while (numberusbphysical < MaxNumberofconnectedUSBdevices) {
                                        intentCAM_OC.putExtra("USBArray" + numberusbphysical, currentUSBDevicesExt[numberusbphysical]);
                                        numberusbphysical++;
                                    }

                                    unregisterReceiver(currentUSBBroasdcastReceiver);
                                    Log.v(TAG, "StartCameraActivty ............");
                                    startActivity(intentCAM_OC);
                                    try {
                                        this.finalize();
                                    } catch (Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }
                                break;
                                // A video-pyrometer camera needs a second slot that is connected,
                                // granted and typed PYROMETER_OF_VIDEO_PYROMETER. When one is
                                // found, both devices go to the monitor and PyrometerActivity is
                                // opened.
                                case CAMERA_OF_VIDEO_PYROMETER: {
                                    int inumberconected = 0;
                                    while (inumberconected < MaxNumberofconnectedUSBdevices) {
                                        // The camera's own slot is skipped as a partner.
                                        if (inumberconected != numberusbphysical)
                                            if ((currentUSBDevicesExt[inumberconected].IsConnected == true)) {
                                                if ((currentUSBDevicesExt[inumberconected].IsGranted == true)) {
                                                    if ((currentUSBDevicesExt[inumberconected].current_usbdevicetype == USBDevices.DeviceType.PYROMETER_OF_VIDEO_PYROMETER)) {
                                                        app.usbMonitor.cameraDevice = currentUSBDevicesExt[numberusbphysical].current_usbdevice;
                                                        app.usbMonitor.pyrometerDevice = currentUSBDevicesExt[inumberconected].current_usbdevice;
                                                        keepRunnig = false;
                                                        app.setNewActivityWillBeCreated();
                                                        Intent intentCAM_OC_PM = new Intent(MainActivity.this, PyrometerActivity.class);
                                                        intentCAM_OC_PM.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        intentCAM_OC_PM.putExtra(EXTRA_SIMULATOR, false);
                                                        intentCAM_OC_PM.putExtra("USBArraySize", MaxNumberofconnectedUSBdevices);

                                                        numberusbphysical = 0;
                                                        while (numberusbphysical < MaxNumberofconnectedUSBdevices) {
                                                            intentCAM_OC_PM.putExtra("USBArray" + numberusbphysical, currentUSBDevicesExt[numberusbphysical]);
                                                            numberusbphysical++;
                                                        }
                                                        unregisterReceiver(currentUSBBroasdcastReceiver);
                                                        Log.v(TAG, "StartPyrometerCameraActivty ............");
                                                        startActivity(intentCAM_OC_PM);
                                                        try {
                                                            this.finalize();
                                                        } catch (Throwable throwable) {
                                                            throwable.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        inumberconected++;
                                    }

                                    //count how often only one device of the pair is connected and granted
                                    if (inumberconected == MaxNumberofconnectedUSBdevices && true)
                                    {
                                        Onedeviceis_mssingCounts++;
                                        if(Onedeviceis_mssingCounts>100)
                                        {

                                         SetText("Please disconnect and reconnect the device !", 2);
                                        Onedeviceis_mssingCounts=0;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        numberusbphysical++;
                    }
                   // Alternates back to ProcessOpenPermissions, so each state runs every 100 ms.
                   currentMainActivityProcessStates=MainActivityProcessStates.ProcessOpenPermissions;
                       break;
            }

            // Once a launch clears keepRunnig, nothing in this instance posts the runnable again,
            // because onResume sees the running flag already set.
            if(keepRunnig==true)
            MainProcessStatesHandler.postDelayed(this,50);
        }

    };
    /**
     * Broadcast receiver to handle the events of USB Device permission grant/denied
     * and USB device attach/detach.
     */
    BroadcastReceiver currentUSBBroasdcastReceiver=new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            android.hardware.usb.UsbDevice thisDevice;
            // Only the three actions in the filter registered by the state machine arrive here.
            switch (action)
            {
                case android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED:
                    SetText("ACTION_USB_DEVICE_ATTACHED.",1); Log.v(TAG, "ACTION_USB_DEVICE_ATTACHED.");
                    //  Get the attached device
                    thisDevice = (android.hardware.usb.UsbDevice) intent.getParcelableExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE);


                    // A device that arrives when the count is full is not stored, and no later
                    // step picks it up.
                    if (USBDevicesExtcount >= MaxNumberofconnectedUSBdevices)
                    {
                        SetText("All device slots occupied.",1);Log.v(TAG, "All device slots occupied."); break;
                    }

                    int onetonootherDevice = 0;

                    // Unlike the scan, there is no check for the device already being in a slot;
                    // it goes straight into the first free slot.
                    while (onetonootherDevice < MaxNumberofconnectedUSBdevices)
                    {
                        if (currentUSBDevicesExt[onetonootherDevice].IsConnected == false)
                        {
                            break;
                        }

                        onetonootherDevice++;
                    }


                    currentUSBDevicesExt[onetonootherDevice].AssignDeviceandType(thisDevice);

                    SetText("Assign the new Device " + USBDevicesExtcount + " to slot: " + onetonootherDevice,1);
                    Log.v(TAG, "Assign the new Device " + USBDevicesExtcount + " to slot: " + onetonootherDevice);

                    // DeviceIndex takes the count before it is incremented, so the first attached
                    // device gets 0 and the next gets 1.
                    currentUSBDevicesExt[onetonootherDevice].DeviceIndex = USBDevicesExtcount;

                    USBDevicesExtcount++;


                    // Cleared flags make ProcessOpenPermissions request permission for this slot
                    // on its next pass, or mark it granted if access is already held.
                    currentUSBDevicesExt[onetonootherDevice].IsGranted = false;
                    currentUSBDevicesExt[onetonootherDevice].PendingPermisionRequest = 0;
                    currentUSBDevicesExt[onetonootherDevice].IsConnected = true;

                    // %02X prints the ids in upper-case hex with at least two digits; for example,
                    // a vendor id of 0x1A2B prints as 1A2B.
                    SetText(String.format("Following USB device was found: type = %s \n VID = 0x%02X \n PID = 0x%02X",
                            currentUSBDevicesExt[onetonootherDevice].current_usbdevicetype,
                            currentUSBDevicesExt[onetonootherDevice].current_usbdevice.getVendorId(),
                            currentUSBDevicesExt[onetonootherDevice].current_usbdevice.getProductId()),1);

                    Log.v(TAG, String.format("Following USB device was found: type = %s \n VID = 0x%02X \n PID = 0x%02X",
                            currentUSBDevicesExt[onetonootherDevice].current_usbdevicetype,
                            currentUSBDevicesExt[onetonootherDevice].current_usbdevice.getVendorId(), currentUSBDevicesExt[onetonootherDevice].current_usbdevice.getProductId()));


                      break;

                case android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED:
                    SetText("ACTION_USB_DEVICE_DETACHED", 1); Log.v(TAG, "ACTION_USB_DEVICE_DETACHED");

                    // Only connected slots are compared with the detached device, and the first
                    // match is freed. The slot keeps its device object, so the scan's equality
                    // search can still match it.
                    for (int Numberofuseddevice = 0; Numberofuseddevice < MaxNumberofconnectedUSBdevices; Numberofuseddevice++) {
                        if (currentUSBDevicesExt[Numberofuseddevice].IsConnected == true)
                            if (currentUSBDevicesExt[Numberofuseddevice].current_usbdevice.equals(intent.getParcelableExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE)))
                            {
                                SetText("Remove the Device" + currentUSBDevicesExt[Numberofuseddevice].DeviceIndex + "from  slot:" + Numberofuseddevice, 1);
                                Log.v(TAG, "Remove the Device" + currentUSBDevicesExt[Numberofuseddevice].DeviceIndex + "from  slot:" + Numberofuseddevice);

                                currentUSBDevicesExt[Numberofuseddevice].IsGranted = false;
                                currentUSBDevicesExt[Numberofuseddevice].IsConnected = false;
                                currentUSBDevicesExt[Numberofuseddevice].PendingPermisionRequest = 0;
                                // The maximum as DeviceIndex marks the slot as unassigned, the
                                // same value onCreate starts with.
                                currentUSBDevicesExt[Numberofuseddevice].DeviceIndex = MaxNumberofconnectedUSBdevices;
                                // A detach that matches no slot, such as a device refused when the
                                // slots were full, leaves the count unchanged.
                                USBDevicesExtcount--;
                                break;

                            }
                    }
                    break;

                case ACTION_USB_PERMISSION:
                    SetText("ACTION_USB_PERMISSION....", 1); Log.v(TAG, "ACTION_USB_PERMISSION....");
                    // The broadcast is not matched to one device; every connected slot with a
                    // pending counter above 0 is checked again with hasPermission.
                    for (int Numberofuseddevice = 0; Numberofuseddevice < MaxNumberofconnectedUSBdevices; Numberofuseddevice++)
                    {
                        //then set the permission for each device
                        if (currentUSBDevicesExt[Numberofuseddevice].IsConnected == true)
                        {
                            if (currentUSBDevicesExt[Numberofuseddevice].PendingPermisionRequest > 0)
                                if (currentUSBDevicesExt[Numberofuseddevice].current_usbdevice != null)
                                    if (current_usbManager.hasPermission(currentUSBDevicesExt[Numberofuseddevice].current_usbdevice))
                                    {
                                        SetText(currentUSBDevicesExt[Numberofuseddevice].current_usbdevicetype + "has permission ", 1);
                                        Log.v(TAG, currentUSBDevicesExt[Numberofuseddevice].current_usbdevicetype + "has permission ");
                                        // On a grant the counter drops to 0 and the dialog flag is
                                        // cleared; IsGranted itself is set by the next
                                        // ProcessOpenPermissions pass. On a denial hasPermission
                                        // stays false and nothing changes here.
                                        currentUSBDevicesExt[Numberofuseddevice].PendingPermisionRequest = 0;
                                        OngoingPermissiorequest = false;
                                    }
                          }
                        }
                    break;

                default:  break;
            }
        }
    };
}
