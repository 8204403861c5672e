/*
 * Builds the configuration tree for one output of a CTv2 device and applies the user's edits back
 * to it. createSectionModel emits a single mode cell whose children list, per CTv2OutputMode, the
 * ParamIds shown under that mode. Analog modes expose scaling and fail-safe settings, and alarm
 * modes expose threshold and switching settings, each in a mA or mV variant. buildCellModel turns
 * any one of those ids into a cell from the output's values, createNumberLimit bounds the numeric
 * ones, and selectMode handles the enum and flag ones by writing to ct. Both builders reread
 * ct.getOutputs()[outputNum] on each call rather than caching it.
 */
package com.prirolix.irmobile.pyrometer.parametergroup.ct;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.models.ct.AlarmMode;
import com.prirolix.irmobile.pyrometer.models.ct.CTAlarmSource;
import com.prirolix.irmobile.pyrometer.models.ct.CTv2Output;
import com.prirolix.irmobile.pyrometer.models.enums.CTv2OutputMode;
import com.prirolix.irmobile.pyrometer.parametergroup.ParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.CTv2;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionHeaderModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;

import java.util.ArrayList;
import java.util.List;

public class CTv2OutputParameterGroup extends ParameterGroup {

    private final CTv2 ct;
    /**
     * Selects which output this group shows. A value of 0 maps to the OUTPUT_0 ids, and any other
     * value maps to the OUTPUT_1 ones, while getOutputs() is indexed by the raw value.
     */
    private final int outputNum;

    public CTv2OutputParameterGroup(final CTv2 ct, final int outputNum) {
        this.ct = ct;
        this.outputNum = outputNum;
        // groupId goes into the section header built below, and every outputNum other than 0
        // shares CT_V2_OUTPUT_1.
        this.groupId = outputNum == 0 ? ParameterGroupId.CT_V2_OUTPUT_0 : ParameterGroupId.CT_V2_OUTPUT_1;
    }

    @Override
    public SectionModel createSectionModel(final FormatProvider formatProvider) {

        // All ids are resolved up front for this output so the children tables below can be
        // written once for both outputs.
        final ParamId paramMode = outputNum == 0 ? ParamId.OUTPUT_0_MODE : ParamId.OUTPUT_1_MODE;
        final ParamId paramSource = outputNum == 0 ? ParamId.OUTPUT_0_SOURCE : ParamId.OUTPUT_1_SOURCE;
        final ParamId paramMinTemp = outputNum == 0 ? ParamId.OUTPUT_0_MIN_TEMP : ParamId.OUTPUT_1_MIN_TEMP;
        final ParamId paramMaxTemp = outputNum == 0 ? ParamId.OUTPUT_0_MAX_TEMP : ParamId.OUTPUT_1_MAX_TEMP;
        final ParamId paramMinSignalMA = outputNum == 0 ? ParamId.OUTPUT_0_MIN_SIGNAL_MA : ParamId.OUTPUT_1_MIN_SIGNAL_MA;
        final ParamId paramMaxSignalMA = outputNum == 0 ? ParamId.OUTPUT_0_MAX_SIGNAL_MA : ParamId.OUTPUT_1_MAX_SIGNAL_MA;
        final ParamId paramMinSignalMV = outputNum == 0 ? ParamId.OUTPUT_0_MIN_SIGNAL_MV : ParamId.OUTPUT_1_MIN_SIGNAL_MV;
        final ParamId paramMaxSignalMV = outputNum == 0 ? ParamId.OUTPUT_0_MAX_SIGNAL_MV : ParamId.OUTPUT_1_MAX_SIGNAL_MV;
        final ParamId paramMinFailSafeTemp = outputNum == 0 ? ParamId.OUTPUT_0_MIN_FAILSAFE_TEMP : ParamId.OUTPUT_1_MIN_FAILSAFE_TEMP;
        final ParamId paramMaxFailSafeTemp = outputNum == 0 ? ParamId.OUTPUT_0_MAX_FAILSAFE_TEMP : ParamId.OUTPUT_1_MAX_FAILSAFE_TEMP;
        final ParamId paramMinFailSafeMA = outputNum == 0 ? ParamId.OUTPUT_0_MIN_FAILSAFE_MA : ParamId.OUTPUT_1_MIN_FAILSAFE_MA;
        final ParamId paramMaxFailSafeMA = outputNum == 0 ? ParamId.OUTPUT_0_MAX_FAILSAFE_MA : ParamId.OUTPUT_1_MAX_FAILSAFE_MA;
        final ParamId paramMinFailSafeMV = outputNum == 0 ? ParamId.OUTPUT_0_MIN_FAILSAFE_MV : ParamId.OUTPUT_1_MIN_FAILSAFE_MV;
        final ParamId paramMaxFailSafeMV = outputNum == 0 ? ParamId.OUTPUT_0_MAX_FAILSAFE_MV : ParamId.OUTPUT_1_MAX_FAILSAFE_MV;
        final ParamId paramMinFailSafeActive = outputNum == 0 ? ParamId.OUTPUT_0_MIN_FAILSAFE_ACTIVE : ParamId.OUTPUT_1_MIN_FAILSAFE_ACTIVE;
        final ParamId paramMaxFailSafeActive = outputNum == 0 ? ParamId.OUTPUT_0_MAX_FAILSAFE_ACTIVE : ParamId.OUTPUT_1_MAX_FAILSAFE_ACTIVE;
        final ParamId paramAlarmSource = outputNum == 0 ? ParamId.OUTPUT_0_ALARM_SOURCE : ParamId.OUTPUT_1_ALARM_SOURCE;
        final ParamId paramAlarmThreshold = outputNum == 0 ? ParamId.OUTPUT_0_ALARM_THRESHOLD : ParamId.OUTPUT_1_ALARM_THRESHOLD;
        final ParamId paramAlarmhysteresis = outputNum == 0 ? ParamId.OUTPUT_0_ALARM_HYSTERESIS : ParamId.OUTPUT_1_ALARM_HYSTERESIS;
        final ParamId paramAlarmOffMA = outputNum == 0 ? ParamId.OUTPUT_0_ALARM_OFF_MA : ParamId.OUTPUT_1_ALARM_OFF_MA;
        final ParamId paramAlarmOnMA = outputNum == 0 ? ParamId.OUTPUT_0_ALARM_ON_MA : ParamId.OUTPUT_1_ALARM_ON_MA;
        final ParamId paramAlarmOffMV = outputNum == 0 ? ParamId.OUTPUT_0_ALARM_OFF_MV : ParamId.OUTPUT_1_ALARM_OFF_MV;
        final ParamId paramAlarmOnMV = outputNum == 0 ? ParamId.OUTPUT_0_ALARM_ON_MV : ParamId.OUTPUT_1_ALARM_ON_MV;
        final ParamId paramAlarmNormally = outputNum == 0 ? ParamId.OUTPUT_0_ALARM_NORMALLY : ParamId.OUTPUT_1_ALARM_NORMALLY;
        final ParamId paramDiffMode = outputNum == 0 ? ParamId.OUTPUT_0_ALARM_DIFF_MODE : ParamId.OUTPUT_1_ALARM_DIFF_MODE;

        // Only the mode value is read from output here. The child values are read in
        // buildCellModel.
        final CTv2Output output = ct.getOutputs()[outputNum];

        final List<TreeLabelValueModel> cellModels = new ArrayList<>();
        // The mode cell's text and object both come from output.mode, and its children table maps
        // each mode to the ids listed under it. Example: with ALARM_MV the ids are alarm source,
        // threshold, hysteresis, off/on in mV, normally and difference mode, with none of the
        // scaling ids. The two analog entries differ only in their mA versus mV signal and
        // fail-safe ids.
        cellModels.add(new TreeLabelValueModel(formatProvider.getString(R.string.config_mode), formatProvider.toText(output.mode), paramMode, output.mode,
                new TreeLabelValueModel.Children[] {
                new TreeLabelValueModel.Children(CTv2OutputMode.ANALOG_MA, new ParamId[] {paramSource, paramMinTemp, paramMaxTemp, paramMinSignalMA, paramMaxSignalMA, paramMinFailSafeTemp, paramMaxFailSafeTemp, paramMinFailSafeMA, paramMaxFailSafeMA, paramMinFailSafeActive, paramMaxFailSafeActive}),
                new TreeLabelValueModel.Children(CTv2OutputMode.ANALOG_MV, new ParamId[] {paramSource, paramMinTemp, paramMaxTemp, paramMinSignalMV, paramMaxSignalMV, paramMinFailSafeTemp, paramMaxFailSafeTemp, paramMinFailSafeMV, paramMaxFailSafeMV, paramMinFailSafeActive, paramMaxFailSafeActive}),
                new TreeLabelValueModel.Children(CTv2OutputMode.ALARM_MA, new ParamId[] {paramAlarmSource, paramAlarmThreshold, paramAlarmhysteresis, paramAlarmOffMA, paramAlarmOnMA, paramAlarmNormally, paramDiffMode}),
                new TreeLabelValueModel.Children(CTv2OutputMode.ALARM_MV, new ParamId[] {paramAlarmSource, paramAlarmThreshold, paramAlarmhysteresis, paramAlarmOffMV, paramAlarmOnMV, paramAlarmNormally, paramDiffMode})}
        ));

        // The header passes outputNum + 1 to the format string, so output 0 is formatted with 1
        // and output 1 with 2.
        return new SectionModel(
                new SectionHeaderModel(groupId, String.format(formatProvider.getString(R.string.config_output_channel), outputNum + 1)), cellModels
        );
    }

    /**
     * Builds a single cell for one child id of the mode cell. The label, value text and value
     * object depend on whether the id is an enum, a number or a flag.
     */
    @Override
    public TreeLabelValueModel buildCellModel(final ParamId paramId, final FormatProvider formatProvider) {

        // The OUTPUT_0 and OUTPUT_1 cases share one branch each, so the value comes from this
        // group's own output and not from the digit in the id.
        final CTv2Output output = ct.getOutputs()[outputNum];

        switch (paramId) {
            case OUTPUT_0_SOURCE:
            case OUTPUT_1_SOURCE:
                // Enum-valued cells keep the enum as their object so selectMode can cast it back
                // and preselect it in the picker.
                return new TreeLabelValueModel(formatProvider.getString(R.string.config_source), formatProvider.toText(output.source), paramId, output.source);
            case OUTPUT_0_MIN_TEMP:
            case OUTPUT_1_MIN_TEMP:
                // Numeric cells pass the resource id, the raw value and formatProvider, and their
                // bounds come from createNumberLimit. scale holds the normal range, and
                // failSafeScale holds the fail-safe one.
                return new TreeLabelValueModel(R.string.config_temp_min, output.scale.minTemp, paramId, formatProvider);
            case OUTPUT_0_MAX_TEMP:
            case OUTPUT_1_MAX_TEMP:
                return new TreeLabelValueModel(R.string.config_temp_max, output.scale.maxTemp, paramId, formatProvider);
            case OUTPUT_0_MIN_SIGNAL_MA:
            case OUTPUT_1_MIN_SIGNAL_MA:
                return new TreeLabelValueModel(R.string.config_output_ma_min, output.scale.minSignalMA, paramId, formatProvider);
            case OUTPUT_0_MAX_SIGNAL_MA:
            case OUTPUT_1_MAX_SIGNAL_MA:
                return new TreeLabelValueModel(R.string.config_output_ma_max, output.scale.maxSignalMA, paramId, formatProvider);
            case OUTPUT_0_MIN_SIGNAL_MV:
            case OUTPUT_1_MIN_SIGNAL_MV:
                return new TreeLabelValueModel(R.string.config_output_mv_min, output.scale.minSignalMV, paramId, formatProvider);
            case OUTPUT_0_MAX_SIGNAL_MV:
            case OUTPUT_1_MAX_SIGNAL_MV:
                return new TreeLabelValueModel(R.string.config_output_mv_max, output.scale.maxSignalMV, paramId, formatProvider);
            case OUTPUT_0_MIN_FAILSAFE_TEMP:
            case OUTPUT_1_MIN_FAILSAFE_TEMP:
                return new TreeLabelValueModel(R.string.config_output_fail_safe_temp_min, output.failSafeScale.minTemp, paramId, formatProvider);
            case OUTPUT_0_MAX_FAILSAFE_TEMP:
            case OUTPUT_1_MAX_FAILSAFE_TEMP:
                return new TreeLabelValueModel(R.string.config_output_fail_safe_temp_max, output.failSafeScale.maxTemp, paramId, formatProvider);
            case OUTPUT_0_MIN_FAILSAFE_MA:
            case OUTPUT_1_MIN_FAILSAFE_MA:
                return new TreeLabelValueModel(R.string.config_output_fail_safe_ma_min, output.failSafeScale.minSignalMA, paramId, formatProvider);
            case OUTPUT_0_MAX_FAILSAFE_MA:
            case OUTPUT_1_MAX_FAILSAFE_MA:
                return new TreeLabelValueModel(R.string.config_output_fail_safe_ma_max, output.failSafeScale.maxSignalMA, paramId, formatProvider);
            case OUTPUT_0_MIN_FAILSAFE_MV:
            case OUTPUT_1_MIN_FAILSAFE_MV:
                return new TreeLabelValueModel(R.string.config_output_fail_safe_mv_min, output.failSafeScale.minSignalMV, paramId, formatProvider);
            case OUTPUT_0_MAX_FAILSAFE_MV:
            case OUTPUT_1_MAX_FAILSAFE_MV:
                return new TreeLabelValueModel(R.string.config_output_fail_safe_mv_max, output.failSafeScale.maxSignalMV, paramId, formatProvider);
            case OUTPUT_0_MIN_FAILSAFE_ACTIVE:
            case OUTPUT_1_MIN_FAILSAFE_ACTIVE:
                // Fail-safe active cells show empty value text and carry the raw value as their
                // object. selectMode toggles them through changeFlag rather than a picker.
                return new TreeLabelValueModel(formatProvider.getString(R.string.config_output_fail_safe_active_min), "", paramId, output.minFailSafeActive);
            case OUTPUT_0_MAX_FAILSAFE_ACTIVE:
            case OUTPUT_1_MAX_FAILSAFE_ACTIVE:
                return new TreeLabelValueModel(formatProvider.getString(R.string.config_output_fail_safe_active_max), "", paramId, output.maxFailSafeActive);
            case OUTPUT_0_ALARM_SOURCE:
            case OUTPUT_1_ALARM_SOURCE:
                return new TreeLabelValueModel(formatProvider.getString(R.string.config_alarm_source), formatProvider.toText(output.alarm.source), paramId, output.alarm.source);
            case OUTPUT_0_ALARM_THRESHOLD:
            case OUTPUT_1_ALARM_THRESHOLD:
                return new TreeLabelValueModel(R.string.config_threshold, output.alarm.threshold, paramId, formatProvider);
            case OUTPUT_0_ALARM_HYSTERESIS:
            case OUTPUT_1_ALARM_HYSTERESIS:
                return new TreeLabelValueModel(R.string.config_hysteresis, output.alarm.hysteresis, paramId, formatProvider);
            case OUTPUT_0_ALARM_OFF_MA:
            case OUTPUT_1_ALARM_OFF_MA:
                // The shared alarm off/on strings take the unit as a format argument, so one
                // string serves both the mA and the mV cells.
                return new TreeLabelValueModel(String.format(formatProvider.getString(R.string.config_output_alarm_off), "mA"), output.alarm.offMA, paramId, formatProvider);
            case OUTPUT_0_ALARM_ON_MA:
            case OUTPUT_1_ALARM_ON_MA:
                return new TreeLabelValueModel(String.format(formatProvider.getString(R.string.config_output_alarm_on), "mA"), output.alarm.onMA, paramId, formatProvider);
            case OUTPUT_0_ALARM_OFF_MV:
            case OUTPUT_1_ALARM_OFF_MV:
                return new TreeLabelValueModel(String.format(formatProvider.getString(R.string.config_output_alarm_off), "mV"), output.alarm.offMV, paramId, formatProvider);
            case OUTPUT_0_ALARM_ON_MV:
            case OUTPUT_1_ALARM_ON_MV:
                return new TreeLabelValueModel(String.format(formatProvider.getString(R.string.config_output_alarm_on), "mV"), output.alarm.onMV, paramId, formatProvider);
            case OUTPUT_0_ALARM_NORMALLY:
            case OUTPUT_1_ALARM_NORMALLY:
                return new TreeLabelValueModel(formatProvider.getString(R.string.config_alarm_normally), formatProvider.toText(output.alarm.normally), paramId, output.alarm.normally);
            case OUTPUT_0_ALARM_DIFF_MODE:
            case OUTPUT_1_ALARM_DIFF_MODE:
                // Difference mode is a flag cell like the fail-safe active ones, with empty value
                // text.
                return new TreeLabelValueModel(formatProvider.getString(R.string.config_difference_mode), "", paramId, output.alarm.diffMode);
            default:
                // Ids not listed here, including the mode id, go to the base class.
                return super.buildCellModel(paramId, formatProvider);
        }
    }

    @Override
    public NumberLimit createNumberLimit(final ParamId paramId, final ModelInfo modelInfo) {
        // Bounds depend on the unit. Current and voltage ranges are fixed, while temperature-like
        // values follow the model, and the third argument is 1 for every id.
        switch (paramId) {
            case OUTPUT_0_MIN_SIGNAL_MA:
            case OUTPUT_0_MAX_SIGNAL_MA:
            case OUTPUT_1_MIN_SIGNAL_MA:
            case OUTPUT_1_MAX_SIGNAL_MA:
            case OUTPUT_0_ALARM_OFF_MA:
            case OUTPUT_0_ALARM_ON_MA:
            case OUTPUT_1_ALARM_OFF_MA:
            case OUTPUT_1_ALARM_ON_MA:
                // mA signal ends and alarm off/on currents are bounded to 0–20.
                return new NumberLimit(0.0, 20.0, 1);
            case OUTPUT_0_MIN_SIGNAL_MV:
            case OUTPUT_0_MAX_SIGNAL_MV:
            case OUTPUT_1_MIN_SIGNAL_MV:
            case OUTPUT_1_MAX_SIGNAL_MV:
            case OUTPUT_0_ALARM_OFF_MV:
            case OUTPUT_0_ALARM_ON_MV:
            case OUTPUT_1_ALARM_OFF_MV:
            case OUTPUT_1_ALARM_ON_MV:
                // mV signal ends and alarm off/on voltages are bounded to 0–10.
                return new NumberLimit(0.0, 10.0, 1);
            case OUTPUT_0_MIN_FAILSAFE_MA:
            case OUTPUT_0_MAX_FAILSAFE_MA:
            case OUTPUT_1_MIN_FAILSAFE_MA:
            case OUTPUT_1_MAX_FAILSAFE_MA:
                // Fail-safe currents may reach 20.5, which is 0.5 above the 20 limit of the normal
                // signals.
                return new NumberLimit(0.0, 20.5, 1);
            case OUTPUT_0_MIN_FAILSAFE_MV:
            case OUTPUT_0_MAX_FAILSAFE_MV:
            case OUTPUT_1_MIN_FAILSAFE_MV:
            case OUTPUT_1_MAX_FAILSAFE_MV:
                // Fail-safe voltages likewise reach 10.5, which is 0.5 above the normal 10.
                return new NumberLimit(0.0, 10.5, 1);
            case OUTPUT_0_MIN_TEMP:
            case OUTPUT_0_MAX_TEMP:
            case OUTPUT_1_MIN_TEMP:
            case OUTPUT_1_MAX_TEMP:
            case OUTPUT_0_MIN_FAILSAFE_TEMP:
            case OUTPUT_0_MAX_FAILSAFE_TEMP:
            case OUTPUT_1_MIN_FAILSAFE_TEMP:
            case OUTPUT_1_MAX_FAILSAFE_TEMP:
            case OUTPUT_0_ALARM_THRESHOLD:
            case OUTPUT_0_ALARM_HYSTERESIS:
            case OUTPUT_1_ALARM_THRESHOLD:
            case OUTPUT_1_ALARM_HYSTERESIS:
                // Temperatures, fail-safe temperatures, the alarm threshold and the hysteresis all
                // use the range modelInfo gives for the connected model.
                return new NumberLimit(modelInfo.minTemp, modelInfo.maxTemp, 1);
            default:
                // Mode, source, normally and flag ids get null because they are not edited as
                // numbers here.
                return null;
        }
    }

    @Override
    public void selectMode(final TreeLabelValueModel cellModel, final PyrometerConfigViewManager viewManager) {

        switch (cellModel.getParamId()) {
            case OUTPUT_0_MODE:
            case OUTPUT_1_MODE:
                // A picked mode is written to the device as its code. onModeSubmitted is only
                // passed as the completion callback of setParameter.
                viewManager.selectMode(cellModel.getLabel(), CTv2OutputMode.values(), (CTv2OutputMode)cellModel.getObj(),
                        mode -> ct.setParameter(cellModel.getParamId(), mode.getCode(), () -> viewManager.onModeSubmitted(mode, cellModel)));
                break;
            case OUTPUT_0_SOURCE:
            case OUTPUT_1_SOURCE:
            case OUTPUT_0_ALARM_SOURCE:
            case OUTPUT_1_ALARM_SOURCE:
                // Both the analog source and the alarm source are picked from CTAlarmSource, so
                // the two cells offer the same choices. The cast throws if the cell's object is
                // not a CTAlarmSource.
                viewManager.selectMode(cellModel.getLabel(), CTAlarmSource.values(), (CTAlarmSource)cellModel.getObj(),
                        source -> ct.setParameter(cellModel.getParamId(), source.getCode(), () -> viewManager.onModeSubmitted(source, cellModel)));
                break;
            case OUTPUT_0_ALARM_NORMALLY:
            case OUTPUT_1_ALARM_NORMALLY:
                // Normally values expose their code as a field rather than through getCode(), but
                // they are written the same way.
                viewManager.selectMode(cellModel.getLabel(), AlarmMode.Normally.values(), (AlarmMode.Normally)cellModel.getObj(),
                        normally -> ct.setParameter(cellModel.getParamId(), normally.code, () -> viewManager.onModeSubmitted(normally, cellModel)));
                break;
            case OUTPUT_0_MIN_FAILSAFE_ACTIVE:
            case OUTPUT_0_MAX_FAILSAFE_ACTIVE:
            case OUTPUT_1_MIN_FAILSAFE_ACTIVE:
            case OUTPUT_1_MAX_FAILSAFE_ACTIVE:
            case OUTPUT_0_ALARM_DIFF_MODE:
            case OUTPUT_1_ALARM_DIFF_MODE:
                // These six ids are the empty-text flag cells from buildCellModel. They skip the
                // picker, and changeFlag gets the id, the cell and true.
                viewManager.changeFlag(cellModel.getParamId(), cellModel, true);
                break;
            default:
                // Any other id, including the numeric ones, is handled by the base group.
                super.selectMode(cellModel, viewManager);
                break;
        }
    }
}
