/*
 * Builds the CSmicro analog-output configuration section and answers the per-parameter requests a
 * configuration screen makes against it. createSectionModel produces the output-mode row with a
 * subtree of parameter ids for each mode. buildCellModel turns one of those ids into a row from
 * the current Output state, and createNumberLimit gives the editable range for numeric ids.
 * selectMode handles enum and flag rows by writing to the device through csMicro.setParameter.
 * Every method reads csMicro's state at the moment it is called; unhandled ids go to the
 * ParameterGroup superclass, except in createNumberLimit, which returns null.
 */
package com.prirolix.irmobile.pyrometer.parametergroup.csm;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.models.csm.AlarmFlags;
import com.prirolix.irmobile.pyrometer.models.csm.Output;
import com.prirolix.irmobile.pyrometer.models.ct.AlarmMode;
import com.prirolix.irmobile.pyrometer.models.enums.AlarmSource;
import com.prirolix.irmobile.pyrometer.models.enums.OutputMode;
import com.prirolix.irmobile.pyrometer.parametergroup.ParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.CSmicro;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionHeaderModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;

public class OutputParameterGroup extends ParameterGroup {

    /**
     * Device whose Output, model info and setParameter every method of this group goes through.
     */
    private final CSmicro csMicro;

    /**
     * Sets the inherited groupId to OUTPUT; the section header built below carries it.
     */
    public OutputParameterGroup(CSmicro csMicro) {
        this.groupId = ParameterGroupId.OUTPUT;
        this.csMicro = csMicro;
    }

    @Override
    public SectionModel createSectionModel(FormatProvider formatProvider) {
        final Output output = csMicro.getOutput();

        // The alarm subtree lists exactly one threshold id, the one matching the current alarm
        // source. PROCESS_TEMP and any source not named in the switch keep the process threshold.
        // For example, with source HEAD_TEMP the subtree holds ALARM_OUTPUT_THRESHOLD_HEAD.
        ParamId paramId = ParamId.ALARM_OUTPUT_THRESHOLD_PROCESS;
        switch (csMicro.getOutput().alarm.source) {
            case AVERAGE_TEMP:
                paramId = ParamId.ALARM_OUTPUT_THRESHOLD_AVERAGE;
                break;
            case HEAD_TEMP:
                paramId = ParamId.ALARM_OUTPUT_THRESHOLD_HEAD;
                break;
            case ELECTRONIC_TEMP:
                paramId = ParamId.ALARM_OUTPUT_THRESHOLD_ELECTRONIC;
                break;
            default:
                break;
        }

        // Each Children entry pairs an OutputMode value with the parameter ids grouped under it.
        // MV and MV_MAX_1_V carry the same four scale ids, and the alarm group lists only the mV
        // signal ids.
        return new SectionModel(
                new SectionHeaderModel(groupId, formatProvider.getString(R.string.config_output)),
                new TreeLabelValueModel(
                        formatProvider.getString(R.string.config_mode),
                        formatProvider.toText(output.mode), ParamId.OUTPUT_MODE, output.mode,
                        new TreeLabelValueModel.Children(OutputMode.ALARM,
                                ParamId.ALARM_OUTPUT_SOURCE,
                                ParamId.ALARM_OUTPUT_NORMALLY_CLOSED,
                                paramId,
                                ParamId.ALARM_OUTPUT_DIFFERENCE_MODE,
                                ParamId.ALARM_OUTPUT_MIN_SIGNAL_MV,
                                ParamId.ALARM_OUTPUT_MAX_SIGNAL_MV,
                                ParamId.ALARM_OUTPUT_HYSTERESIS),
                        new TreeLabelValueModel.Children(OutputMode.MV,
                                ParamId.OUTPUT_MIN_TEMP,
                                ParamId.OUTPUT_MAX_TEMP,
                                ParamId.OUTPUT_MIN_SIGNAL_MV,
                                ParamId.OUTPUT_MAX_SIGNAL_MV),
                        new TreeLabelValueModel.Children(OutputMode.MV_MAX_1_V,
                                ParamId.OUTPUT_MIN_TEMP,
                                ParamId.OUTPUT_MAX_TEMP,
                                ParamId.OUTPUT_MIN_SIGNAL_MV,
                                ParamId.OUTPUT_MAX_SIGNAL_MV))
        );
    }

    @Override
    public TreeLabelValueModel buildCellModel(ParamId paramId, FormatProvider formatProvider) {
        final Output output = csMicro.getOutput();
        // Every case reads from the Output fetched above; ids with no case here fall through to
        // the superclass after the switch.
        switch (paramId) {
            case ALARM_OUTPUT_SOURCE:
                // The source row carries its own Children, one threshold id per AlarmSource,
                // mirroring the source-to-threshold choice made in createSectionModel.
                return new TreeLabelValueModel(
                        formatProvider.getString(R.string.config_alarm_source),
                        formatProvider.toText(output.alarm.source), paramId, output.alarm.source,
                        new TreeLabelValueModel.Children(AlarmSource.PROCESS_TEMP,
                                ParamId.ALARM_OUTPUT_THRESHOLD_PROCESS),
                        new TreeLabelValueModel.Children(AlarmSource.AVERAGE_TEMP,
                                ParamId.ALARM_OUTPUT_THRESHOLD_AVERAGE),
                        new TreeLabelValueModel.Children(AlarmSource.HEAD_TEMP,
                                ParamId.ALARM_OUTPUT_THRESHOLD_HEAD),
                        new TreeLabelValueModel.Children(AlarmSource.ELECTRONIC_TEMP,
                                ParamId.ALARM_OUTPUT_THRESHOLD_ELECTRONIC));
            // The mA and mV rows read the same scale.minSignal and scale.maxSignal fields. They
            // differ only in label and, in createNumberLimit, in allowed range.
            case OUTPUT_MIN_SIGNAL_MA:
                return new TreeLabelValueModel(R.string.config_output_ma_min,
                        output.scale.minSignal, paramId, formatProvider);
            case OUTPUT_MAX_SIGNAL_MA:
                return new TreeLabelValueModel(R.string.config_output_ma_max,
                        output.scale.maxSignal, paramId, formatProvider);
            case OUTPUT_MIN_SIGNAL_MV:
                return new TreeLabelValueModel(R.string.config_output_mv_min,
                        output.scale.minSignal, paramId, formatProvider);
            case OUTPUT_MAX_SIGNAL_MV:
                return new TreeLabelValueModel(R.string.config_output_mv_max,
                        output.scale.maxSignal, paramId, formatProvider);
            case OUTPUT_MIN_TEMP:
                return new TreeLabelValueModel(R.string.config_temp_min, output.scale.minTemp,
                        paramId, formatProvider);
            case OUTPUT_MAX_TEMP:
                return new TreeLabelValueModel(R.string.config_temp_max, output.scale.maxTemp,
                        paramId, formatProvider);
            // All four threshold ids show getThresholdForCurrentSource(). The shown value
            // therefore follows the current alarm source rather than which of the four ids was
            // asked for.
            case ALARM_OUTPUT_THRESHOLD_PROCESS:
            case ALARM_OUTPUT_THRESHOLD_AVERAGE:
            case ALARM_OUTPUT_THRESHOLD_HEAD:
            case ALARM_OUTPUT_THRESHOLD_ELECTRONIC:
                return new TreeLabelValueModel(R.string.config_threshold,
                        output.alarm.getThresholdForCurrentSource(), paramId, formatProvider);
            case ALARM_OUTPUT_HYSTERESIS:
                return new TreeLabelValueModel(R.string.config_hysteresis, output.alarm.hysteresis,
                        paramId, formatProvider);
            // The difference-mode row has empty text and keeps the boolean flag as its value
            // object; selectMode flips that flag.
            case ALARM_OUTPUT_DIFFERENCE_MODE:
                return new TreeLabelValueModel(
                        formatProvider.getString(R.string.config_difference_mode), "", paramId,
                        output.alarm.flags.isDifferenceMode());
            // The value object set here is what selectMode later casts to AlarmMode.Normally as
            // the preselected choice.
            case ALARM_OUTPUT_NORMALLY_CLOSED:
                return new TreeLabelValueModel(
                        formatProvider.getString(R.string.config_alarm_normally),
                        formatProvider.toText(output.alarm.flags.isNormally()), paramId,
                        output.alarm.flags.isNormally());
            // As with the scale rows, the alarm mA and mV cases share alarm.minSignal and
            // alarm.maxSignal and differ only by label.
            case ALARM_OUTPUT_MIN_SIGNAL_MA:
                return new TreeLabelValueModel(R.string.config_output_ma_min,
                        output.alarm.minSignal, paramId, formatProvider);
            case ALARM_OUTPUT_MAX_SIGNAL_MA:
                return new TreeLabelValueModel(R.string.config_output_ma_max,
                        output.alarm.maxSignal, paramId, formatProvider);
            case ALARM_OUTPUT_MIN_SIGNAL_MV:
                return new TreeLabelValueModel(R.string.config_output_mv_min,
                        output.alarm.minSignal, paramId, formatProvider);
            case ALARM_OUTPUT_MAX_SIGNAL_MV:
                return new TreeLabelValueModel(R.string.config_output_mv_max,
                        output.alarm.maxSignal, paramId, formatProvider);
            // Burst ids get no row from this group: null is returned instead of deferring to the
            // superclass.
            case OUTPUT_BURST_VALUE_1:
            case OUTPUT_BURST_VALUE_2:
            case OUTPUT_BURST_VALUE_3:
            case OUTPUT_BURST_VALUE_4:
            case OUTPUT_BURST_VALUE_5:
            case OUTPUT_BURST_VALUE_6:
            case OUTPUT_BURST_VALUE_7:
            case OUTPUT_BURST_VALUE_8:
            case OUTPUT_BURST_DELAY:
                return null;
        }
        return super.buildCellModel(paramId, formatProvider);
    }

    @Override
    public NumberLimit createNumberLimit(ParamId paramId, ModelInfo modelInfo) {
        // Gives a range for each listed id; any other id gets null.
        switch (paramId) {
            case OUTPUT_BURST_DELAY:
                return new NumberLimit(0d, 1d, 1);
            case OUTPUT_MIN_SIGNAL_MA:
            case OUTPUT_MAX_SIGNAL_MA:
                return new NumberLimit(4d, 20d, 1);
            case OUTPUT_MIN_SIGNAL_MV:
            case OUTPUT_MAX_SIGNAL_MV:
                return new NumberLimit(0d, 10000d, 0);
            // Output-scale temperature bounds come from the modelInfo argument.
            case OUTPUT_MIN_TEMP:
            case OUTPUT_MAX_TEMP:
                return new NumberLimit(modelInfo.minTemp, modelInfo.maxTemp, 1);
            // Alarm threshold bounds read csMicro's own model info rather than the modelInfo
            // argument.
            case ALARM_OUTPUT_THRESHOLD_PROCESS:
            case ALARM_OUTPUT_THRESHOLD_AVERAGE:
                return new NumberLimit(csMicro.getModelInfo().minTemp, csMicro.getModelInfo().maxTemp, 1);
            case ALARM_OUTPUT_THRESHOLD_HEAD:
                return new NumberLimit(csMicro.getModelInfo().minHeadTemp, csMicro.getModelInfo().maxHeadTemp, 1);
            case ALARM_OUTPUT_THRESHOLD_ELECTRONIC:
                // The electronics threshold has a fixed upper bound of 75.0; only its lower bound
                // comes from the model's minTemp.
                return new NumberLimit(csMicro.getModelInfo().minTemp, 75.0d, 1);
            case ALARM_OUTPUT_HYSTERESIS:
                return new NumberLimit(0d, 10d, 1);
            // Alarm signal ranges reach higher than the output-scale ones: 4 to 21 against 4 to 20
            // for mA, and 0 to 11000 against 0 to 10000 for mV.
            case ALARM_OUTPUT_MIN_SIGNAL_MA:
            case ALARM_OUTPUT_MAX_SIGNAL_MA:
                return new NumberLimit(4d, 21d, 1);
            case ALARM_OUTPUT_MIN_SIGNAL_MV:
            case ALARM_OUTPUT_MAX_SIGNAL_MV:
                return new NumberLimit(0d, 11000d, 0);
        }
        return null;
    }

    @Override
    public void selectMode(TreeLabelValueModel treeLabelValueModel, PyrometerConfigViewManager viewManager) {
        // Enum rows open a picker through viewManager, preselected with the row's value object.
        // The chosen value's code is written with setParameter, and viewManager.onModeSubmitted is
        // passed as that write's callback rather than run on selection.
        switch (treeLabelValueModel.getParamId()) {
            case OUTPUT_MODE:
                // The offered modes depend on csMicro.isMA(), which is passed to
                // OutputMode.values.
                viewManager.selectMode(treeLabelValueModel.getLabel(), OutputMode.values(csMicro.isMA()), (OutputMode) treeLabelValueModel.getObj(),
                        outputMode -> csMicro.setParameter(treeLabelValueModel.getParamId(), outputMode.getCode(), () -> viewManager.onModeSubmitted(outputMode, treeLabelValueModel)));
                break;
            case ALARM_OUTPUT_SOURCE:
                viewManager.selectMode(treeLabelValueModel.getLabel(), AlarmSource.values(), (AlarmSource) treeLabelValueModel.getObj(),
                        outputSource -> csMicro.setParameter(treeLabelValueModel.getParamId(), outputSource.getCode(), () -> viewManager.onModeSubmitted(outputSource, treeLabelValueModel)));
                break;
            case ALARM_OUTPUT_NORMALLY_CLOSED:
                // Both alarm flags share the single ALARM_OUTPUT_FLAGS parameter, so a change to
                // one must resend the other's current value. The flags are read here, before the
                // picker opens.
                AlarmFlags alarmFlags = csMicro.getOutput().alarm.flags;
                viewManager.selectMode(treeLabelValueModel.getLabel(), AlarmMode.Normally.values(), (AlarmMode.Normally) treeLabelValueModel.getObj(),
                        normally -> {
                            // Choosing CLOSED with difference mode on builds AlarmFlags(true,
                            // true); any other choice gives false as the first argument.
                            final AlarmFlags newAlarmFlags = new AlarmFlags(normally == AlarmMode.Normally.CLOSED, alarmFlags.isDifferenceMode());
                            csMicro.setParameter(ParamId.ALARM_OUTPUT_FLAGS, newAlarmFlags.toInt(), () -> viewManager.onModeSubmitted(normally, treeLabelValueModel));
                        });
                break;
            case ALARM_OUTPUT_DIFFERENCE_MODE:
                // Difference mode opens no picker. Each call flips the current flag, keeps the
                // normally-closed bit and writes the combined flags. The new boolean is then
                // stored as the row's value object in the write's callback.
                AlarmFlags alarmDifferenceModeFlags = csMicro.getOutput().alarm.flags;
                final AlarmFlags newAlarmDifferenceModeFlags = new AlarmFlags(alarmDifferenceModeFlags.isNormallyClosed(), !alarmDifferenceModeFlags.isDifferenceMode());
                csMicro.setParameter(ParamId.ALARM_OUTPUT_FLAGS, newAlarmDifferenceModeFlags.toInt(), () -> treeLabelValueModel.setObj(newAlarmDifferenceModeFlags.isDifferenceMode()));
                break;
            default:
                // Any other id, including OUTPUT_MODE's children, is left to the superclass.
                super.selectMode(treeLabelValueModel, viewManager);
                break;
        }
    }
}
