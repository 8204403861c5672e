/*
 * Camera variant backed by UVCCamera's simulator mode, which is fed from app assets instead of
 * hardware. connect starts connectAsync on a background thread. That method sets fixed identity
 * values, derives the series and model, creates the UVCCamera and reports the supported video
 * formats to the listener. disconnect tears this state down and notifies the listener. Snapshots,
 * the visible channel, calibration, properties and focus are stubbed with no-ops or fixed results.
 * startStreaming uses uvcCamera, so it needs a finished connect.
 */
package com.prirolix.irmobile.camera;

import android.content.Context;
import android.util.Log;

import com.prirolix.irmobile.common.Callback;
import com.prirolix.uvccamera.Metadata;
import com.prirolix.uvccamera.UVCCamera;

public class SimulatorCamera extends Camera {
    private static final String TAG = "SimulatorCamera";
    private volatile Thread connectionThread;

    SimulatorCamera(Context context) {
        super(Type.SIMULATOR, context);
        Log.d(TAG, "constructor()");
    }

    // region: Member functions

    @Override
    void onFirstFrameShown() {
    }

    @Override
    boolean canTakeSnapshots() {
        return false;
    }

    @Override
    public boolean supportsVisibleChannel() {
        return false;
    }

    @Override
    void setCaliMainSection(CaliMainSection caliMainSection) {
    }

    /**
     * Reports at once that no calibration data exists by passing null.
     */
    @Override
    void loadCaliDataFromFlashMemory(Callback<byte[]> onLoadedHandler) {
        onLoadedHandler.onResult(null);
    }

    @Override
    void renewFlag() {
    }

    @Override
    public void startStreaming() {
        uvcCamera.startStreaming(false);
    }

    @Override
    public void connect() {
        // A non-null connectionThread blocks a second connect while one is still pending.
        // connectAsync clears it when done.
        if (isConnected || connectionThread != null) {
            return;
        }

        connectionThread = new Thread(this::connectAsync, "Simulator connection thread");
        connectionThread.start();
    }

    private void connectAsync() {
        Log.d(TAG, "connect()");
        // Fixed identity values for the simulated device, set before calculateSeriesAndModel is
        // called.
        serialNumber = 16100059;
        hardwareRevision = 400;
        firmwareRevision = 2439;
        calculateSeriesAndModel();
        lastMetadata = new Metadata();

        uvcCamera = new UVCCamera();
        uvcCamera.connectSimulator(context.getAssets());
        int[] supportedVideoFormats = uvcCamera.getSupportedVideoFormats();

        // isConnected is set before the thread reference is cleared, so a connect call in between
        // still returns early.
        isConnected = true;
        connectionThread = null;

        if (listener != null) {
            listener.onCameraConnected(supportedVideoFormats);
        }
    }

    @Override
    public void disconnect() {
        if (!isConnected) {
            return;
        }
        Log.d(TAG, "disconnect()");

        // Clearing the flag first makes a repeated disconnect return early.
        isConnected = false;
        uvcCamera.disconnect();
        uvcCamera = null;
        hasCaliData = false;
        lastMetadata = null;

        if (listener != null) {
            listener.onCameraDisconnected();
        }
    }

    @Override
    public void destroy() {
        Log.d(TAG, "destroy()");
    }

    @Override
    public int getProperty(UVCCamera.Property property) {
        return 0;
    }

    @Override
    public void setProperty(UVCCamera.Property property, int value) {
    }

    @Override
    public float getRelFocusMotorPos() {
        return 0.0f;
    }

    @Override
    public void setRelFocusMotorPos(float value) {
    }

    // endregion
}
