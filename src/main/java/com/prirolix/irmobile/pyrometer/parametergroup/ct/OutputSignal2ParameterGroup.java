/*
 * Builds and edits the configuration section for the second output channel of a CTv1 device, with
 * the same flow as the channel 1 group but reading ct.getOutput2(). Its mode row lists source,
 * signal, normally and threshold under digital mode, and only source and signal under analog mode,
 * with no scale rows. buildCellModel supplies those child rows and createNumberLimit bounds the
 * threshold. selectMode writes each picked option back through ct.setParameter and notifies the
 * view only once that write completes.
 */
package com.prirolix.irmobile.pyrometer.parametergroup.ct;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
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

public class OutputSignal2ParameterGroup extends ParameterGroup {

    /**
     * Device object shared with the caller; output 2 is fetched from it at the start of each
     * method, never cached.
     */
    private CTv1 ct;

    public OutputSignal2ParameterGroup(CTv1 ct) {
        // groupId is the inherited field that labels this section's header.
        groupId = ParameterGroupId.OUTPUTSIGNAL_2;
        this.ct = ct;
    }

    @Override
    public SectionModel createSectionModel(FormatProvider formatProvider) {
        CTAlarm alarm2 = ct.getOutput2();
        // The header template gets channel number 2, and the single mode row carries the current
        // mode as text and raw enum so the picker can preselect it.
        return new SectionModel(
                new SectionHeaderModel(groupId, String.format(formatProvider.getString(R.string.config_output_channel), 2)),
                new TreeLabelValueModel(formatProvider.getString(R.string.config_mode),
                        formatProvider.toText(alarm2.alarmMode.mode),
                        ParamId.ALARM_OUTPUT_SIGNAL_2_MODE,
                        alarm2.alarmMode.mode,
                        new TreeLabelValueModel.Children[]{
                                new TreeLabelValueModel.Children(AlarmMode.Mode.DIGITAL, new ParamId[]{
                                        ParamId.ALARM_OUTPUT_SIGNAL_2_SOURCE,
                                        ParamId.ALARM_OUTPUT_SIGNAL_2_SIGNAL,
                                        ParamId.ALARM_OUTPUT_SIGNAL_2_NORMALLY,
                                        ParamId.OUTPUT_SIGNAL_2_THRESHOLD
                                }),
                                new TreeLabelValueModel.Children(AlarmMode.Mode.ANALOG, new ParamId[]{
                                        ParamId.ALARM_OUTPUT_SIGNAL_2_SOURCE,
                                        ParamId.ALARM_OUTPUT_SIGNAL_2_SIGNAL
                                })
                        }));
    }

    @Override
    public TreeLabelValueModel buildCellModel(ParamId paramId, FormatProvider formatProvider) {
        CTAlarm alarm2 = ct.getOutput2();
        switch (paramId) {
            // The mode row comes from createSectionModel, so its id falls through to the
            // superclass.
            case ALARM_OUTPUT_SIGNAL_2_MODE:
                break;
            case ALARM_OUTPUT_SIGNAL_2_SIGNAL:
                // Choice rows pass preformatted text plus the raw enum, which selectMode casts
                // back from model.getObj().
                return new TreeLabelValueModel(
                        formatProvider.getString(R.string.config_output_channel_signal_mode),
                        formatProvider.toText(alarm2.alarmMode.outputSignal),
                        paramId,
                        alarm2.alarmMode.outputSignal);
            case ALARM_OUTPUT_SIGNAL_2_SOURCE:
                return new TreeLabelValueModel(
                        formatProvider.getString(R.string.config_alarm_source),
                        formatProvider.toText(alarm2.alarmMode.source),
                        paramId,
                        alarm2.alarmMode.source);
            case ALARM_OUTPUT_SIGNAL_2_NORMALLY:
                return new TreeLabelValueModel(
                        formatProvider.getString(R.string.config_alarm_normally),
                        formatProvider.toText(alarm2.alarmMode.normally),
                        paramId,
                        alarm2.alarmMode.normally);
            case OUTPUT_SIGNAL_2_THRESHOLD:
                // The threshold uses the resource-id constructor with the raw number and the
                // formatProvider.
                return new TreeLabelValueModel(R.string.config_threshold,
                        alarm2.threshold,
                        paramId,
                        formatProvider);
        }

        // Any id not matched above, including the mode row, is built by the superclass.
        return super.buildCellModel(paramId, formatProvider);
    }

    @Override
    public NumberLimit createNumberLimit(ParamId paramId, ModelInfo modelInfo) {
        // Only the threshold has a numeric range here, the model's temperature range with step 1.
        switch (paramId) {
            case OUTPUT_SIGNAL_2_THRESHOLD:
                return new NumberLimit(modelInfo.minTemp, modelInfo.maxTemp, 1);
        }

        // Every other id, including the choice rows, gets null.
        return null;
    }

    @Override
    public void selectMode(TreeLabelValueModel model, PyrometerConfigViewManager pyrometerConfigViewManager) {
        // final so the lambdas can capture it; each new AlarmMode is derived from its alarmMode,
        // with only the picked field replaced.
        final CTAlarm alarm2 = ct.getOutput2();
        switch (model.getParamId()) {
            // Changing the mode changes which children the row shows; onModeSubmitted gets the
            // option and the row model once the write completes.
            case ALARM_OUTPUT_SIGNAL_2_MODE:
                pyrometerConfigViewManager.selectMode(model.getLabel(),
                        AlarmMode.Mode.values(),
                        (AlarmMode.Mode) model.getObj(),
                        ((option -> ct.setParameter(
                                model.getParamId(),
                                new AlarmMode(
                                        option,
                                        alarm2.alarmMode
                                ),
                                () -> pyrometerConfigViewManager.onModeSubmitted(option, model)))));
                break;
            case ALARM_OUTPUT_SIGNAL_2_SIGNAL:
                // The picker offers OutputSignal.getSignal2Values() rather than every
                // OutputSignal. Unlike channel 1, no scale refresh follows, since this channel has
                // no scale rows.
                pyrometerConfigViewManager.selectMode(model.getLabel(),
                        OutputSignal.getSignal2Values(),
                        (OutputSignal) model.getObj(),
                        ((option -> ct.setParameter(
                                model.getParamId(),
                                new AlarmMode(
                                        option,
                                        alarm2.alarmMode
                                ),
                                () -> pyrometerConfigViewManager.onModeSubmitted(option, model)))));
                break;
            case ALARM_OUTPUT_SIGNAL_2_NORMALLY:
                // Same write-then-notify pattern as the other cases; the picked Normally value
                // replaces only that field of the current AlarmMode.
                pyrometerConfigViewManager.selectMode(model.getLabel(),
                        AlarmMode.Normally.values(),
                        (AlarmMode.Normally) model.getObj(),
                        ((option -> ct.setParameter(
                                model.getParamId(),
                                new AlarmMode(
                                        option,
                                        alarm2.alarmMode
                                ),
                                () -> pyrometerConfigViewManager.onModeSubmitted(option, model)))));
                break;
            case ALARM_OUTPUT_SIGNAL_2_SOURCE:
                // All CTAlarmSource values are offered here, unlike channel 1, and AlarmMode
                // receives the option's code rather than the enum.
                pyrometerConfigViewManager.selectMode(model.getLabel(),
                        CTAlarmSource.values(),
                        (CTAlarmSource) model.getObj(),
                        ((option -> ct.setParameter(
                                model.getParamId(),
                                new AlarmMode(
                                        option.getCode(),
                                        alarm2.alarmMode
                                ),
                                () -> pyrometerConfigViewManager.onModeSubmitted(option, model)))));
                break;
            default:
                // Any other id goes to the superclass picker.
                super.selectMode(model, pyrometerConfigViewManager);
                break;
        }
    }
}
