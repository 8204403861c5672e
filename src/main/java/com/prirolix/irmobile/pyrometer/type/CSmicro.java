/*
 * Models a CS micro pyrometer on a USB serial link. reloadConfig first reads the model info, then
 * the scalar parameters chosen by the output kind, then the alarm fields with their own requests,
 * and only then rebuilds the parameter groups and reports completion. Every value lands in the
 * inherited parameters map keyed by ParamId, and the getters cast the values back and wrap them in
 * model objects such as Output, Led, CSMAvg and Hold. Whether the model uses mA or mV, found
 * through the model info, decides which signal ids are read and which ones getOutput uses, so the
 * two must stay in step. Config import and factory reset throw UnsupportedOperationException on
 * this type.
 */
package com.prirolix.irmobile.pyrometer.type;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.CompletionCallback;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.models.csm.Alarm;
import com.prirolix.irmobile.pyrometer.models.csm.AlarmFlags;
import com.prirolix.irmobile.pyrometer.models.csm.CSMAvg;
import com.prirolix.irmobile.pyrometer.models.csm.Hold;
import com.prirolix.irmobile.pyrometer.models.csm.Led;
import com.prirolix.irmobile.pyrometer.models.csm.Output;
import com.prirolix.irmobile.pyrometer.models.csm.OutputScale;
import com.prirolix.irmobile.pyrometer.models.enums.AlarmSource;
import com.prirolix.irmobile.pyrometer.models.enums.AmbientTempSource;
import com.prirolix.irmobile.pyrometer.models.enums.AvgMode;
import com.prirolix.irmobile.pyrometer.models.enums.HoldMode;
import com.prirolix.irmobile.pyrometer.models.enums.LEDMode;
import com.prirolix.irmobile.pyrometer.models.enums.MAOutputMode;
import com.prirolix.irmobile.pyrometer.models.enums.OutputMode;
import com.prirolix.irmobile.pyrometer.parametergroup.InfoParameterGroup;
import com.prirolix.irmobile.pyrometer.parametergroup.csm.GeneralCSMParameterGroup;
import com.prirolix.irmobile.pyrometer.parametergroup.csm.LedParameterGroup;
import com.prirolix.irmobile.pyrometer.parametergroup.csm.MAOutputParameterGroup;
import com.prirolix.irmobile.pyrometer.parametergroup.csm.OutputParameterGroup;
import com.prirolix.irmobile.pyrometer.parametergroup.csm.PostProcessingCSMParameterGroup;
import com.prirolix.irmobile.pyrometer.usb.PyrometerRequest;
import com.prirolix.irmobile.pyrometer.usb.PyrometerRequestGroup;
import com.prirolix.irmobile.pyrometer.usb.UsbSerialProvider;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Pyrometer of the CS micro series (and base of CS). Its models are built from the parameters map
 * on every call, so values written with setParameter show in the next section that is built.
 */
public class CSmicro extends Pyrometer {

    /**
     * Sub-addresses of the alarm output's signal range, read like the other alarm fields (the
     * write commands use the same ones).
     */
    private static final byte ALARM_MIN_SIGNAL_BYTE = 0x06;
    private static final byte ALARM_MAX_SIGNAL_BYTE = 0x07;

    /**
     * Returned as is by getSupportedTemperatures; PyrometerActivity prunes the temperature
     * preferences to these after connecting.
     */
    private final Temperature.Type[] supportedTemperatures = {
            Temperature.Type.PROCESS,
            Temperature.Type.AVERAGE,
            Temperature.Type.ACTUAL,
            Temperature.Type.HEAD,
            Temperature.Type.ELECTRONIC
    };

    public CSmicro(UsbSerialProvider usbSerialProvider) {
        super(usbSerialProvider);
    }

    @Override
    public PyrometerType getType() {
        return PyrometerType.CS_MICRO;
    }

    @Override
    void initialize(CompletionCallback completionCallback) {
        // The first connect does the same full config read as a reload.
        reloadConfig(completionCallback);
    }

    /**
     * The model info is read first, since it tells whether the outputs are read as mA or mV; the
     * alarms are read last, through the alarm read requests.
     */
    @Override
    void reloadConfig(CompletionCallback completionCallback) {
        // The model info must be in the map before isMA runs, because isMA builds the model info
        // from it.
        readParameters(Collections.singletonList(ParamId.MODEL_INFO), () -> {
            // Read once and reused for both the parameter and the alarm reads, so outputs and
            // alarms use the same unit.
            boolean ma = isMA();
            List<ParamId> paramIds = new ArrayList<>(Arrays.asList(
                    ParamId.INFO_DESCRIPTOR,
                    ParamId.FIRMWARE_REVISION,
                    ParamId.SERIAL_NUMBER,
                    ParamId.EMISSIVITY_OLD,
                    ParamId.TRANSMISSION_OLD,
                    ParamId.AMBIENT_TEMP_SOURCE,
                    ParamId.AMBIENT_TEMP,
                    ParamId.OUTPUT_MODE,
                    ParamId.OUTPUT_MIN_TEMP,
                    ParamId.OUTPUT_MAX_TEMP,
                    ma ? ParamId.OUTPUT_MIN_SIGNAL_MA : ParamId.OUTPUT_MIN_SIGNAL_MV,
                    ma ? ParamId.OUTPUT_MAX_SIGNAL_MA : ParamId.OUTPUT_MAX_SIGNAL_MV,
                    ParamId.LED_MODE,
                    ParamId.LED_PERCENT_MIN_TEMP,
                    ParamId.LED_PERCENT_MAX_TEMP,
                    ParamId.LED_AIMING_HYSTERESIS,
                    ParamId.LED_AIMING_RESET_TIME,
                    ParamId.POST_PROCESSING_AVG_TIME,
                    ParamId.POST_PROCESSING_AVG_MODE,
                    ParamId.POST_PROCESSING_SMART_THRESHOLD,
                    ParamId.POST_PROCESSING_HOLD_MODE,
                    ParamId.POST_PROCESSING_HOLD_TIME,
                    ParamId.POST_PROCESSING_ADV_HOLD_THRESHOLD,
                    ParamId.POST_PROCESSING_HOLD_HYSTERESIS
            ));
            // Read only on mA models, which matches fillParameterGroupList adding
            // MAOutputParameterGroup only for them.
            if (ma) {
                paramIds.add(ParamId.MA_OUTPUT_MODE);
            }
            // The parameter groups are built only after every read has finished, because their
            // sections cast values out of the map.
            readParameters(paramIds, () -> readAlarms(ma, () -> {
                fillParameterGroupList();
                completionCallback.onComplete();
            }));
        });
    }

    private void readAlarms(boolean ma, CompletionCallback completionCallback) {
        // Keeps the requests in insertion order when they are sent; the answers are matched by
        // request object, not by position.
        Map<ParamId, PyrometerRequest> requests = new LinkedHashMap<>();
        putAlarmRequests(requests, Alarm.Type.OUTPUT, ParamId.ALARM_OUTPUT_SOURCE, ParamId.ALARM_OUTPUT_HYSTERESIS, ParamId.ALARM_OUTPUT_FLAGS,
                ParamId.ALARM_OUTPUT_THRESHOLD_PROCESS, ParamId.ALARM_OUTPUT_THRESHOLD_AVERAGE, ParamId.ALARM_OUTPUT_THRESHOLD_HEAD, ParamId.ALARM_OUTPUT_THRESHOLD_ELECTRONIC);
        // The output alarm also has a signal range, read with the output alarm's read command at
        // these sub-addresses and stored under the mA or mV id.
        requests.put(ma ? ParamId.ALARM_OUTPUT_MIN_SIGNAL_MA : ParamId.ALARM_OUTPUT_MIN_SIGNAL_MV, new PyrometerRequest(Alarm.Type.OUTPUT.readAlarm, ALARM_MIN_SIGNAL_BYTE));
        requests.put(ma ? ParamId.ALARM_OUTPUT_MAX_SIGNAL_MA : ParamId.ALARM_OUTPUT_MAX_SIGNAL_MV, new PyrometerRequest(Alarm.Type.OUTPUT.readAlarm, ALARM_MAX_SIGNAL_BYTE));
        // The LED alarm has the same fields as the output alarm but no signal range.
        putAlarmRequests(requests, Alarm.Type.LED, ParamId.ALARM_LED_SOURCE, ParamId.ALARM_LED_HYSTERESIS, ParamId.ALARM_LED_FLAGS,
                ParamId.ALARM_LED_THRESHOLD_PROCESS_TEMP, ParamId.ALARM_LED_THRESHOLD_AVERAGE_TEMP, ParamId.ALARM_LED_THRESHOLD_HEAD_TEMP, ParamId.ALARM_LED_THRESHOLD_ELECTRONIC_TEMP);

        // Like readParameters, but each parameter with its own request; the answers are stored
        // under the parameter ids the groups read and write.
        PyrometerRequest[] requestArray = requests.values().toArray(new PyrometerRequest[0]);
        usbSerialProvider.executeCommand(new PyrometerRequestGroup(requestArray, responses -> {
            for (Map.Entry<ParamId, PyrometerRequest> entry : requests.entrySet()) {
                byte[] bytes = responses.get(entry.getValue());
                // A missing answer leaves the map entry for that id unchanged.
                if (bytes != null) {
                    // The id's byteConverterType picks the converter that turns the raw bytes into
                    // the value the getters later cast.
                    parameters.put(entry.getKey(), byteConverterProvider.get(entry.getKey().byteConverterType).fromBytes(bytes));
                }
            }
            // Completion is reported even when some answers were missing.
            completionCallback.onComplete();
        }));
    }

    /**
     * The thresholds are given in the order of the sources PROCESS, AVERAGE, HEAD, ELECTRONIC.
     */
    private static void putAlarmRequests(Map<ParamId, PyrometerRequest> requests, Alarm.Type type, ParamId source, ParamId hysteresis, ParamId flags, ParamId... thresholds) {
        // thresholds[i] is paired with sources[i]; fewer than four threshold ids throw
        // ArrayIndexOutOfBoundsException, and extra ones are ignored.
        AlarmSource[] sources = {AlarmSource.PROCESS_TEMP, AlarmSource.AVERAGE_TEMP, AlarmSource.HEAD_TEMP, AlarmSource.ELECTRONIC_TEMP};
        for (int i = 0; i < sources.length; i++) {
            requests.put(thresholds[i], Alarm.getCSMThresholdReadRequest(type, sources[i]));
        }
        requests.put(source, Alarm.getSourceReadRequest(type));
        requests.put(hysteresis, Alarm.getCSMHysteresisReadRequest(type));
        requests.put(flags, Alarm.getCSMAlarmFlagsReadRequest(type));
    }

    /**
     * Groups whose section would be null (input, fail-safe, material table) are not added; the mA
     * output only exists on mA models.
     */
    @Override
    void fillParameterGroupList() {
        // Cleared first, so a reload does not add the groups twice.
        clearParameterGroups();
        addParameterGroup(new GeneralCSMParameterGroup(this));
        if (isMA()) {
            addParameterGroup(new MAOutputParameterGroup(this));
        }
        addParameterGroup(new OutputParameterGroup(this));
        addParameterGroup(new LedParameterGroup(this));
        addParameterGroup(new PostProcessingCSMParameterGroup(this));
        addParameterGroup(new InfoParameterGroup(this));
    }

    @Override
    public void importConfig(Map<String, String> config, CompletionCallback completionCallback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void restoreFactoryDefaults(CompletionCallback completionCallback) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Temperature.Type[] getSupportedTemperatures() {
        return supportedTemperatures;
    }

    @Override
    public boolean hasLaser() {
        return false;
    }

    @Override
    public boolean isVideo() {
        return false;
    }

    @Override
    public int getSeriesId() {
        return R.string.pyrometer_series_cs_micro;
    }

    /**
     * A copy of the model info read, with the descriptor as its description.
     */
    @Override
    public ModelInfo getModelInfo() {
        ModelInfo modelInfo = new ModelInfo((ModelInfo) parameters.get(ParamId.MODEL_INFO));
        modelInfo.description = (String) parameters.get(ParamId.INFO_DESCRIPTOR);
        return modelInfo;
    }

    @Override
    public int getSerialNumber() {
        // Unboxes the stored value, so SERIAL_NUMBER must have been read by reloadConfig first.
        return (int) parameters.get(ParamId.SERIAL_NUMBER);
    }

    @Override
    public double getEmissivity() {
        return (double) parameters.get(ParamId.EMISSIVITY_OLD);
    }

    @Override
    public double getTransmission() {
        return (double) parameters.get(ParamId.TRANSMISSION_OLD);
    }

    public boolean isMA() {
        // Builds a new ModelInfo from the map on every call, so it needs MODEL_INFO already in the
        // map.
        return getModelInfo().isMA();
    }

    public AmbientTempSource getAmbientTempSource() {
        try {
            // withCode declares IOException, which is rethrown unchecked so callers need no
            // handler.
            return AmbientTempSource.withCode((int) parameters.get(ParamId.AMBIENT_TEMP_SOURCE));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public double getAmbientTemperature() {
        return (double) parameters.get(ParamId.AMBIENT_TEMP);
    }

    public MAOutputMode getMaOutputMode() {
        // Meaningful only on mA models, since MA_OUTPUT_MODE is read only for them.
        return MAOutputMode.withCode((int) parameters.get(ParamId.MA_OUTPUT_MODE));
    }

    public Output getOutput() {
        boolean ma = isMA();
        // The signal ids follow isMA in the same way as in reloadConfig, so each one is read
        // before it is cast here.
        OutputScale scale = new OutputScale(
                (double) parameters.get(ParamId.OUTPUT_MIN_TEMP),
                (double) parameters.get(ParamId.OUTPUT_MAX_TEMP),
                (double) parameters.get(ma ? ParamId.OUTPUT_MIN_SIGNAL_MA : ParamId.OUTPUT_MIN_SIGNAL_MV),
                (double) parameters.get(ma ? ParamId.OUTPUT_MAX_SIGNAL_MA : ParamId.OUTPUT_MAX_SIGNAL_MV));
        // The output alarm's signal range comes from the mA or mV alarm ids filled in by
        // readAlarms.
        Alarm alarm = getAlarm(ParamId.ALARM_OUTPUT_THRESHOLD_PROCESS, ParamId.ALARM_OUTPUT_THRESHOLD_AVERAGE, ParamId.ALARM_OUTPUT_THRESHOLD_HEAD,
                ParamId.ALARM_OUTPUT_THRESHOLD_ELECTRONIC, ParamId.ALARM_OUTPUT_HYSTERESIS, ParamId.ALARM_OUTPUT_SOURCE, ParamId.ALARM_OUTPUT_FLAGS,
                (double) parameters.get(ma ? ParamId.ALARM_OUTPUT_MIN_SIGNAL_MA : ParamId.ALARM_OUTPUT_MIN_SIGNAL_MV),
                (double) parameters.get(ma ? ParamId.ALARM_OUTPUT_MAX_SIGNAL_MA : ParamId.ALARM_OUTPUT_MAX_SIGNAL_MV));
        return new Output(OutputMode.withCode((int) parameters.get(ParamId.OUTPUT_MODE)), scale, alarm);
    }

    /**
     * The LED alarm has no signal range, so its signals are 0.
     */
    public Led getLed() {
        // The thresholds, hysteresis, source and flags are the LED ids filled in by readAlarms.
        Alarm alarm = getAlarm(ParamId.ALARM_LED_THRESHOLD_PROCESS_TEMP, ParamId.ALARM_LED_THRESHOLD_AVERAGE_TEMP, ParamId.ALARM_LED_THRESHOLD_HEAD_TEMP,
                ParamId.ALARM_LED_THRESHOLD_ELECTRONIC_TEMP, ParamId.ALARM_LED_HYSTERESIS, ParamId.ALARM_LED_SOURCE, ParamId.ALARM_LED_FLAGS, 0, 0);
        return new Led(LEDMode.withCode((int) parameters.get(ParamId.LED_MODE)),
                (double) parameters.get(ParamId.LED_PERCENT_MIN_TEMP),
                (double) parameters.get(ParamId.LED_PERCENT_MAX_TEMP),
                (double) parameters.get(ParamId.LED_AIMING_HYSTERESIS),
                (double) parameters.get(ParamId.LED_AIMING_RESET_TIME),
                alarm);
    }

    public CSMAvg getAvg() {
        return new CSMAvg((double) parameters.get(ParamId.POST_PROCESSING_AVG_TIME),
                AvgMode.withCode((int) parameters.get(ParamId.POST_PROCESSING_AVG_MODE)),
                (double) parameters.get(ParamId.POST_PROCESSING_SMART_THRESHOLD));
    }

    public Hold getHold() {
        // The arguments go in the order time, threshold, hysteresis, mode, which differs from the
        // order in which reloadConfig lists the ids.
        return new Hold((double) parameters.get(ParamId.POST_PROCESSING_HOLD_TIME),
                (double) parameters.get(ParamId.POST_PROCESSING_ADV_HOLD_THRESHOLD),
                (double) parameters.get(ParamId.POST_PROCESSING_HOLD_HYSTERESIS),
                HoldMode.withCode((int) parameters.get(ParamId.POST_PROCESSING_HOLD_MODE)));
    }

    private Alarm getAlarm(ParamId thresholdProcess, ParamId thresholdAverage, ParamId thresholdHead, ParamId thresholdElectronic,
                           ParamId hysteresis, ParamId source, ParamId flags, double minSignal, double maxSignal) {
        // Every id must already be in the map; the thresholds follow the source order used in
        // putAlarmRequests: process, average, head, electronic.
        return new Alarm((double) parameters.get(thresholdProcess),
                (double) parameters.get(thresholdAverage),
                (double) parameters.get(thresholdHead),
                (double) parameters.get(thresholdElectronic),
                (double) parameters.get(hysteresis),
                AlarmSource.withCode((int) parameters.get(source)),
                new AlarmFlags((int) parameters.get(flags)),
                minSignal,
                maxSignal);
    }
}
