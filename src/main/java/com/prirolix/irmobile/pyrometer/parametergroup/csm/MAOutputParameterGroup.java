/*
 * Presents the mA output settings of a CSmicro device as one mode row and lets the user change
 * that mode. createSectionModel reads the output mode and the output alarm source. It lists the
 * scaling rows for Normal mode or the alarm rows for Alarm mode. selectMode handles only the mode
 * row and defers everything else to ParameterGroup.
 */
package com.prirolix.irmobile.pyrometer.parametergroup.csm;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.enums.MAOutputMode;
import com.prirolix.irmobile.pyrometer.parametergroup.ParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.CSmicro;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionHeaderModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;

/**
 * The mA Output parameter group for the CSmicro pyrometer devices.
 * See com.prirolix.irmobile.pyrometer.type.CSmicro.
 *
 */
public class MAOutputParameterGroup extends ParameterGroup {

    private final CSmicro csMicro;

    public MAOutputParameterGroup(CSmicro csMicro) {
        groupId = ParameterGroupId.MA_OUTPUT;
        this.csMicro = csMicro;
    }

    @Override
    public SectionModel createSectionModel(FormatProvider format) {
        MAOutputMode maOutputMode = csMicro.getMaOutputMode();
        // PROCESS is the default threshold id; the switch replaces it for the average, head and
        // electronic sources, so only the current source's threshold is listed.
        ParamId thresholdParamId = ParamId.ALARM_OUTPUT_THRESHOLD_PROCESS;
        switch (csMicro.getOutput().alarm.source) {
            case AVERAGE_TEMP:
                thresholdParamId = ParamId.ALARM_OUTPUT_THRESHOLD_AVERAGE;
                break;
            case HEAD_TEMP:
                thresholdParamId = ParamId.ALARM_OUTPUT_THRESHOLD_HEAD;
                break;
            case ELECTRONIC_TEMP:
                thresholdParamId = ParamId.ALARM_OUTPUT_THRESHOLD_ELECTRONIC;
                break;
        }
        // Normal mode shows temperature and mA signal scaling; Alarm mode shows source, contact
        // type, threshold, difference mode, signal levels and hysteresis.
        return new SectionModel(new SectionHeaderModel(groupId, format.getString(R.string.config_ma_output)),
                new TreeLabelValueModel(format.getString(R.string.config_mode), format.toText(maOutputMode), ParamId.MA_OUTPUT_MODE, maOutputMode,
                        new TreeLabelValueModel.Children(MAOutputMode.Normal, ParamId.OUTPUT_MIN_TEMP, ParamId.OUTPUT_MAX_TEMP, ParamId.OUTPUT_MIN_SIGNAL_MA, ParamId.OUTPUT_MAX_SIGNAL_MA),
                        new TreeLabelValueModel.Children(MAOutputMode.Alarm, ParamId.ALARM_OUTPUT_SOURCE,
                                ParamId.ALARM_OUTPUT_NORMALLY_CLOSED, thresholdParamId, ParamId.ALARM_OUTPUT_DIFFERENCE_MODE, ParamId.ALARM_OUTPUT_MIN_SIGNAL_MA,
                                ParamId.ALARM_OUTPUT_MAX_SIGNAL_MA, ParamId.ALARM_OUTPUT_HYSTERESIS)));
    }

    @Override
    public void selectMode(TreeLabelValueModel treeLabelValue, final PyrometerConfigViewManager callback) {
        switch (treeLabelValue.getParamId()) {
            case MA_OUTPUT_MODE:
                // The picked mode's code is written under MA_OUTPUT_MODE, and the view manager
                // hears of it only in the write's completion runnable.
                callback.selectMode(treeLabelValue.getLabel(), MAOutputMode.values(), (MAOutputMode) treeLabelValue.getObj(), (mode) -> {
                    csMicro.setParameter(treeLabelValue.getParamId(), mode.getCode(), () -> callback.onModeSubmitted(mode, treeLabelValue));
                });
                break;
            default:
                // Other ids, such as the child rows, are handled by ParameterGroup's selectMode.
                super.selectMode(treeLabelValue, callback);
        }
    }
}
