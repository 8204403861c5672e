/*
 * Presents and edits the LED settings of a CSmicro device. createSectionModel reads the device's
 * Led once and builds a single LED_MODE row whose children depend on the selected mode.
 * buildCellModel builds each child row from a fresh Led read, and createNumberLimit bounds numeric
 * edits. selectMode opens pickers or toggles flags, writes the result back with
 * csMicro.setParameter and reports to the view manager when the write completes. The alarm source
 * decides which of four threshold ids is shown, and both alarm flag rows write one combined
 * ALARM_LED_FLAGS value.
 */
package com.prirolix.irmobile.pyrometer.parametergroup.csm;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.models.csm.AlarmFlags;
import com.prirolix.irmobile.pyrometer.models.csm.Led;
import com.prirolix.irmobile.pyrometer.models.ct.AlarmMode;
import com.prirolix.irmobile.pyrometer.models.enums.AlarmSource;
import com.prirolix.irmobile.pyrometer.models.enums.LEDMode;
import com.prirolix.irmobile.pyrometer.parametergroup.ParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.CSmicro;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionHeaderModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;

/**
 * The LED parameter group for the CSmicro pyrometer devices.
 * See com.prirolix.irmobile.pyrometer.type.CSmicro.
 *
 */
public class LedParameterGroup extends ParameterGroup {

    private final CSmicro csMicro;

    public LedParameterGroup(CSmicro csMicro) {
        groupId = ParameterGroupId.LED;
        this.csMicro = csMicro;
    }

    @Override
    public SectionModel createSectionModel(FormatProvider format) {
        Led led = csMicro.getLed();
        // The PROCESS_TEMP threshold is the fallback: any source not matched below, including
        // PROCESS_TEMP itself, keeps this id.
        ParamId thresholdParamId = ParamId.ALARM_LED_THRESHOLD_PROCESS_TEMP;
        // Only the threshold id for the current source is listed among the ALARM children; for
        // example, a HEAD_TEMP source yields ALARM_LED_THRESHOLD_HEAD_TEMP.
        switch (led.alarm.source) {
            case AVERAGE_TEMP:
                thresholdParamId = ParamId.ALARM_LED_THRESHOLD_AVERAGE_TEMP;
                break;
            case HEAD_TEMP:
                thresholdParamId = ParamId.ALARM_LED_THRESHOLD_HEAD_TEMP;
                break;
            case ELECTRONIC_TEMP:
                thresholdParamId = ParamId.ALARM_LED_THRESHOLD_ELECTRONIC_TEMP;
                break;
        }
        // Each Children entry maps one LEDMode value to the child ids shown under it;
        // AIMING_MINIMUM and AIMING_MAXIMUM list the same hysteresis and reset time rows.
        return new SectionModel(new SectionHeaderModel(groupId, format.getString(R.string.config_led)),
                new TreeLabelValueModel(format.getString(R.string.config_mode), format.toText(led.mode), ParamId.LED_MODE, led.mode,
                        new TreeLabelValueModel.Children(LEDMode.ALARM, ParamId.ALARM_LED_SOURCE, thresholdParamId, ParamId.ALARM_LED_NORMALLY_CLOSED, ParamId.ALARM_LED_DIFFERENCE_MODE),
                        new TreeLabelValueModel.Children(LEDMode.AIMING_MINIMUM, ParamId.LED_AIMING_HYSTERESIS, ParamId.LED_AIMING_RESET_TIME),
                        new TreeLabelValueModel.Children(LEDMode.AIMING_MAXIMUM, ParamId.LED_AIMING_HYSTERESIS, ParamId.LED_AIMING_RESET_TIME),
                        new TreeLabelValueModel.Children(LEDMode.PERCENT, ParamId.LED_PERCENT_MIN_TEMP, ParamId.LED_PERCENT_MAX_TEMP)));
    }

    @Override
    public TreeLabelValueModel buildCellModel(ParamId paramId, FormatProvider formatProvider) {
        // The Led is read again on every call, so each child row reflects the device state at
        // build time.
        Led led = csMicro.getLed();
        switch (paramId) {
            case ALARM_LED_SOURCE:
                // Mirrors the section's threshold choice: each alarm source value maps to its own
                // threshold child, so changing the source swaps the visible threshold row.
                return new TreeLabelValueModel(formatProvider.getString(R.string.config_alarm_source), formatProvider.toText(led.alarm.source), paramId, led.alarm.source,
                        new TreeLabelValueModel.Children(AlarmSource.PROCESS_TEMP, ParamId.ALARM_LED_THRESHOLD_PROCESS_TEMP),
                        new TreeLabelValueModel.Children(AlarmSource.AVERAGE_TEMP, ParamId.ALARM_LED_THRESHOLD_AVERAGE_TEMP),
                        new TreeLabelValueModel.Children(AlarmSource.HEAD_TEMP, ParamId.ALARM_LED_THRESHOLD_HEAD_TEMP),
                        new TreeLabelValueModel.Children(AlarmSource.ELECTRONIC_TEMP, ParamId.ALARM_LED_THRESHOLD_ELECTRONIC_TEMP));
            case ALARM_LED_HYSTERESIS:
                return new TreeLabelValueModel(R.string.config_hysteresis, led.alarm.hysteresis, paramId, formatProvider);
            case ALARM_LED_NORMALLY_CLOSED:
                return new TreeLabelValueModel(formatProvider.getString(R.string.config_alarm_normally), formatProvider.toText(led.alarm.flags.isNormally()), paramId, led.alarm.flags.isNormally());
            case ALARM_LED_DIFFERENCE_MODE:
                // The value text is empty; only the boolean object carries the difference-mode
                // state, which selectMode toggles.
                return new TreeLabelValueModel(formatProvider.getString(R.string.config_difference_mode), "", paramId, led.alarm.flags.isDifferenceMode());
            case LED_AIMING_HYSTERESIS:
                return new TreeLabelValueModel(R.string.config_hysteresis, led.aimingHysteresis, paramId, formatProvider);
            case LED_AIMING_RESET_TIME:
                return new TreeLabelValueModel(R.string.config_led_aiming_reset_time, led.aimingResetTime, paramId, formatProvider);
            case ALARM_LED_THRESHOLD_PROCESS_TEMP:
            case ALARM_LED_THRESHOLD_AVERAGE_TEMP:
            case ALARM_LED_THRESHOLD_HEAD_TEMP:
            case ALARM_LED_THRESHOLD_ELECTRONIC_TEMP:
                // All four threshold ids read the same getThresholdForCurrentSource value, so the
                // displayed number follows the device's current source rather than the requested
                // id.
                return new TreeLabelValueModel(R.string.config_threshold, led.alarm.getThresholdForCurrentSource(), paramId, formatProvider);
            case LED_PERCENT_MIN_TEMP:
                return new TreeLabelValueModel(R.string.config_temp_min, led.percent_Tmin, paramId, formatProvider);
            case LED_PERCENT_MAX_TEMP:
                return new TreeLabelValueModel(R.string.config_temp_max, led.percent_Tmax, paramId, formatProvider);
            default:
                return super.buildCellModel(paramId, formatProvider);
        }
    }

    @Override
    public NumberLimit createNumberLimit(ParamId paramId, ModelInfo info) {
        switch (paramId) {
            case LED_AIMING_HYSTERESIS:
                return new NumberLimit(0.0, 10.0, 1);
            case LED_AIMING_RESET_TIME:
                return new NumberLimit(1.0, 99.9, 1);
            case ALARM_LED_THRESHOLD_PROCESS_TEMP:
            case ALARM_LED_THRESHOLD_AVERAGE_TEMP:
                // Process and average thresholds use the device's own model info range, while the
                // percent rows below use the info argument.
                return new NumberLimit(csMicro.getModelInfo().minTemp, csMicro.getModelInfo().maxTemp, 1);
            case ALARM_LED_THRESHOLD_HEAD_TEMP:
                return new NumberLimit(csMicro.getModelInfo().minHeadTemp, csMicro.getModelInfo().maxHeadTemp, 1);
            case ALARM_LED_THRESHOLD_ELECTRONIC_TEMP:
                // Electronic temperature thresholds run from the model's minTemp up to a fixed
                // 75.0.
                return new NumberLimit(csMicro.getModelInfo().minTemp, 75.0, 1);
            case LED_PERCENT_MIN_TEMP:
            case LED_PERCENT_MAX_TEMP:
                return new NumberLimit(info.minTemp, info.maxTemp, 1);
            default:
                // Ids without a numeric range yield null.
                return null;
        }
    }

    @Override
    public void selectMode(TreeLabelValueModel treeLabelValue, final PyrometerConfigViewManager callback) {
        ParamId paramId = treeLabelValue.getParamId();
        switch (paramId) {
            case ALARM_LED_SOURCE:
                callback.selectMode(treeLabelValue.getLabel(), AlarmSource.values(), (AlarmSource) treeLabelValue.getObj(), (mode) -> {
                    csMicro.setParameter(paramId, mode.getCode(), () -> callback.onModeSubmitted(mode, treeLabelValue));
                });
                break;
            case ALARM_LED_NORMALLY_CLOSED:
                // The flags are captured before the dialog opens, so the new value keeps the
                // difference mode as it was at that moment.
                AlarmFlags flags = csMicro.getLed().alarm.flags;
                callback.selectMode(treeLabelValue.getLabel(), AlarmMode.Normally.values(), (AlarmMode.Normally) treeLabelValue.getObj(), (normally) -> {
                    // Only the normally-closed bit changes: CLOSED sets it and any other choice
                    // clears it. toInt packs both bits into the one ALARM_LED_FLAGS parameter.
                    AlarmFlags newFlags = new AlarmFlags(normally == AlarmMode.Normally.CLOSED, flags.isDifferenceMode());
                    csMicro.setParameter(ParamId.ALARM_LED_FLAGS, newFlags.toInt(), () -> {
                        callback.onModeSubmitted(normally, treeLabelValue);
                    });
                });
                break;
            case ALARM_LED_DIFFERENCE_MODE:
                AlarmFlags alarmFlags = csMicro.getLed().alarm.flags;
                // There is no dialog: the difference mode is inverted at once while the
                // normally-closed bit is kept; for example, flags (closed, off) become (closed,
                // on).
                AlarmFlags newFlags = new AlarmFlags(alarmFlags.isNormallyClosed(), !alarmFlags.isDifferenceMode());
                csMicro.setParameter(ParamId.ALARM_LED_FLAGS, newFlags.toInt(), () -> {
                    // After the write completes, the row's object is updated directly;
                    // onModeSubmitted is not called on this path.
                    treeLabelValue.setObj(newFlags.isDifferenceMode());
                });
                break;
            case LED_MODE:
                // Uses the same pick, write and notify chain as the alarm source, with the row's
                // own param id LED_MODE.
                callback.selectMode(treeLabelValue.getLabel(), LEDMode.values(), (LEDMode) treeLabelValue.getObj(), (mode) -> {
                    csMicro.setParameter(treeLabelValue.getParamId(), mode.getCode(), () -> callback.onModeSubmitted(mode, treeLabelValue));
                });
                break;
            default:
                super.selectMode(treeLabelValue, callback);
        }
    }
}
