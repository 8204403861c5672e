/*
 * Computes a display temperature scale from a frame's raw values as the mean plus or minus three
 * standard deviations, clamped to given limits, and reports it to a Listener. calculate copies the
 * frame and runs the work on AsyncTask's executor. The result is delivered in a further background
 * task.
 */
package com.prirolix.irmobile.camera;

import android.os.AsyncTask;

import com.prirolix.uvccamera.Utils;

class ThreeSigmaScale {
    private Listener listener;
    private short[] temps;
    private float minTemp;
    private float maxTemp;
    private volatile boolean calcActive;
    private volatile long lastUpdateTime;

    interface Listener {
        void onThreeSigmaScaleCalculated(float min, float max);
    }

    ThreeSigmaScale(Listener listener) {
        this.listener = listener;
    }

    /**
     * Drops the call while a computation is running or within 500 ms of the last one finishing.
     * The copy lets the caller reuse its array, and the buffer is kept when the length is
     * unchanged.
     */
    void calculate(short[] newTemps, float minTemp, float maxTemp) {
        if (calcActive) {
            return;
        }
        if (System.currentTimeMillis() - lastUpdateTime < 500) {
            return;
        }
        calcActive = true;
        if (temps == null || temps.length != newTemps.length) {
            temps = new short[newTemps.length];
        }
        System.arraycopy(newTemps, 0, temps, 0, newTemps.length);
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        AsyncTask.execute(this::calculateAsync);
    }

    private void calculateAsync() {
        float sum = 0;
        for (short temp : temps) {
            sum += temp;
        }
        float avg = sum / temps.length;

        float sqrsum = 0;
        for (short temp : temps) {
            float value = temp - avg;
            sqrsum += value * value;
        }
        // Population standard deviation. For the values 100 and 300: avg = 200 and sigma = 100,
        // giving a raw range of -100 to 500 before conversion. The short casts truncate.
        float sigma = (float) Math.sqrt(sqrsum / temps.length);

        float min = Utils.prirolixToCelsius((short) (avg - 3 * sigma));
        float max = Utils.prirolixToCelsius((short) (avg + 3 * sigma));

        // Clamps to the limits passed in: a computed 80 with maxTemp 60 yields 60.
        min = Math.max(minTemp, min);
        max = Math.min(maxTemp, max);
        final float fmin = min;
        final float fmax = max;

        AsyncTask.execute(() -> listener.onThreeSigmaScaleCalculated(fmin, fmax));

        // The timestamp is set after dispatch, so the 500 ms gap counts from completion.
        lastUpdateTime = System.currentTimeMillis();
        calcActive = false;
    }
}
