/*
 * Drives a CT-series pyrometer over a USB serial link, keeping device values in the inherited
 * parameters map and exposing typed views of them. Setup sends a Clear command, then reloadConfig
 * reads the model info first, because it decides which further parameters are read (laser state,
 * video aim). Once the second batch arrives, the parameter groups are rebuilt and the caller's
 * callback fires. Getters cast entries of parameters on every call, so they depend on a finished
 * reload. exportConfig flattens these views into an ordered key/value map for a backup file, and
 * importConfig turns backup keys back into parameter writes.
 */
package com.prirolix.irmobile.pyrometer.type;

import android.hardware.usb.UsbDevice;

import androidx.annotation.NonNull;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.CompletionCallback;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.backup.Backup;
import com.prirolix.irmobile.pyrometer.models.Avg;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.models.csm.OutputScale;
import com.prirolix.irmobile.pyrometer.models.ct.AlarmMode;
import com.prirolix.irmobile.pyrometer.models.ct.CTAdvHoldMode;
import com.prirolix.irmobile.pyrometer.models.ct.CTAlarm;
import com.prirolix.irmobile.pyrometer.models.ct.CTAlarmSource;
import com.prirolix.irmobile.pyrometer.models.ct.CTHold;
import com.prirolix.irmobile.pyrometer.models.ct.CTModelInfo;
import com.prirolix.irmobile.pyrometer.models.ct.FailSafe;
import com.prirolix.irmobile.pyrometer.models.ct.ModelType;
import com.prirolix.irmobile.pyrometer.models.ct.VideoAim;
import com.prirolix.irmobile.pyrometer.models.enums.AvgMode;
import com.prirolix.irmobile.pyrometer.models.enums.Boundary;
import com.prirolix.irmobile.pyrometer.parametergroup.BackupParameterGroup;
import com.prirolix.irmobile.pyrometer.parametergroup.CalibrationParameterGroup;
import com.prirolix.irmobile.pyrometer.parametergroup.InfoParameterGroup;
import com.prirolix.irmobile.pyrometer.parametergroup.OldGeneralParameterGroup;
import com.prirolix.irmobile.pyrometer.parametergroup.ct.CTFailSafeParameterGroup;
import com.prirolix.irmobile.pyrometer.parametergroup.ct.CTPostProcessingParameterGroup;
import com.prirolix.irmobile.pyrometer.parametergroup.ct.OutputSignal1ParameterGroup;
import com.prirolix.irmobile.pyrometer.parametergroup.ct.OutputSignal2ParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.usb.PyrometerCommand;
import com.prirolix.irmobile.pyrometer.usb.PyrometerRequest;
import com.prirolix.irmobile.pyrometer.usb.PyrometerRequestGroup;
import com.prirolix.irmobile.pyrometer.usb.UsbSerialProvider;
import com.prirolix.irmobile.pyrometer.util.NumberFormat;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CTv1 extends Pyrometer {

    /**
     * Process, head and box readings, in this order, are what getSupportedTemperatures reports;
     * the same array instance is returned each time.
     */
    private final Temperature.Type[] supportedTemperatures = new Temperature.Type[]{Temperature.Type.PROCESS, Temperature.Type.HEAD, Temperature.Type.BOX};

    /**
     * Multiplier applied only in exportConfig to the scale signals, so a signal of 0.02 is written
     * as 20.0 under SkalOutMin or SkalOutMax.
     */
    private static final double SIGNAL_FACTOR = 1000;

    /**
     * Set once from the USB ids at construction. It decides whether aim parameters are read on
     * reload and which series string getSeriesId returns.
     */
    private final boolean isVideo;

    /**
     * Stays null until a reload on a video device completes; on other devices it is never
     * assigned.
     */
    private VideoAim aim;

    /**
     * The provider must already hold its USB device, because the vendor and product ids are read
     * from it here and a null device would throw.
     */
    public CTv1(@NonNull UsbSerialProvider usbSerialProvider) {
        super(usbSerialProvider);
        UsbDevice usbDevice = usbSerialProvider.getUsbDevice();
        // The video variant is recognized by its USB vendor and product id
        isVideo = usbDevice.getVendorId() == 0x0403 && usbDevice.getProductId() == 0xDE33;
    }

    @Override
    public PyrometerType getType() {
        return PyrometerType.CT;
    }

    /**
     * The config is read inside the Clear command's response handler, so no parameter request
     * starts before the device has answered the clear.
     */
    @Override
    void initialize(CompletionCallback callback) {
        PyrometerRequestGroup requestGroup = new PyrometerRequestGroup(PyrometerRequest.withCommand(PyrometerCommand.Clear), map -> {
            reloadConfig(callback);
        });
        usbSerialProvider.executeCommand(requestGroup);
    }

    /**
     * Two-stage read: model info alone comes first, because the second stage needs it to pick the
     * laser and video parameters.
     */
    @Override
    void reloadConfig(CompletionCallback callback) {
        readParameters(Collections.singletonList(ParamId.MODEL_INFO_OLD), () -> reloadConfigWithKnownModelInfo(callback));
    }

    /**
     * Runs only after MODEL_INFO_OLD is in parameters. The list is copied into a LinkedList
     * because the fixed-size list from Arrays.asList would reject the add calls below. The base
     * list holds 23 ids, so a laser model on a video device reads 23 + 1 + 3 = 27.
     */
    private void reloadConfigWithKnownModelInfo(CompletionCallback callback) {
        List<ParamId> paramIds = new LinkedList<>(Arrays.asList(
                ParamId.FIRMWARE_REVISION,
                ParamId.SERIAL_NUMBER_OLD,
                ParamId.EMISSIVITY_OLD,
                ParamId.TRANSMISSION_OLD,
                ParamId.AVG_TIME,
                ParamId.AVG_MODE,
                ParamId.ALARM_OUTPUT_SIGNAL_1_MODE,
                ParamId.OUTPUT_SIGNAL_1_THRESHOLD,
                ParamId.ALARM_OUTPUT_SIGNAL_2_MODE,
                ParamId.OUTPUT_SIGNAL_2_THRESHOLD,
                ParamId.SCALE_LOW_RANGE_TEMPERATURE,
                ParamId.SCALE_HIGH_RANGE_TEMPERATURE,
                ParamId.SCALE_LOW_RANGE_SIGNAL,
                ParamId.SCALE_HIGH_RANGE_SIGNAL,
                ParamId.CT_POST_PROCESSING_VALLEY_HOLD_TIME,
                ParamId.CT_POST_PROCESSING_PEAK_HOLD_TIME,
                ParamId.CT_POST_PROCESSING_ADV_HOLD_THRESHOLD,
                ParamId.CT_POST_PROCESSSING_HOLD_HYSTERERIS,
                ParamId.CT_POST_PROCESSING_ADV_HOLD_MODE,
                ParamId.IR_FAILSAFE,
                ParamId.AMBIENT_FAILSAFE,
                ParamId.GAIN,
                ParamId.OFFSET
        ));
        // Read once here and captured by the lambda, so both checks use the same model info that
        // chose the ids.
        CTModelInfo ctModelInfo = getModelInfo();
        if (ctModelInfo.hasLaser) {
            paramIds.add(ParamId.CT_LASER_OLD);
        }
        if (isVideo) {
            paramIds.addAll(Arrays.asList(ParamId.CT_VIDEO_AIM_DIAMETER, ParamId.CT_VIDEO_AIM_OFFSET_X, ParamId.CT_VIDEO_AIM_OFFSET_Y));
        }
        // The casts below assume that every requested id is now present in parameters with the
        // boxed type the cast expects.
        readParameters(paramIds, () -> {
            if (ctModelInfo.hasLaser) {
                // Only laser models refresh laserShines, so other models keep whatever value the
                // field already had.
                laserShines = (boolean) parameters.get(ParamId.CT_LASER_OLD);
            }
            if (isVideo) {
                int diameter = (int) parameters.get(ParamId.CT_VIDEO_AIM_DIAMETER);
                int offsetX = (int) parameters.get(ParamId.CT_VIDEO_AIM_OFFSET_X);
                int offsetY = (int) parameters.get(ParamId.CT_VIDEO_AIM_OFFSET_Y);
                aim = new VideoAim(diameter, offsetX, offsetY);
            }
            // Groups are rebuilt before the callback so that the caller sees groups built from the
            // values just read.
            fillParameterGroupList();
            callback.onComplete();
        });
    }

    /**
     * Clearing first keeps repeated reloads from stacking duplicate groups. Groups are added in
     * display order, and the second output signal group exists only for the LT model type.
     */
    @Override
    void fillParameterGroupList() {
        clearParameterGroups();
        addParameterGroup(new OldGeneralParameterGroup(this));
        addParameterGroup(new OutputSignal1ParameterGroup(this));
        if (getModelInfo().modelType == ModelType.LT) {
            addParameterGroup(new OutputSignal2ParameterGroup(this));
        }
        addParameterGroup(new CTPostProcessingParameterGroup(this));
        addParameterGroup(new CTFailSafeParameterGroup(this));
        addParameterGroup(new CalibrationParameterGroup(this));
        addParameterGroup(new BackupParameterGroup());
        addParameterGroup(new InfoParameterGroup(this));
    }

    /**
     * Builds a LinkedHashMap so entries keep insertion order. Section markers such as "[File]" are
     * stored as keys with null values. Key spellings must be kept exactly as they are, since each
     * key names a field of the backup format.
     */
    @Override
    public Map<String, String> exportConfig(@NonNull FormatProvider formatProvider) {
        Map<String, String> map = new LinkedHashMap<>();

        map.put("FileName", "CT_" + getSerialNumber() + ".cfg");
        map.put("[File]", null);
        map.put("FileRev", "3,0");
        // The time part uses dots rather than colons, and Backup.FILE_LOCALE keeps the output
        // independent of the phone's locale.
        map.put("Date", new SimpleDateFormat("dd.MM.yyyy HH.mm.ss", Backup.FILE_LOCALE).format(new Date(System.currentTimeMillis())));
        map.put("[Config]", null);
        map.put("SerialNumber", String.valueOf(getSerialNumber()));
        map.put("FWRev", String.valueOf(getFirmwareRevision()));
        CTModelInfo ctModelInfo = getModelInfo();
        // The model type is written as its enum ordinal, so reordering the ModelType constants
        // would change exported files.
        map.put("ModelType", String.valueOf(ctModelInfo.modelType.ordinal()));
        map.put("ModelStr", ctModelInfo.description);
        map.put("LoRangeTemp", formatProvider.format(ctModelInfo.minTemp, NumberFormat.ONE_DECIMAL, Backup.FILE_LOCALE));
        map.put("HiRorangeTemp", formatProvider.format(ctModelInfo.maxTemp, NumberFormat.ONE_DECIMAL, Backup.FILE_LOCALE));
        // The laser state is exported as 1 or 0 from the cached laserShines flag, not from a fresh
        // device read.
        map.put("LASER", String.valueOf(laserShines ? 1 : 0));
        map.put("Eps", formatProvider.format(getEmissivity(), NumberFormat.THREE_DECIMALS, Backup.FILE_LOCALE));
        map.put("Trans", formatProvider.format(getTransmission(), NumberFormat.THREE_DECIMALS, Backup.FILE_LOCALE));
        Avg avg = getAvg();
        CTHold ctHold = getHold();
        map.put("AvgTime", formatProvider.format(avg.time, NumberFormat.ONE_DECIMAL, Backup.FILE_LOCALE));
        map.put("AvgMode", String.valueOf(avg.mode.getCode()));
        map.put("AdvHoldMode", String.valueOf(ctHold.advHoldMode.getCode()));
        map.put("PHoldTime", formatProvider.format(ctHold.peakTime, NumberFormat.ONE_DECIMAL, Backup.FILE_LOCALE));
        map.put("VHoldTime", formatProvider.format(ctHold.valleyTime, NumberFormat.ONE_DECIMAL, Backup.FILE_LOCALE));
        map.put("AdvHoldThreshold", formatProvider.format(ctHold.advThreshold, NumberFormat.ONE_DECIMAL, Backup.FILE_LOCALE));
        map.put("AdvHoldHysteresis", formatProvider.format(ctHold.advHysteresis, NumberFormat.ONE_DECIMAL, Backup.FILE_LOCALE));
        map.put("TweakGain", formatProvider.format(getCalibration().gain, NumberFormat.THREE_DECIMALS, Backup.FILE_LOCALE));
        map.put("TweakOffs", formatProvider.format(getCalibration().offset, NumberFormat.ONE_DECIMAL, Backup.FILE_LOCALE));
        // Output 2 is written under the AL3 and AlarmMode2 keys and output 1 under the AL4 and
        // AlarmMode3 keys; this crossed mapping has to be kept for files to match.
        CTAlarm output2 = getOutput2();
        map.put("AL3", String.valueOf(output2.threshold));
        map.put("AlarmMode2_Source", String.valueOf(output2.alarmMode.source.getCode()));
        map.put("AlarmMode2_OpenClose", String.valueOf(output2.alarmMode.normally.code));
        map.put("AlarmMode2_DigiAna", String.valueOf(output2.alarmMode.mode.code));
        map.put("AlarmMode2_OutMode", String.valueOf(output2.alarmMode.outputSignal.code));
        CTAlarm output1 = getOutput1();
        map.put("AL4", String.valueOf(output1.threshold));
        map.put("AlarmMode3_Source", String.valueOf(output1.alarmMode.source.getCode()));
        map.put("AlarmMode3_OpenClose", String.valueOf(output1.alarmMode.normally.code));
        map.put("AlarmMode3_DigiAna", String.valueOf(output1.alarmMode.mode.code));
        map.put("AlarmMode3_OutMode", String.valueOf(output1.alarmMode.outputSignal.code));
        OutputScale outputScale = getScale();
        map.put("OutTmin", String.valueOf(outputScale.minTemp));
        map.put("OutTmax", String.valueOf(outputScale.maxTemp));
        // Signals are scaled by SIGNAL_FACTOR, while the scale temperatures above are written
        // unscaled with String.valueOf.
        map.put("SkalOutMin", String.valueOf(outputScale.minSignal * SIGNAL_FACTOR));
        map.put("SkalOutMax", String.valueOf(outputScale.maxSignal * SIGNAL_FACTOR));
        map.put("IRfailsafe", String.valueOf(getFailSafe().irFailsafeBoundary.getCode()));
        map.put("Ambfailsafe", String.valueOf(getFailSafe().ambientFailsafeBoundary.getCode()));

        return map;
    }

    /**
     * Keys without a case are ignored. A value that fails to parse becomes 0.0, so a non-numeric
     * value under a numeric key writes zero. Only the TweakOffs write carries the callback, so
     * when that key is present completion is tied to that write wherever it falls in the map's
     * iteration order.
     */
    @Override
    public void importConfig(@NonNull Map<String, String> map, CompletionCallback callback) {
        for (String key : map.keySet()) {
            String value = map.get(key);

            double valueNumber;
            try {
                valueNumber = Backup.parseDouble(value);
            } catch (NumberFormatException e) {
                valueNumber = 0.0;
            }
            // The cast truncates toward zero, so a mode value of "2.9" is written as code 2.
            int valueInt = (int) valueNumber;
            switch (key) {
                case "eDevicestring":
                    // The descriptor is written as the raw string, so a failed number parse has no
                    // effect on this key.
                    setParameter(ParamId.INFO_DESCRIPTOR, value);
                    break;
                case "Eps":
                    setParameter(ParamId.EMISSIVITY_OLD, valueNumber);
                    break;
                case "Trans":
                    setParameter(ParamId.TRANSMISSION_OLD, valueNumber);
                    break;
                case "AvgTime":
                    setParameter(ParamId.CT_POST_PROCESSING_AVG_TIME, valueNumber);
                    break;
                case "AvgMode":
                    setParameter(ParamId.CT_POST_POSTCESSING_AVG_MODE, valueInt);
                    break;
                case "AdvHoldMode":
                    setParameter(ParamId.CT_POST_PROCESSING_ADV_HOLD_MODE, valueInt);
                    break;
                case "PHoldTime":
                    setParameter(ParamId.CT_POST_PROCESSING_PEAK_HOLD_TIME, valueNumber);
                    break;
                case "VHoldTime":
                    setParameter(ParamId.CT_POST_PROCESSING_VALLEY_HOLD_TIME, valueNumber);
                    break;
                case "AdvHoldThreshold":
                    setParameter(ParamId.CT_POST_PROCESSING_ADV_HOLD_THRESHOLD, valueNumber);
                    break;
                case "AdvHoldHysteresis":
                    setParameter(ParamId.CT_POST_PROCESSSING_HOLD_HYSTERERIS, valueNumber);
                    break;
                case "TweakGain":
                    setParameter(ParamId.GAIN, valueNumber);
                    break;
                case "TweakOffs":
                    // Of all the imported writes, only this one passes the caller's callback.
                    setParameter(ParamId.OFFSET, valueNumber, callback::onComplete);
                    break;
                case "IRfailsafe":
                    setParameter(ParamId.IR_FAILSAFE, valueInt);
                    break;
                case "Ambfailsafe":
                    setParameter(ParamId.AMBIENT_FAILSAFE, valueInt);
                    break;
            }
        }
        // Without an offset entry no write above carries the callback, so a read of the offset,
        // queued behind the writes, notifies the caller.
        if (!map.containsKey("TweakOffs")) {
            readParameters(Collections.singletonList(ParamId.OFFSET), callback);
        }
    }

    /**
     * Once the device has answered the restore command, the full two-stage reload runs, so the
     * cached parameters and groups hold the defaults when the callback fires.
     */
    @Override
    public void restoreFactoryDefaults(CompletionCallback callback) {
        PyrometerRequestGroup requestGroup = new PyrometerRequestGroup(PyrometerRequest.withCommand(PyrometerCommand.RestoreFactoryDefaultsPrepare), map -> {
            reloadConfig(callback);
        });
        usbSerialProvider.executeCommand(requestGroup);
    }

    /**
     * Builds a new CTModelInfo from the cached MODEL_INFO_OLD entry on every call, so it depends
     * on the first stage of reloadConfig having finished.
     */
    @NonNull
    @Override
    public CTModelInfo getModelInfo() {
        return new CTModelInfo((ModelInfo) parameters.get(ParamId.MODEL_INFO_OLD));
    }

    /**
     * True only for the M2 and M3 model types.
     */
    public boolean isM() {
        CTModelInfo ctModelInfo = getModelInfo();
        return ctModelInfo.modelType == ModelType.M2 || ctModelInfo.modelType == ModelType.M3;
    }

    /**
     * Video takes precedence: a video device reports the video series even when its model has a
     * laser.
     */
    @Override
    public int getSeriesId() {
        if (isVideo) {
            return R.string.pyrometer_series_ct_video;
        }
        if (hasLaser()) {
            return R.string.pyrometer_series_ct_laser;
        } else {
            return R.string.pyrometer_series_ct;
        }
    }

    @Override
    public Temperature.Type[] getSupportedTemperatures() {
        return supportedTemperatures;
    }

    @Override
    public boolean hasLaser() {
        return getModelInfo().hasLaser;
    }

    @Override
    public ParamId getLaserParamId() {
        return ParamId.CT_LASER_OLD;
    }

    @Override
    public boolean isVideo() {
        return isVideo;
    }

    @Override
    public VideoAim getVideoAim() {
        return aim;
    }

    /**
     * Like the getters below, this unboxes a cached entry, so calling it before a reload fills
     * parameters throws instead of returning a default.
     */
    @Override
    public int getSerialNumber() {
        return (int) parameters.get(ParamId.SERIAL_NUMBER_OLD);
    }

    @Override
    public double getEmissivity() {
        return (double) parameters.get(ParamId.EMISSIVITY_OLD);
    }

    @Override
    public double getTransmission() {
        return (double) parameters.get(ParamId.TRANSMISSION_OLD);
    }

    /**
     * Assembles a CTHold from five cached post-processing values, turning the stored integer code
     * into a CTAdvHoldMode.
     */
    public CTHold getHold() {
        double valleyTime = (double) parameters.get(ParamId.CT_POST_PROCESSING_VALLEY_HOLD_TIME);
        double peakTime = (double) parameters.get(ParamId.CT_POST_PROCESSING_PEAK_HOLD_TIME);
        double advThreshold = (double) parameters.get(ParamId.CT_POST_PROCESSING_ADV_HOLD_THRESHOLD);
        double advHysteresis = (double) parameters.get(ParamId.CT_POST_PROCESSSING_HOLD_HYSTERERIS);
        CTAdvHoldMode mode = CTAdvHoldMode.withCode((int) parameters.get(ParamId.CT_POST_PROCESSING_ADV_HOLD_MODE));
        return new CTHold(valleyTime, peakTime, mode, advThreshold, advHysteresis);
    }

    /**
     * The IR and ambient failsafe entries are stored as integer codes and are turned into Boundary
     * values here.
     */
    public FailSafe getFailSafe() {
        Boundary irFailsafeBoundary = Boundary.withCode((int) parameters.get(ParamId.IR_FAILSAFE));
        Boundary ambientFailsafeBoundary = Boundary.withCode((int) parameters.get(ParamId.AMBIENT_FAILSAFE));
        return new FailSafe(irFailsafeBoundary, ambientFailsafeBoundary);
    }

    public CTAlarm getOutput1() {
        return getOutput(true);
    }

    public CTAlarm getOutput2() {
        return getOutput(false);
    }

    /**
     * The flag selects the mode and threshold ids of output 1 when true and of output 2 when
     * false. A missing alarm source is set to HEAD_TEMPERATURE on the AlarmMode object taken from
     * parameters, so the default stays in the cache and later reads and exports see it too.
     */
    private CTAlarm getOutput(boolean first) {
        ParamId paramIdMode = first ? ParamId.ALARM_OUTPUT_SIGNAL_1_MODE : ParamId.ALARM_OUTPUT_SIGNAL_2_MODE;
        ParamId paramIdThreshold = first ? ParamId.OUTPUT_SIGNAL_1_THRESHOLD : ParamId.OUTPUT_SIGNAL_2_THRESHOLD;
        AlarmMode alarmMode = (AlarmMode) parameters.get(paramIdMode);
        double threshold = (double) parameters.get(paramIdThreshold);
        if (alarmMode.source == null) {
            alarmMode.source = CTAlarmSource.HEAD_TEMPERATURE;
        }
        return new CTAlarm(alarmMode, threshold);
    }

    /**
     * Pairs the cached averaging time with the AvgMode decoded from its stored integer code.
     */
    public Avg getAvg() {
        double avgTime = (double) parameters.get(ParamId.AVG_TIME);
        AvgMode avgMode = AvgMode.withCode((int) parameters.get(ParamId.AVG_MODE));
        return new Avg(avgTime, avgMode);
    }

    /**
     * Collects the cached low and high temperature and signal limits into one OutputScale, in the
     * constructor's argument order.
     */
    public OutputScale getScale() {
        double lowTemp = (double) parameters.get(ParamId.SCALE_LOW_RANGE_TEMPERATURE);
        double highTemp = (double) parameters.get(ParamId.SCALE_HIGH_RANGE_TEMPERATURE);
        double lowSignal = (double) parameters.get(ParamId.SCALE_LOW_RANGE_SIGNAL);
        double highSignal = (double) parameters.get(ParamId.SCALE_HIGH_RANGE_SIGNAL);
        return new OutputScale(lowTemp, highTemp, lowSignal, highSignal);
    }
}
