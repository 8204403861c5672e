/*
 * Simulates a pyrometer with no device behind it. Both initialize and reloadConfig load fixed
 * identity values, an emissivity of 0.98 and a transmission of 0.99, add the parameter groups and
 * then report completion. startTemperatureUpdateLoop starts a background thread. While isConnected
 * holds, that thread builds a set of random readings every 100 ms and passes it to each registered
 * temperature listener. An emissivity stored through setParameter scales the three random readings
 * that follow.
 */
package com.prirolix.irmobile.pyrometer.type;

import android.util.Log;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.Callback;
import com.prirolix.irmobile.common.CompletionCallback;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.parametergroup.InfoParameterGroup;
import com.prirolix.irmobile.pyrometer.parametergroup.OldGeneralParameterGroup;
import com.prirolix.irmobile.pyrometer.usb.UsbSerialProvider;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

/**
 * Simulator is a fake implementation of an infrared pyrometer. It is a helper for development
 * and testing purpose. It provides random physical temperatures values.
 */
public class Simulator extends Pyrometer {

    private static final String TAG = Simulator.class.getSimpleName();

    private double emissivity;
    private double transmission;
    private int serialNumber;
    private int firmwareRevision;

    private ModelInfo modelInfo;

    /**
     * Lists the same five types that generateRandomTemperatures fills, in the order in which
     * callers such as the settings screen list them.
     */
    private final Temperature.Type[] supportedTemperatures = {
            Temperature.Type.PROCESS, Temperature.Type.AVERAGE, Temperature.Type.ACTUAL, Temperature.Type.HEAD, Temperature.Type.ELECTRONIC};

    public Simulator(final UsbSerialProvider usbSerialProvider) {
        super(usbSerialProvider);
    }

    @Override
    void startTemperatureUpdateLoop(final CompletionCallback completionCallback) {
        // The callback fires as soon as the thread starts, so no reading exists yet when it runs.
        new Thread(tempUpdateLoopRunnable, "Simulator temperature update loop thread").start();
        completionCallback.onComplete();
    }

    @Override
    public PyrometerType getType() {
        return PyrometerType.SIMULATOR;
    }

    @Override
    void initialize(final CompletionCallback completionCallback) {
        reloadConfig(completionCallback);
    }

    @Override
    void reloadConfig(final CompletionCallback completionCallback) {
        serialNumber = 12345678;
        firmwareRevision = 777;

        modelInfo = new ModelInfo(0, -50, 1030);

        // The float literals widen to double, so the stored emissivity is 0.9800000190734863
        // rather than exactly 0.98.
        emissivity = 0.98f;
        transmission = 0.99f;

        fillParameterGroupList();

        // Completion is reported only after the parameter groups are added.
        completionCallback.onComplete();
    }

    @Override
    void fillParameterGroupList() {
        addParameterGroup(new OldGeneralParameterGroup(this));
        addParameterGroup(new InfoParameterGroup(this));
    }

    @Override
    public void importConfig(final Map<String, String> file, final CompletionCallback configCallback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void restoreFactoryDefaults(final CompletionCallback configCallback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Temperature.Type[] getSupportedTemperatures() {
        return supportedTemperatures;
    }

    @Override
    public void setParameter(final ParamId paramId, final Object value, final CompletionCallback completionCallback) {
        // Only the two older emissivity and transmission IDs are stored. Any other ID is ignored,
        // yet the callback, if any, still runs.
        switch (paramId) {
            case EMISSIVITY_OLD:
                // Casting an Object to double needs a boxed Double: an Integer throws
                // ClassCastException and null throws NullPointerException.
                this.emissivity = (double) value;
                break;
            case TRANSMISSION_OLD:
                this.transmission = (double) value;
                break;
        }
        if (completionCallback != null) completionCallback.onComplete();
    }

    private final Runnable tempUpdateLoopRunnable = () -> {
        Log.d(TAG, "Start simulator thread");
        // isConnected is checked once per pass, so the loop stops within about one 100 ms sleep
        // after a disconnect.
        while (isConnected()) {
            final Temperature temperatures = generateRandomTemperatures();
            // Listeners are called on this background thread, not the UI thread.
            for (Callback<Temperature> tempListener : tempListeners) {
                tempListener.onResult(temperatures);
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt during the sleep ends the loop just as a disconnect does.
                break;
            }
        }
        Log.d(TAG, "Finish simulator thread");
    };

    private Temperature generateRandomTemperatures() {
        // Only PROCESS, AVERAGE and ACTUAL are scaled. For example, with emissivity 0.98 a raw
        // PROCESS value of 27.0 becomes 26.46, while HEAD and ELECTRONIC stay fixed.
        float emissivity = (float) getEmissivity();
        final Map<Temperature.Type, Float> temperatures = new EnumMap<>(Temperature.Type.class);
        temperatures.put(Temperature.Type.PROCESS, emissivity * getRandomTemperature(26.8f, 27.0f));
        temperatures.put(Temperature.Type.AVERAGE, emissivity * getRandomTemperature(26.2f, 27.3f));
        temperatures.put(Temperature.Type.ACTUAL, emissivity * getRandomTemperature(26.0f, 28.0f));
        temperatures.put(Temperature.Type.HEAD, 23.3f);
        temperatures.put(Temperature.Type.ELECTRONIC, 23.2f);
        // The reading is stamped with the wall-clock time at which it was built.
        return new Temperature(temperatures, System.currentTimeMillis());
    }

    private final Random random = new Random();

    private float getRandomTemperature(final float min, final float max) {
        // nextFloat lies in [0, 1), so the result lies in [min, max). For example, min 26.0, max
        // 28.0 and a draw of 0.25 give 26.0 + 2.0 × 0.25 = 26.5.
        return min + (max - min) * random.nextFloat();
    }

    @Override
    public void removeAllTemperatureListeners() {
        super.removeAllTemperatureListeners();
    }

    @Override
    public ModelInfo getModelInfo() {
        return this.modelInfo;
    }

    @Override
    public int getFirmwareRevision() {
        return this.firmwareRevision;
    }

    @Override
    public int getSerialNumber() {
        return serialNumber;
    }

    @Override
    public double getEmissivity() {
        return emissivity;
    }

    @Override
    public double getTransmission() {
        return transmission;
    }

    @Override
    public int getSeriesId() {
        return R.string.pyrometer_series_simulator;
    }

    @Override
    public boolean hasLaser() {
        return false;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

}
