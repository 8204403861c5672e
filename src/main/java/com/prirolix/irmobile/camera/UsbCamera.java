/*
 * Drives a USB camera, or the camera of a video pyrometer, through Android's UsbManager. connect()
 * opens the device and, except on pyrometers, reads revisions, serial number and focus limits over
 * HidCommander. It then hands the file descriptor and bus/device numbers to the native UVCCamera
 * and reports the supported formats to the listener. Most device I/O runs as tasks on one
 * HandlerThread, so commands execute in posting order. A detach notice from UsbMonitor calls
 * disconnect(), which clears queued tasks and resets state, while a self-rescheduling task renews
 * the flag once frames are shown.
 */
package com.prirolix.irmobile.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.Callback;
import com.prirolix.irmobile.common.DeviceType;
import com.prirolix.irmobile.common.MyApplication;
import com.prirolix.irmobile.common.UsbMonitor;
import com.prirolix.uvccamera.Frame;
import com.prirolix.uvccamera.Metadata;
import com.prirolix.uvccamera.TempRangeData;
import com.prirolix.uvccamera.UVCCamera;
import com.prirolix.uvccamera.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class UsbCamera extends Camera implements UsbMonitor.DeviceDetachedListener
{
    private static final String TAG = UsbCamera.class.getSimpleName();

    private final Object connectionLock = new Object();
    private UsbMonitor usbMonitor;
    /**
     * Set from onFirstFrameShown and cleared on the handler thread, hence volatile; it keeps at
     * most one automatic renewal chain alive.
     */
    private volatile boolean flagAutomaticRuns;
    /**
     * Wall-clock milliseconds when the last renewFlag command was actually sent;
     * automaticFlagRenew measures its waiting time from here, so manual renewals delay automatic
     * ones.
     */
    private volatile long lastFlagRenewTime;
    private HidCommander hidCommander;
    /**
     * Copied from the calibration main section in setCaliMainSection and passed to every flag
     * renewal command.
     */
    private short flagCycles;
    /**
     * Read in connect() only for the Xi series; getRelFocusMotorPos and setRelFocusMotorPos map
     * raw positions against this range.
     */
    private short focusMotorMinPos;
    private short focusMotorMaxPos;
    private Handler asyncHandler;
    private UsbDeviceConnection usbConnection;

    /**
     * Calibration flash window: reading starts at 0x080000 and covers 0x070000 bytes, i.e. up to
     * 0x0EFFFF; the stop address is sent once all bytes are in.
     */
    private final int CALI_FLASH_START_ADDRESS = 0x080000;
    private final int CALI_FLASH_STOP_ADDRESS = 0xFFFFFF;
    private final int CALI_FLASH_SIZE = 0x070000;
    /**
     * Class-specific interface request types as used by UVC: 0x21 for host-to-device SET_CUR and
     * 0xA1 for device-to-host GET_CUR, used for PAC7332 memory access.
     */
    private final byte REQ_TYPE_SET = (byte) 0x21;
    private final byte REQ_TYPE_GET = (byte) 0xA1;
    private final byte UVC_SET_CUR = (byte) 0x01;
    private final byte UVC_GET_CUR = (byte) 0x81;
    private final int UVC_TIMEOUT = 200;

    /**
     * Delays in milliseconds between automatic flag renewals: the first is immediate, later ones
     * grow, and the last value, 12000, repeats indefinitely.
     */
    private final int[] FIRST_FLAG_RENEW_INTERVALS = new int[] {0, 3000, 4000, 6000, 8000, 12000};
    private int flagRenewIntervalPos;

    /**
     * The handler thread must exist before connect(), which posts to it. The context must be an
     * Activity whose Application is MyApplication, or the casts throw.
     */
    UsbCamera(Type type, Context context)
    {
        super(type, context);
        Log.d(TAG, "constructor()");

        HandlerThread thread = new HandlerThread(TAG + " thread");
        thread.start();
        asyncHandler = new Handler(thread.getLooper());

        usbMonitor = ((MyApplication)((Activity)context).getApplication()).usbMonitor;
        usbMonitor.setDeviceDetachedListener(this);

        connect();
    }

    @Override
    public void onDeviceDetached()
    {
        Log.d(TAG, "onDeviceDetached()");
        disconnect();
        if (listener != null) {
            listener.onCameraDetached();
        }
    }

    /**
     * Forces isConnected to true so that disconnect() passes its early-return guard and releases a
     * partly opened connection and UVCCamera before the error is reported.
     */
    private void abortConnection(String errMsg)
    {
        Log.e(TAG, errMsg);
        isConnected = true;
        disconnect();
        if (listener != null) {
            listener.onCameraError(R.string.message_connection_error);
        }
    }

    @Override
    public synchronized void connect()
    {
        // Returns at once; the work runs on the handler thread, and a repeated call while
        // connected does nothing because of the check below.
        asyncHandler.post(() -> {
            synchronized (connectionLock) {
                if (isConnected) {
                    return;
                }
                Log.d(TAG, "connect()");

                UsbManager usbManager = usbMonitor.getUsbManager();
                UsbDevice device = usbMonitor.getCameraDevice();
                isVideoPyrometer = usbMonitor.getDeviceType(device) == DeviceType.CAMERA_OF_VIDEO_PYROMETER;

                // The three-second wait blocks the handler thread, so any other posted task waits
                // behind it.
                if (!isVideoPyrometer) {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                int vendorId = device.getVendorId();
                int productId = device.getProductId();
                String deviceName = device.getDeviceName();
                // Android device names look like /dev/bus/usb/001/002; the last two segments give
                // bus 1 and device 2, or 0 when the name is empty.
                String[] deviceNameParts = !TextUtils.isEmpty(deviceName) ? deviceName.split("/") : null;
                int busNum = deviceNameParts != null ? Integer.parseInt(deviceNameParts[deviceNameParts.length - 2]) : 0;
                int devNum = deviceNameParts != null ? Integer.parseInt(deviceNameParts[deviceNameParts.length - 1]) : 0;

                usbConnection = usbManager.openDevice(device);
                if (usbConnection == null) {
                    abortConnection(String.format("Could not connect to device %s, VID = 0x%02X, PID = 0x%02X",
                            deviceName, vendorId, productId));
                    return;
                }
                int fileDescriptor = usbConnection.getFileDescriptor();
                Log.d(TAG, String.format(Locale.getDefault(), "USB connection established: deviceName = %s, fileDescriptor = %d, busNum = %d, devNum = %d",
                        deviceName, fileDescriptor, busNum, devNum));

                if (!isVideoPyrometer) {
                    hidCommander = new HidCommander(device, usbConnection);
                    hardwareRevision = hidCommander.getHardwareRevision();

                    Pair<Integer, Boolean> fwInfo = hidCommander.getFirmwareInfo();
                    firmwareRevision = fwInfo.first;
                    frameRateLimited = fwInfo.second;
                    calculateSeriesAndModel();
                    Log.d(TAG, String.format("Series = %s, model = %s, hardware revision = %d, firmware revision = %d",
                            series.toString(), model.toString(), hardwareRevision, firmwareRevision));
                    if (frameRateLimited) {
                        Log.d(TAG, "Frame rate is limited");
                    }
                    if (model == Model.Unknown) {
                        abortConnection("Unknown camera model");
                        return;
                    }

                    // The USB serial must parse to a nonzero int; a null or non-numeric serial
                    // leaves 0 and aborts the connection.
                    String sn = device.getSerialNumber();
                    serialNumber = 0;
                    try {
                        serialNumber = Integer.parseInt(sn);
                    } catch (Exception e) {
                        // ignore
                    }
                    if (serialNumber == 0) {
                        abortConnection("Incorrect serial number");
                        return;
                    }

                    hidCommander.setPowerControl();
                    if (series == Series.Xi) {
                        if (model == Model.Xi80) {
                            hidCommander.setDeviceAnswerAlways();
                        }
                        Pair<Short, Short> limits = hidCommander.getFocusMotorLimits();
                        if (limits == null) {
                            abortConnection("Cannot get focus motor limits");
                            return;
                        }
                        focusMotorMinPos = limits.first;
                        focusMotorMaxPos = limits.second;
                        Log.d(TAG, String.format("Focus motor limits: [%d .. %d]", focusMotorMinPos, focusMotorMaxPos));
                    }
                }

                String usbfsName = getUSBFSName();
                if (uvcCamera == null) {
                    uvcCamera = new UVCCamera();
                }

                if (!uvcCamera.connectUsb(vendorId, productId, fileDescriptor, busNum, devNum, usbfsName,
                        isVideoPyrometer, context.getAssets())) {
                    abortConnection("Failed to connect UVC camera");
                    return;
                }
                int[] formats = uvcCamera.getSupportedVideoFormats();
                if (formats == null) {
                    abortConnection("Cannot get supported video formats");
                    return;
                }

                // Formats arrive as flat triples whose third value is the frame rate; e.g. {a, b,
                // 60, c, d, 30} becomes {c, d, 30}.
                if (isShortwave()) {       // reject formats with frame rate > 40Hz
                    ArrayList<Integer> formatList = new ArrayList<>();
                    for (int i = 0; i < formats.length / 3; ++i) {
                        int pos = i * 3;
                        int fps = formats[pos + 2];
                        if (fps <= 40) {
                            formatList.add(formats[pos]);
                            formatList.add(formats[pos + 1]);
                            formatList.add(fps);
                        }
                    }
                    formats = new int[formatList.size()];
                    for (int i = 0; i < formatList.size(); i++) {
                        formats[i] = formatList.get(i);
                    }
                }

                // Only non-pyrometer devices get metadata; getRelFocusMotorPos reads it.
                if (!isVideoPyrometer) {
                    lastMetadata = new Metadata();
                }
                // Set only after every check passed, so the listener gets either onCameraError or
                // onCameraConnected, never both.
                isConnected = true;
                if (listener != null) {
                    listener.onCameraConnected(formats);
                }
            }
        });
    }

    @Override
    public void disconnect()
    {
        // Only connectionLock: the connect task holds it when it aborts through here.
        synchronized (connectionLock) {
            if (!isConnected) {
                return;
            }
            Log.d(TAG, "disconnect()");
            isConnected = false;
            // Drops pending tasks, including the automatic flag chain and flash polling, which is
            // why flagAutomaticRuns and the interval position are reset below.
            asyncHandler.removeCallbacksAndMessages(null);
            if (uvcCamera != null) {
                uvcCamera.disconnect();
                uvcCamera = null;
            }
            hasCaliData = false;
            lastMetadata = null;
            hidCommander = null;
            if (usbConnection != null) {
                usbConnection.close();
                usbConnection = null;
            }
            currentVideoFormat = null;
            serialNumber = firmwareRevision = hardwareRevision = 0;
            series = Series.Unknown;
            model = Model.Unknown;
            flagAutomaticRuns = false;
            flagRenewIntervalPos = 0;
            curTempRange = null;
            if (listener != null) {
                listener.onCameraDisconnected();
            }
        }
    }

    @Override
    public void destroy()
    {
        synchronized (connectionLock) {
            Log.d(TAG, "destroy()");
            // destroy() must be the last call: every method that posts work dereferences
            // asyncHandler, which is null afterwards.
            asyncHandler.getLooper().quit();
            asyncHandler = null;
            usbMonitor = null;
        }
    }

    @Override
    void setCaliMainSection(CaliMainSection caliMain)
    {
        // The Xi410 override must happen before flagCycles is copied and before the section is
        // passed to the native camera.
        if (model == Model.Xi410) {
            caliMain.flagCycles = 2;
            caliMain.flagCyclesIgnore = 1;
        }

        flagCycles = caliMain.flagCycles;
        uvcCamera.setCaliMainSection(caliMain.toArray());

        if (!isShortwave()) {
            return;
        }

        asyncHandler.post(() -> {
            hidCommander.setTecD(caliMain.tecD);
            hidCommander.setTecB(caliMain.tecB);
            hidCommander.setTecC(caliMain.tecC);
            // E.g. tempTecOffset 75 and tempTecGain 2 give (75 - 65) * 2 = 20, sent as 20; the
            // short cast truncates toward zero.
            float a = (caliMain.tempTecOffset - 65.0f) * caliMain.tempTecGain;
            hidCommander.setTecA((short) a);
        });
    }

    @Override
    public void startStreaming()
    {
        asyncHandler.post(() -> {
            Log.d(TAG, "startStreaming()");
            uvcCamera.startStreaming(false);
        });
    }

    @Override
    void onFirstFrameShown()
    {
        Log.d(TAG, "onFirstFrameShown()");
        if (isVideoPyrometer) {
            return;
        }

        // curTempRange must already be set when the first frame is shown.
        asyncHandler.post(() -> {
            hidCommander.setFid(curTempRange.fid);
            hidCommander.setSkim(curTempRange.skim);
        });

        // run automatic flag renewal
        if (!flagAutomaticRuns) {
            flagAutomaticRuns = true;
            automaticFlagRenew();
        }
    }

    @Override
    void setTemperatureRange(TemperatureRange tempRange, TempRangeData data)
    {
        super.setTemperatureRange(tempRange, data);

        // renew the flag shortly after the temperature range has changed
        asyncHandler.postDelayed(this::renewFlag, 2000);
    }

    @Override
    public boolean supportsVisibleChannel()
    {
        // Reports a visible channel when the current format defines more than three entries;
        // currentVideoFormat must be non-null.
        return currentVideoFormat.Def.size() > 3;
    }

    @Override
    public float getRelFocusMotorPos()
    {
        // Equal limits, including both 0 when they were never read, would divide by zero. E.g.
        // limits 100..300 and position 150 give 50 / 200 = 0.25.
        if (focusMotorMaxPos == focusMotorMinPos) {
            return 0.f;
        }
        return (lastMetadata.focusMotorPos - focusMotorMinPos) /
                ((float) focusMotorMaxPos - (float) focusMotorMinPos);
    }

    @Override
    public void setRelFocusMotorPos(float relPos)
    {
        asyncHandler.post(() -> {
            // Values outside [0, 1] are ignored; e.g. 0.5 with limits 100..300 yields 100 + 0.5 *
            // 200 = 200.
            if (series == Series.Xi && (!(relPos < 0) && !(relPos > 1))) {
                short pos = (short)(focusMotorMinPos + relPos * (focusMotorMaxPos - focusMotorMinPos));
                Log.d(TAG, String.format("setFocusMotorPos(%1.4f): [%d .. %d .. %d]", relPos, focusMotorMinPos, pos, focusMotorMaxPos));
                hidCommander.setFocusMotorPos(pos);
            }
        });
    }

    @Override
    void loadCaliDataFromFlashMemory(Callback<byte[]> callback)
    {
        // Only the Xi80 is read from flash; other models get null immediately on the calling
        // thread.
        if (model != Model.Xi80) {
            callback.onResult(null);
            return;
        }

        asyncHandler.post(() -> {
            Log.d(TAG, "loadCaliDataFromFlashMemory()");

            final byte[] buf = new byte[CALI_FLASH_SIZE];
            hidCommander.queryFlashMemory(CALI_FLASH_START_ADDRESS);
            // Streaming is started with true here, after which getNextFlashMemoryFrame reads flash
            // bytes out of the frames' temperature values.
            uvcCamera.startStreaming(true);
            getNextFlashMemoryFrame(buf, 0, callback);
        });
    }

    @Override
    synchronized void renewFlag()
    {
        // Skipped once disconnected, so a delayed renewal from setTemperatureRange cannot reach a
        // closed device.
        asyncHandler.post(() -> {
            if (!isConnected) {
                return;
            }
            hidCommander.renewFlag(flagCycles);
            lastFlagRenewTime = Calendar.getInstance().getTime().getTime();
        });
    }

    /**
     * Polls one frame per run: when its flash address equals the next expected offset, the frame's
     * 16-bit values are stored low byte first and the next address is requested. Otherwise it just
     * reposts itself. It ends with buf once CALI_FLASH_SIZE bytes are read, or with null after
     * disconnect.
     */
    private void getNextFlashMemoryFrame(byte[] buf, int alreadyRead, Callback<byte[]> callback)
    {
        if (!isConnected) {
            callback.onResult(null);
            return;
        }

        Frame frame = getFrame();

        if (frame != null) {
            // Frames still carrying an older address do not match alreadyRead and are skipped.
            int curAddr = frame.metadata.flashAddress - CALI_FLASH_START_ADDRESS;
            if (curAddr == alreadyRead) {
                byte[] data = new byte[frame.temperature.length * 2];
                for (int i = 0; i < frame.temperature.length; i++) {
                    data[2 * i] = Utils.lowByte(frame.temperature[i]);
                    data[2 * i + 1] = Utils.highByte(frame.temperature[i]);
                }
                // The last chunk is clipped; e.g. at alreadyRead 0x068000 with 0x10000 bytes of
                // data, only 0x8000 are copied.
                int dataLength = Math.min(data.length, CALI_FLASH_SIZE - curAddr);
                System.arraycopy(data, 0, buf, curAddr, dataLength);
                alreadyRead += dataLength;
                if (alreadyRead >= CALI_FLASH_SIZE) {
                    hidCommander.queryFlashMemory(CALI_FLASH_STOP_ADDRESS);
                    callback.onResult(buf);
                    return;
                }
                hidCommander.queryFlashMemory(CALI_FLASH_START_ADDRESS + alreadyRead);
            }
        }

        final int readBytes = alreadyRead;
        // Reposted without delay, so polling continues until the data arrives or disconnect
        // removes the task.
        asyncHandler.post(() -> getNextFlashMemoryFrame(buf, readBytes, callback));
    }

    private String getUSBFSName()
    {
        // E.g. /dev/bus/usb/001/002 splits into "", dev, bus, usb, 001, 002; joining all but the
        // last two gives /dev/bus/usb. Names with fewer than three parts fall back to that
        // default.
        String deviceName = usbMonitor.getCameraDevice().getDeviceName();
        String[] parts = !TextUtils.isEmpty(deviceName) ? deviceName.split("/") : null;
        String result = null;
        if ((parts != null) && (parts.length > 2)) {
            StringBuilder sb = new StringBuilder(parts[0]);
            for (int i = 1, len = parts.length - 2; i < len; i++) {
                sb.append("/").append(parts[i]);
            }
            result = sb.toString();
        }
        if (TextUtils.isEmpty(result)) {
            Log.w(TAG, "failed to get USBFS path, try to use default path:" + deviceName);
            result = "/dev/bus/usb";
        }
        return result;
    }

    // Send flag commands automatically with some predefined intervals at the beginning,
    // then continue with the last interval, measured from the time the previous command
    // was sent (either manually triggered or automatic).
    private void automaticFlagRenew()
    {
        // Ends the chain and resets it so that the next first frame starts again from the
        // immediate renewal.
        if (!isConnected) {
            flagAutomaticRuns = false;
            flagRenewIntervalPos = 0;
            return;
        }

        long interval = FIRST_FLAG_RENEW_INTERVALS[flagRenewIntervalPos];
        long curTime = Calendar.getInstance().getTime().getTime();
        // While recording, elapsed time counts as 0, so a renewal only happens at interval 0 and
        // otherwise waits a full interval again.
        long timePassed = recordActive ? 0 : curTime - lastFlagRenewTime;

        if (timePassed >= interval) {
            renewFlag();
            if (flagRenewIntervalPos < FIRST_FLAG_RENEW_INTERVALS.length - 1) {
                ++flagRenewIntervalPos;
            }
        } else {
            // E.g. interval 12000 with a renewal 5000 ms ago waits 7000 ms more, then checks
            // again.
            interval -= timePassed;
        }

        asyncHandler.postDelayed(this::automaticFlagRenew, interval);
    }

    @Override
    public int getProperty(UVCCamera.Property property)
    {
        // PAC7332 exposure is not read from the device; writes of it are routed to setPAC7332Gain.
        if (getType() == Type.PAC7332 && property == UVCCamera.Property.EXPOSURE) {
            // PAC7332: return a fixed exposure value
            return 180;
        }
        return uvcCamera.getProperty(property);
    }

    @Override
    public void setProperty(UVCCamera.Property property, int value)
    {
        if (getType() == Type.PAC7332 && property == UVCCamera.Property.EXPOSURE) {
            setPAC7332Gain(value);
        }
        else {
            uvcCamera.setProperty(property, value);
        }
    }

    private void setPAC7332Gain(int gain)
    {
        // Only video pyrometers accept the write; for other devices the call is silently ignored.
        if (!isVideoPyrometer) {
            return;
        }

        asyncHandler.post(() -> {
            Log.d(TAG, String.format("setGain = %d", gain));
            // Each 8-byte block is kept at its register address minus 0x800, e.g. 0x838 at offset
            // 56, so reads and writes use the same layout.
            byte[] buf = new byte[70];
            readPAC7332Memory(0x800, buf, 0);
            readPAC7332Memory(0x808, buf, 8);
            readPAC7332Memory(0x810, buf, 16);
            readPAC7332Memory(0x838, buf, 56);
            // Gain is clamped to 1..255 and exposure is 255 minus gain, floored at 10; e.g. gain
            // 200 gives 55, and gain 250 gives 10.
            int clampedGain = Math.min(Math.max(gain, 1), 255);
            int exposure = Math.max(255 - clampedGain, 10);
            buf[1] = (byte)clampedGain; // gain
            buf[13] = 0x10;
            buf[15] = 0x20;
            buf[17] = (byte)0xC0;
            buf[18] = 5;
            buf[20] = 5;
            buf[22] = 5;
            buf[59] = (byte)exposure;   // exposure
            writePAC7332Memory(0x800, buf, 0);
            writePAC7332Memory(0x808, buf, 8);
            writePAC7332Memory(0x810, buf, 16);
            writePAC7332Memory(0x838, buf, 56);
        });
    }

    public void setPAC7332AntiFlickerMode(boolean enabled)
    {
        if (!isVideoPyrometer) {
            return;
        }

        asyncHandler.post(() -> {
            Log.d(TAG, String.format("setPAC7332AntiFlickerMode = %b", enabled));
            byte[] buf = new byte[70];
            // Read-modify-write: only byte 2 of the block is changed, the rest is written back as
            // read.
            readPAC7332Memory(0x838, buf, 0);
            buf[2] = (byte)(enabled ? 0x19 : 0x1E);
            writePAC7332Memory(0x838, buf, 0);
        });
    }

    /**
     * Sends the address as four little-endian bytes, then reads 10 bytes into buf at offset; buf
     * must have room, and 70 bytes covers offset 56.
     */
    private void readPAC7332Memory(int addr, byte[] buf, int offset)
    {
        byte[] request = new byte[] { (byte)(addr & 0x000000FF), (byte)((addr >> 8) & 0x000000FF),
                                      (byte)((addr >> 16) & 0x000000FF), (byte)((addr >> 24) & 0x000000FF)};
        usbConnection.controlTransfer(REQ_TYPE_SET, UVC_SET_CUR, 0x500, 0x400, request, request.length, UVC_TIMEOUT);
        usbConnection.controlTransfer(REQ_TYPE_GET, UVC_GET_CUR, 0x700, 0x400, buf, offset, 10, UVC_TIMEOUT);
    }

    private void writePAC7332Memory(int addr, byte[] buf, int offset)
    {
        // Eight data bytes plus the address relative to 0x800 in bytes 8 and 9, low byte first;
        // the second transfer follows with zeroed data and bytes 0 and 8, and the order is kept.
        byte[] cmd = new byte[10];
        System.arraycopy(buf, offset, cmd, 0, 8);
        addr -= 0x800;
        cmd[8] = Utils.lowByte((short)addr);
        cmd[9] = Utils.highByte((short)addr);
        usbConnection.controlTransfer(REQ_TYPE_SET, UVC_SET_CUR, 0x800, 0x400, cmd, cmd.length, UVC_TIMEOUT);

        Arrays.fill(cmd, 0, 8, (byte)0);
        cmd[8] = 0;
        cmd[9] = 8;
        usbConnection.controlTransfer(REQ_TYPE_SET, UVC_SET_CUR, 0x800, 0x400, cmd, cmd.length, UVC_TIMEOUT);
    }

    @Override
    boolean canTakeSnapshots()
    {
        // Snapshots are refused for PI200 and when no model is known, including after disconnect.
        return model != Model.Unknown && model != Model.PI200;
    }
}
