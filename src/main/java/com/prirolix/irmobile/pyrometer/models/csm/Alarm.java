/*
 * Models one alarm's settings: a threshold for each of four temperature sources, a hysteresis, the
 * selected source, flags and a signal range. Alarm.Type binds the LED, input and output alarms to
 * their read and set commands. The static helpers build read requests pairing a type's read
 * command with a single sub-index, either a per-source threshold index taken from AlarmSource or
 * the fixed hysteresis, source and flags indexes. getThresholdForCurrentSource picks the threshold
 * field that matches the stored source.
 */
package com.prirolix.irmobile.pyrometer.models.csm;

import com.prirolix.irmobile.pyrometer.models.enums.AlarmSource;
import com.prirolix.irmobile.pyrometer.usb.PyrometerCommand;
import com.prirolix.irmobile.pyrometer.usb.PyrometerRequest;

/**
 * Alarm configuration of the LED, the input or the output.
 */
public class Alarm {
    public enum Type {
        LED   (PyrometerCommand.LED_ALARM,    PyrometerCommand.SET_LED_ALARM),
        INPUT (PyrometerCommand.INPUT_ALARM,  PyrometerCommand.SET_INPUT_ALARM),
        OUTPUT(PyrometerCommand.OUTPUT_ALARM, PyrometerCommand.SET_OUTPUT_ALARM);

        public final PyrometerCommand readAlarm;
        public final PyrometerCommand setAlarm;

        Type(final PyrometerCommand readAlarm, final PyrometerCommand setAlarm) {
            this.readAlarm = readAlarm;
            this.setAlarm = setAlarm;
        }
    }

    /**
     * Sub-indexes sent with the read command; threshold sub-indexes come from
     * AlarmSource.threshold instead of these constants.
     */
    private static final byte HYSTERESIS_BYTE    = 0x08; // Hysteresis value used for the current alarm
    private static final byte SOURCE_BYTE        = 0x09; // Alarm source selector
    private static final byte FLAGS_BYTE         = 0x0A; // Alarm flags

    public final double     thresholdTProc;                     // Alarm threshold for source TProc
    public final double     thresholdTAverage;                  // Alarm threshold for source TAverage
    public final double     thresholdTHead;                     // Alarm threshold for source THead
    public final double     thresholdTElectronic;               // Alarm threshold for source TElectronic
    public final double     hysteresis;                         // Hysteresis value used for the current alarm
    public final AlarmSource source;                            // Alarm source selector
    public final AlarmFlags flags;                              // Alarm flags
    public final double     minSignal, maxSignal;               // Signal range of the alarm

    public double getThresholdForCurrentSource() {
        return getThreshold(this.source);
    }

    /**
     * Any AlarmSource outside these four cases throws IllegalArgumentException, and a null source
     * throws NullPointerException from the switch itself.
     */
    private double getThreshold(final AlarmSource alarmSource) {
        final double threshold;
        switch (alarmSource) {
            case PROCESS_TEMP:
                threshold = thresholdTProc;
                break;
            case AVERAGE_TEMP:
                threshold = thresholdTAverage;
                break;
            case HEAD_TEMP:
                threshold = thresholdTHead;
                break;
            case ELECTRONIC_TEMP:
                threshold = thresholdTElectronic;
                break;
            default:
                throw new IllegalArgumentException("Not handled: " + alarmSource);
        }

        return threshold;
    }

    public Alarm(final double thresholdTProc, final double thresholdTAverage, final double thresholdTHead, final double thresholdTElectronic, final double hysteresis, final AlarmSource source, final AlarmFlags flags, final double minSignal, final double maxSignal) {
        this.thresholdTProc = thresholdTProc;
        this.thresholdTAverage = thresholdTAverage;
        this.thresholdTHead = thresholdTHead;
        this.thresholdTElectronic = thresholdTElectronic;
        this.hysteresis = hysteresis;
        this.source = source;
        this.flags = flags;
        this.minSignal = minSignal;
        this.maxSignal = maxSignal;
    }

    /**
     * Example: type OUTPUT with source PROCESS_TEMP yields a request for OUTPUT_ALARM carrying
     * PROCESS_TEMP's threshold sub-index.
     */
    public static PyrometerRequest getCSMThresholdReadRequest(final Type type, final AlarmSource source) {
        return new PyrometerRequest(type.readAlarm, source.threshold);
    }

    /**
     * Uses sub-index 0x09 under the type's read command, so one command serves the source,
     * hysteresis, flags and every threshold, told apart only by sub-index.
     */
    public static PyrometerRequest getSourceReadRequest(final Type type) {
        return new PyrometerRequest(type.readAlarm, SOURCE_BYTE);
    }

    public static PyrometerRequest getCSMHysteresisReadRequest(final Type type) {
        return new PyrometerRequest(type.readAlarm, HYSTERESIS_BYTE);
    }

    public static PyrometerRequest getCSMAlarmFlagsReadRequest(final Type type) {
        return new PyrometerRequest(type.readAlarm, FLAGS_BYTE);
    }
}
