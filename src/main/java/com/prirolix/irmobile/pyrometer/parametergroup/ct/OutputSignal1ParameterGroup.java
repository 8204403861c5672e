/*
 * Builds and edits the configuration section for the first output channel of a CTv1 device.
 * createSectionModel produces a header and one mode row, whose child rows depend on the selected
 * mode. Digital mode shows four children: source, signal, normally and threshold. Analog mode
 * shows six: source, signal and the four scale endpoints. The view asks buildCellModel for each
 * child row and createNumberLimit for numeric bounds, and calls selectMode when a choice row is
 * tapped. Every method reads current values from the shared ct object rather than caching them,
 * and picked choices go back through ct.setParameter, whose completion callback notifies the view.
 */
package com.prirolix.irmobile.pyrometer.parametergroup.ct;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.models.csm.OutputScale;
import com.prirolix.irmobile.pyrometer.models.ct.AlarmMode;
import com.prirolix.irmobile.pyrometer.models.ct.CTAlarm;
import com.prirolix.irmobile.pyrometer.models.ct.CTAlarmSource;
import com.prirolix.irmobile.pyrometer.models.ct.OutputSignal;
import com.prirolix.irmobile.pyrometer.parametergroup.ParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.CTv1;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionHeaderModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;

import java.util.Arrays;
import java.util.List;

public class OutputSignal1ParameterGroup extends ParameterGroup {

    /**
     * Device object passed in by the caller; output 1, the scale and the model info are all
     * fetched from it at call time.
     */
    private CTv1 ct;

    public OutputSignal1ParameterGroup(CTv1 ct) {
        // groupId is inherited and tags both the header and the scale refresh in selectMode, so it
        // must be set before either runs.
        groupId = ParameterGroupId.OUTPUTSIGNAL_1;
        this.ct = ct;
    }

    @Override
    public SectionModel createSectionModel(FormatProvider formatProvider) {
        // Read once here; the mode row carries the current mode both as display text and as the
        // raw enum, so the picker can preselect it.
        CTAlarm alarm1 = ct.getOutput1();

        // Whatever placeholder the localized template holds is filled with the channel number 1.
        String headerTitle = String.format(formatProvider.getString(R.string.config_output_channel), 1);
        SectionHeaderModel header = new SectionHeaderModel(groupId, headerTitle);
        // Each Children entry pairs a mode with the ParamIds listed under the mode row; the analog
        // list swaps normally and threshold for the four scale endpoints.
        TreeLabelValueModel mode = new TreeLabelValueModel(formatProvider.getString(R.string.config_mode),
                formatProvider.toText(alarm1.alarmMode.mode),
                ParamId.ALARM_OUTPUT_SIGNAL_1_MODE,
                alarm1.alarmMode.mode,
                new TreeLabelValueModel.Children[]{
                        new TreeLabelValueModel.Children(AlarmMode.Mode.DIGITAL, new ParamId[]{
                                ParamId.ALARM_OUTPUT_SIGNAL_1_SOURCE,
                                ParamId.ALARM_OUTPUT_SIGNAL_1_SIGNAL,
                                ParamId.ALARM_OUTPUT_SIGNAL_1_NORMALLY,
                                ParamId.OUTPUT_SIGNAL_1_THRESHOLD
                        }),
                        new TreeLabelValueModel.Children(AlarmMode.Mode.ANALOG, new ParamId[]{
                                ParamId.ALARM_OUTPUT_SIGNAL_1_SOURCE,
                                ParamId.ALARM_OUTPUT_SIGNAL_1_SIGNAL,
                                ParamId.SCALE_LOW_RANGE_TEMPERATURE,
                                ParamId.SCALE_LOW_RANGE_SIGNAL,
                                ParamId.SCALE_HIGH_RANGE_TEMPERATURE,
                                ParamId.SCALE_HIGH_RANGE_SIGNAL
                        })
                });

        return new SectionModel(header, mode);
    }

    @Override
    public TreeLabelValueModel buildCellModel(ParamId paramId, FormatProvider formatProvider) {
        // Both values are fetched up front, though each case uses only one of them: the alarm for
        // the channel rows, the scale for the endpoint rows.
        CTAlarm alarm1 = ct.getOutput1();
        OutputScale scale = ct.getScale();

        switch (paramId) {
            // The mode row is already built in createSectionModel, so this id falls through to the
            // superclass like any unknown id.
            case ALARM_OUTPUT_SIGNAL_1_MODE:
                break;
            case ALARM_OUTPUT_SIGNAL_1_SIGNAL:
                // Choice rows pass preformatted text plus the raw enum, which selectMode later
                // casts back from model.getObj().
                return new TreeLabelValueModel(
                        formatProvider.getString(R.string.config_output_channel_signal_mode),
                        formatProvider.toText(alarm1.alarmMode.outputSignal),
                        paramId,
                        alarm1.alarmMode.outputSignal);
            case ALARM_OUTPUT_SIGNAL_1_SOURCE:
                return new TreeLabelValueModel(
                        formatProvider.getString(R.string.config_alarm_source),
                        formatProvider.toText(alarm1.alarmMode.source),
                        paramId,
                        alarm1.alarmMode.source);
            case ALARM_OUTPUT_SIGNAL_1_NORMALLY:
                return new TreeLabelValueModel(
                        formatProvider.getString(R.string.config_alarm_normally),
                        formatProvider.toText(alarm1.alarmMode.normally),
                        paramId,
                        alarm1.alarmMode.normally);
            case OUTPUT_SIGNAL_1_THRESHOLD:
                // Numeric rows use the other constructor, passing the string resource id, the raw
                // number and the formatProvider instead of preformatted text.
                return new TreeLabelValueModel(R.string.config_threshold,
                        alarm1.threshold,
                        paramId,
                        formatProvider);
            // The four scale rows read from the device-wide OutputScale, not from the alarm, and
            // appear only under analog mode.
            case SCALE_LOW_RANGE_TEMPERATURE:
                return new TreeLabelValueModel(R.string.config_output_channel_low_range_temperature,
                        scale.minTemp,
                        paramId,
                        formatProvider);
            case SCALE_LOW_RANGE_SIGNAL:
                return new TreeLabelValueModel(R.string.config_output_channel_low_range_signal,
                        scale.minSignal,
                        paramId,
                        formatProvider);
            case SCALE_HIGH_RANGE_TEMPERATURE:
                return new TreeLabelValueModel(R.string.config_output_channel_high_range_temperature,
                        scale.maxTemp,
                        paramId,
                        formatProvider);
            case SCALE_HIGH_RANGE_SIGNAL:
                return new TreeLabelValueModel(R.string.config_output_channel_high_range_signal,
                        scale.maxSignal,
                        paramId,
                        formatProvider);
        }
        return super.buildCellModel(paramId, formatProvider);
    }

    @Override
    public NumberLimit createNumberLimit(ParamId paramId, ModelInfo modelInfo) {
        // alarm1 is needed only for the signal bounds below.
        CTAlarm alarm1 = ct.getOutput1();
        switch (paramId) {
            case OUTPUT_SIGNAL_1_THRESHOLD:
                // The threshold follows the model's temperature range, with step 1.
                return new NumberLimit(modelInfo.minTemp, modelInfo.maxTemp, 1);
            // Both scale temperatures take their range from ct.getModelInfo() with a step argument
            // of 1.
            case SCALE_LOW_RANGE_TEMPERATURE:
            case SCALE_HIGH_RANGE_TEMPERATURE:
                return new NumberLimit(ct.getModelInfo().minTemp,
                        ct.getModelInfo().maxTemp,
                        1);
            // Signal endpoints are bounded by the currently selected output signal's own minValue
            // and maxValue, so changing the signal type changes these limits; the third argument
            // is 3 here, against 1 for temperatures.
            case SCALE_LOW_RANGE_SIGNAL:
            case SCALE_HIGH_RANGE_SIGNAL:
                return new NumberLimit(alarm1.alarmMode.outputSignal.minValue,
                        alarm1.alarmMode.outputSignal.maxValue,
                        3);
        }
        // Ids without a numeric range get null.
        return null;
    }

    @Override
    public void selectMode(TreeLabelValueModel model, PyrometerConfigViewManager pyrometerConfigViewManager) {

        // final so the lambdas can capture it; its alarmMode is the base that each new AlarmMode
        // is built from, with only the picked field replaced.
        final CTAlarm alarm1 = ct.getOutput1();

        // In each case a picker opens with the allowed options and the current value. The picked
        // option is merged into a new AlarmMode and written with setParameter. onModeSubmitted
        // runs only from that write's completion callback.
        switch (model.getParamId()) {
            case ALARM_OUTPUT_SIGNAL_1_MODE:
                // A new mode changes which children the mode row shows; onModeSubmitted receives
                // both the option and the row model.
                pyrometerConfigViewManager.selectMode(model.getLabel(),
                        AlarmMode.Mode.values(),
                        (AlarmMode.Mode) model.getObj(),
                        ((option -> ct.setParameter(
                                model.getParamId(),
                                new AlarmMode(
                                        option,
                                        alarm1.alarmMode
                                ),
                                () -> pyrometerConfigViewManager.onModeSubmitted(option, model)))));
                break;
            // This case reads ct.getOutput1() when the option is picked, instead of the alarm1
            // captured when the row was tapped.
            case ALARM_OUTPUT_SIGNAL_1_NORMALLY:
                pyrometerConfigViewManager.selectMode(model.getLabel(),
                        AlarmMode.Normally.values(),
                        (AlarmMode.Normally) model.getObj(),
                        ((option -> ct.setParameter(
                                model.getParamId(),
                                new AlarmMode(
                                        option,
                                        ct.getOutput1().alarmMode
                                ),
                                () -> pyrometerConfigViewManager.onModeSubmitted(option, model)))));
                break;
            case ALARM_OUTPUT_SIGNAL_1_SOURCE:
                // Only process temperature is offered here, and AlarmMode receives its code rather
                // than the enum itself.
                pyrometerConfigViewManager.selectMode(model.getLabel(),
                        new CTAlarmSource[]{CTAlarmSource.PROCESS_TEMPERATURE},
                        (CTAlarmSource) model.getObj(),
                        ((option -> ct.setParameter(
                                model.getParamId(),
                                new AlarmMode(
                                        option.getCode(),
                                        alarm1.alarmMode
                                ),
                                () -> pyrometerConfigViewManager.onModeSubmitted(option, model)))));
                break;
            case ALARM_OUTPUT_SIGNAL_1_SIGNAL:
                pyrometerConfigViewManager.selectMode(model.getLabel(),
                        OutputSignal.values(),
                        (OutputSignal) model.getObj(),
                        ((option -> ct.setParameter(
                                model.getParamId(),
                                new AlarmMode(
                                        option,
                                        alarm1.alarmMode
                                ),
                                () -> {
                                    // The view is told about the new signal first; the scale
                                    // refresh follows inside the same callback.
                                    pyrometerConfigViewManager.onModeSubmitted(option, model);
                                    // In analog mode the scale depends on the signal, so re-read and refresh it
                                    if (alarm1.alarmMode.mode == AlarmMode.Mode.ANALOG) {
                                        List<ParamId> scaleParameterIds =
                                                Arrays.asList(
                                                        ParamId.SCALE_LOW_RANGE_SIGNAL,
                                                        ParamId.SCALE_LOW_RANGE_TEMPERATURE,
                                                        ParamId.SCALE_HIGH_RANGE_SIGNAL,
                                                        ParamId.SCALE_HIGH_RANGE_TEMPERATURE);
                                        // The callback calls ct.getScale() again, so it pushes
                                        // whatever the read stored rather than the scale seen
                                        // before the signal change.
                                        ct.readParameters(scaleParameterIds, () -> {
                                            OutputScale scale = ct.getScale();
                                            // Each endpoint is sent twice: as text via
                                            // String.valueOf for display and as the raw number for
                                            // later edits.
                                            pyrometerConfigViewManager.updateValue(groupId,
                                                    ParamId.SCALE_LOW_RANGE_SIGNAL,
                                                    String.valueOf(scale.minSignal),
                                                    scale.minSignal);
                                            pyrometerConfigViewManager.updateValue(groupId,
                                                    ParamId.SCALE_LOW_RANGE_TEMPERATURE,
                                                    String.valueOf(scale.minTemp),
                                                    scale.minTemp);
                                            pyrometerConfigViewManager.updateValue(groupId,
                                                    ParamId.SCALE_HIGH_RANGE_SIGNAL,
                                                    String.valueOf(scale.maxSignal),
                                                    scale.maxSignal);
                                            pyrometerConfigViewManager.updateValue(groupId,
                                                    ParamId.SCALE_HIGH_RANGE_TEMPERATURE,
                                                    String.valueOf(scale.maxTemp),
                                                    scale.maxTemp);
                                        });
                                    }
                                }))));
                break;
            // Any other id goes to the superclass picker.
            default:
                super.selectMode(model, pyrometerConfigViewManager);
                break;
        }
    }
}
