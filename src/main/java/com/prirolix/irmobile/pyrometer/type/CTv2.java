/*
 * Drives a pyrometer model with two configurable analog outputs, using the request and cache
 * machinery inherited from Pyrometer. On connect, initialize runs reloadConfig. That reads model,
 * firmware, serial number, emissivity, transmission, every setting of outputs 0 and 1, and the
 * laser state as one request group into the inherited parameters map. When the responses have been
 * stored, it caches the laser flag, rebuilds the parameter groups and calls back. The getters and
 * getOutputs then read typed values out of that map with direct casts, so they are only meaningful
 * after reloadConfig has completed.
 */
package com.prirolix.irmobile.pyrometer.type;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.CompletionCallback;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.models.ct.AlarmMode;
import com.prirolix.irmobile.pyrometer.models.ct.CTAlarmSource;
import com.prirolix.irmobile.pyrometer.models.ct.CTv2Alarm;
import com.prirolix.irmobile.pyrometer.models.ct.CTv2Output;
import com.prirolix.irmobile.pyrometer.models.ct.CTv2OutputScale;
import com.prirolix.irmobile.pyrometer.models.enums.CTv2OutputMode;
import com.prirolix.irmobile.pyrometer.parametergroup.GeneralParameterGroup;
import com.prirolix.irmobile.pyrometer.parametergroup.InfoParameterGroup;
import com.prirolix.irmobile.pyrometer.parametergroup.ct.CTv2OutputParameterGroup;
import com.prirolix.irmobile.pyrometer.usb.UsbSerialProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CTv2 extends Pyrometer {

    /**
     * The base class sends one temperature request per entry, in this order, and stores each
     * decoded reading under the type at the same index, so this array fixes which types every
     * Temperature contains.
     */
    private final Temperature.Type[] supportedTemperatures = {Temperature.Type.PROCESS, Temperature.Type.HEAD, Temperature.Type.BOX};

    public CTv2(UsbSerialProvider usbSerialProvider) {
        super(usbSerialProvider);
    }

    @Override
    public PyrometerType getType() {
        return PyrometerType.CTv2;
    }

    @Override
    void initialize(CompletionCallback callback) {
        // A full configuration read is all the setup this model needs; the base class starts
        // temperature polling only after this callback fires.
        reloadConfig(callback);
    }

    @Override
    void reloadConfig(CompletionCallback callback) {
        // Every id read here must be in the cache before getOutput, getAlarm or the value getters
        // run, because they cast parameters.get results directly and casting a missing (null)
        // entry to a primitive throws. Mode, source, failsafe-active, normally and diff-mode
        // values are read back as int, and temperatures, signals, threshold and hysteresis as
        // double, so each id's converter must produce those types.
        List<ParamId> paramIds = Arrays.asList(
                ParamId.MODEL_INFO,
                ParamId.FIRMWARE_REVISION,
                ParamId.SERIAL_NUMBER,
                ParamId.EMISSIVITY,
                ParamId.TRANSMISSION,
                ParamId.OUTPUT_0_MODE,
                ParamId.OUTPUT_0_SOURCE,
                ParamId.OUTPUT_0_MIN_TEMP,
                ParamId.OUTPUT_0_MAX_TEMP,
                ParamId.OUTPUT_0_MIN_SIGNAL_MA,
                ParamId.OUTPUT_0_MAX_SIGNAL_MA,
                ParamId.OUTPUT_0_MIN_SIGNAL_MV,
                ParamId.OUTPUT_0_MAX_SIGNAL_MV,
                ParamId.OUTPUT_0_MIN_FAILSAFE_TEMP,
                ParamId.OUTPUT_0_MAX_FAILSAFE_TEMP,
                ParamId.OUTPUT_0_MIN_FAILSAFE_MA,
                ParamId.OUTPUT_0_MAX_FAILSAFE_MA,
                ParamId.OUTPUT_0_MIN_FAILSAFE_MV,
                ParamId.OUTPUT_0_MAX_FAILSAFE_MV,
                ParamId.OUTPUT_0_MIN_FAILSAFE_ACTIVE,
                ParamId.OUTPUT_0_MAX_FAILSAFE_ACTIVE,
                ParamId.OUTPUT_0_ALARM_SOURCE,
                ParamId.OUTPUT_0_ALARM_THRESHOLD,
                ParamId.OUTPUT_0_ALARM_HYSTERESIS,
                ParamId.OUTPUT_0_ALARM_OFF_MA,
                ParamId.OUTPUT_0_ALARM_ON_MA,
                ParamId.OUTPUT_0_ALARM_OFF_MV,
                ParamId.OUTPUT_0_ALARM_ON_MV,
                ParamId.OUTPUT_0_ALARM_NORMALLY,
                ParamId.OUTPUT_0_ALARM_DIFF_MODE,
                ParamId.OUTPUT_1_MODE,
                ParamId.OUTPUT_1_SOURCE,
                ParamId.OUTPUT_1_MIN_TEMP,
                ParamId.OUTPUT_1_MAX_TEMP,
                ParamId.OUTPUT_1_MIN_SIGNAL_MA,
                ParamId.OUTPUT_1_MAX_SIGNAL_MA,
                ParamId.OUTPUT_1_MIN_SIGNAL_MV,
                ParamId.OUTPUT_1_MAX_SIGNAL_MV,
                ParamId.OUTPUT_1_MIN_FAILSAFE_TEMP,
                ParamId.OUTPUT_1_MAX_FAILSAFE_TEMP,
                ParamId.OUTPUT_1_MIN_FAILSAFE_MA,
                ParamId.OUTPUT_1_MAX_FAILSAFE_MA,
                ParamId.OUTPUT_1_MIN_FAILSAFE_MV,
                ParamId.OUTPUT_1_MAX_FAILSAFE_MV,
                ParamId.OUTPUT_1_MIN_FAILSAFE_ACTIVE,
                ParamId.OUTPUT_1_MAX_FAILSAFE_ACTIVE,
                ParamId.OUTPUT_1_ALARM_SOURCE,
                ParamId.OUTPUT_1_ALARM_THRESHOLD,
                ParamId.OUTPUT_1_ALARM_HYSTERESIS,
                ParamId.OUTPUT_1_ALARM_OFF_MA,
                ParamId.OUTPUT_1_ALARM_ON_MA,
                ParamId.OUTPUT_1_ALARM_OFF_MV,
                ParamId.OUTPUT_1_ALARM_ON_MV,
                ParamId.OUTPUT_1_ALARM_NORMALLY,
                ParamId.OUTPUT_1_ALARM_DIFF_MODE,
                ParamId.CT_LASER
        );

        readParameters(paramIds, () -> {
            // CT_LASER is cast to boolean, so its converter must yield a Boolean; caching it lets
            // laserShines answer without another device request.
            laserShines = (boolean) parameters.get(ParamId.CT_LASER);
            // Groups are rebuilt only after the read so they are created when the cache already
            // holds the fresh values.
            fillParameterGroupList();
            callback.onComplete();
        });
    }

    @Override
    void fillParameterGroupList() {
        // Groups are stored in an EnumMap keyed by getId, so the two output groups, told index 0
        // and 1, must report different ids for both to be kept, and listing order follows the id
        // enum rather than this call order.
        clearParameterGroups();
        addParameterGroup(new GeneralParameterGroup(this));
        addParameterGroup(new CTv2OutputParameterGroup(this, 0));
        addParameterGroup(new CTv2OutputParameterGroup(this, 1));
        addParameterGroup(new InfoParameterGroup(this));
    }

    @Override
    public void restoreFactoryDefaults(CompletionCallback onConfigChanged) {
    }

    @Override
    public Temperature.Type[] getSupportedTemperatures() {
        // Returns the field itself rather than a copy; the base class pairs readings with its
        // entries by index.
        return supportedTemperatures;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public ModelInfo getModelInfo() {
        // Holds whatever the MODEL_INFO converter produced during the last reloadConfig.
        return (ModelInfo) parameters.get(ParamId.MODEL_INFO);
    }

    @Override
    public int getSerialNumber() {
        // Unboxes the cached value, so it throws if SERIAL_NUMBER has not been read yet.
        return (int) parameters.get(ParamId.SERIAL_NUMBER);
    }

    @Override
    public double getEmissivity() {
        return (double) parameters.get(ParamId.EMISSIVITY);
    }

    @Override
    public double getTransmission() {
        return (double) parameters.get(ParamId.TRANSMISSION);
    }

    @Override
    public boolean hasLaser() {
        // Returning true lets the inherited laserShines and switchLaser run instead of throwing;
        // switchLaser writes to the id returned by getLaserParamId.
        return true;
    }

    @Override
    public ParamId getLaserParamId() {
        return ParamId.CT_LASER;
    }

    public CTv2Output[] getOutputs() {
        // Output 0 comes first and output 1 second. Each call builds new objects from the cache,
        // so a value written through setParameter appears here once its write has completed.
        return new CTv2Output[]{getOutput(true), getOutput(false)};
    }

    /**
     * first selects the OUTPUT_0 ids when true and the OUTPUT_1 ids when false; values come only
     * from the cache, no device request is sent.
     */
    private CTv2Output getOutput(boolean first) {
        // Mode and source are cached as integer codes and turned into enums by withCode.
        CTv2OutputMode mode = CTv2OutputMode.withCode((int) parameters.get(first ? ParamId.OUTPUT_0_MODE : ParamId.OUTPUT_1_MODE));
        CTAlarmSource source = CTAlarmSource.withCode((int) parameters.get(first ? ParamId.OUTPUT_0_SOURCE : ParamId.OUTPUT_1_SOURCE));
        double minTemp = (double) parameters.get(first ? ParamId.OUTPUT_0_MIN_TEMP : ParamId.OUTPUT_1_MIN_TEMP);
        double maxTemp = (double) parameters.get(first ? ParamId.OUTPUT_0_MAX_TEMP : ParamId.OUTPUT_1_MAX_TEMP);
        double minSignalMa = (double) parameters.get(first ? ParamId.OUTPUT_0_MIN_SIGNAL_MA : ParamId.OUTPUT_1_MIN_SIGNAL_MA);
        double maxSignalMa = (double) parameters.get(first ? ParamId.OUTPUT_0_MAX_SIGNAL_MA : ParamId.OUTPUT_1_MAX_SIGNAL_MA);
        double minSignalMv = (double) parameters.get(first ? ParamId.OUTPUT_0_MIN_SIGNAL_MV : ParamId.OUTPUT_1_MIN_SIGNAL_MV);
        double maxSignalMv = (double) parameters.get(first ? ParamId.OUTPUT_0_MAX_SIGNAL_MV : ParamId.OUTPUT_1_MAX_SIGNAL_MV);
        // The scale bundles the temperature span with both signal spans, in the order temp
        // min/max, mA min/max, mV min/max.
        CTv2OutputScale scale = new CTv2OutputScale(minTemp, maxTemp, minSignalMa, maxSignalMa, minSignalMv, maxSignalMv);

        double minFailsafeTemp = (double) parameters.get(first ? ParamId.OUTPUT_0_MIN_FAILSAFE_TEMP : ParamId.OUTPUT_1_MIN_FAILSAFE_TEMP);
        double maxFailsafeTemp = (double) parameters.get(first ? ParamId.OUTPUT_0_MAX_FAILSAFE_TEMP : ParamId.OUTPUT_1_MAX_FAILSAFE_TEMP);
        double minFailsafeMa = (double) parameters.get(first ? ParamId.OUTPUT_0_MIN_FAILSAFE_MA : ParamId.OUTPUT_1_MIN_FAILSAFE_MA);
        double maxFailsafeMa = (double) parameters.get(first ? ParamId.OUTPUT_0_MAX_FAILSAFE_MA : ParamId.OUTPUT_1_MAX_FAILSAFE_MA);
        double minFailsafeMv = (double) parameters.get(first ? ParamId.OUTPUT_0_MIN_FAILSAFE_MV : ParamId.OUTPUT_1_MIN_FAILSAFE_MV);
        double maxFailsafeMv = (double) parameters.get(first ? ParamId.OUTPUT_0_MAX_FAILSAFE_MV : ParamId.OUTPUT_1_MAX_FAILSAFE_MV);
        // The failsafe scale uses the same constructor and the same argument order, filled from
        // the failsafe values.
        CTv2OutputScale failsafeScale = new CTv2OutputScale(minFailsafeTemp, maxFailsafeTemp, minFailsafeMa, maxFailsafeMa, minFailsafeMv, maxFailsafeMv);

        // Only a cached 1 counts as active; 0 or any other code reads as inactive.
        boolean minFailsafeActive = (int) parameters.get(first ? ParamId.OUTPUT_0_MIN_FAILSAFE_ACTIVE : ParamId.OUTPUT_1_MIN_FAILSAFE_ACTIVE) == 1;
        boolean maxFailsafeActive = (int) parameters.get(first ? ParamId.OUTPUT_0_MAX_FAILSAFE_ACTIVE : ParamId.OUTPUT_1_MAX_FAILSAFE_ACTIVE) == 1;

        // The alarm is read for the same output, using the same first flag.
        CTv2Alarm alarm = getAlarm(first);

        return new CTv2Output(mode, source, scale, failsafeScale, minFailsafeActive, maxFailsafeActive, alarm);
    }

    private CTv2Alarm getAlarm(boolean first) {
        CTAlarmSource source = CTAlarmSource.withCode((int) parameters.get(first ? ParamId.OUTPUT_0_ALARM_SOURCE : ParamId.OUTPUT_1_ALARM_SOURCE));
        double threshold = (double) parameters.get(first ? ParamId.OUTPUT_0_ALARM_THRESHOLD : ParamId.OUTPUT_1_ALARM_THRESHOLD);
        double hysteresis = (double) parameters.get(first ? ParamId.OUTPUT_0_ALARM_HYSTERESIS : ParamId.OUTPUT_1_ALARM_HYSTERESIS);
        double offMa = (double) parameters.get(first ? ParamId.OUTPUT_0_ALARM_OFF_MA : ParamId.OUTPUT_1_ALARM_OFF_MA);
        double onMa = (double) parameters.get(first ? ParamId.OUTPUT_0_ALARM_ON_MA : ParamId.OUTPUT_1_ALARM_ON_MA);
        double offMv = (double) parameters.get(first ? ParamId.OUTPUT_0_ALARM_OFF_MV : ParamId.OUTPUT_1_ALARM_OFF_MV);
        double onMv = (double) parameters.get(first ? ParamId.OUTPUT_0_ALARM_ON_MV : ParamId.OUTPUT_1_ALARM_ON_MV);
        // The normally setting is cached as an integer code and mapped by AlarmMode.Normally.get.
        AlarmMode.Normally normally = AlarmMode.Normally.get((int) parameters.get(first ? ParamId.OUTPUT_0_ALARM_NORMALLY : ParamId.OUTPUT_1_ALARM_NORMALLY));
        // Like the failsafe flags, diff mode is on only when the cached code equals 1.
        boolean diffMode = (int) parameters.get(first ? ParamId.OUTPUT_0_ALARM_DIFF_MODE : ParamId.OUTPUT_1_ALARM_DIFF_MODE) == 1;
        return new CTv2Alarm(source, threshold, hysteresis, offMa, onMa, offMv, onMv, normally, diffMode);
    }

    @Override
    public int getSeriesId() {
        // Returns an Android string resource id, not text; this model reports the CT series label.
        return R.string.pyrometer_series_ct;
    }

    @Override
    public void importConfig(Map<String, String> inputMap, CompletionCallback onConfigChanged) {

    }
}
