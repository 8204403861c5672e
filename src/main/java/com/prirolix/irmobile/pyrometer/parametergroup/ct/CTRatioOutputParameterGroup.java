/*
 * Builds the configuration section for one analog output of a ratio-type CT device and handles
 * edits to it. createSectionModel reads that output's source and scale from
 * ctRatio.getRatioOutputs() and turns them into five cells, each tagged with the ParamId for
 * output 0 or output 1. createNumberLimit gives the editing bounds for the numeric cells.
 * selectMode opens a picker for the source cell and writes the chosen code back through ctRatio.
 */
package com.prirolix.irmobile.pyrometer.parametergroup.ct;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.models.csm.OutputScale;
import com.prirolix.irmobile.pyrometer.models.ct.CTRatioOutput;
import com.prirolix.irmobile.pyrometer.models.enums.CTRatioOutputSource;
import com.prirolix.irmobile.pyrometer.parametergroup.ParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.CTratio;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionHeaderModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;

import java.util.ArrayList;
import java.util.List;

public class CTRatioOutputParameterGroup extends ParameterGroup {

    private final CTratio ctRatio;
    /**
     * Index into getRatioOutputs(). A value of 0 selects the OUTPUT_0 ids and group id, and any
     * other value selects the OUTPUT_1 ones, while the array itself is indexed by the raw value.
     */
    private final int outputNum;

    public CTRatioOutputParameterGroup(final CTratio ctRatio, final int outputNum) {
        this.ctRatio = ctRatio;
        this.outputNum = outputNum;
        this.groupId = outputNum == 0 ? ParameterGroupId.CT_V2_OUTPUT_0 : ParameterGroupId.CT_V2_OUTPUT_1;
    }

    @Override
    public SectionModel createSectionModel(final FormatProvider formatProvider) {

        final CTRatioOutput[] outputs = ctRatio.getRatioOutputs();

        // Each id is picked once here so the cells below are written the same way for both
        // outputs.
        final ParamId paramSource = outputNum == 0 ? ParamId.OUTPUT_0_SOURCE : ParamId.OUTPUT_1_SOURCE;
        final ParamId paramMinTemp = outputNum == 0 ? ParamId.OUTPUT_0_MIN_TEMP : ParamId.OUTPUT_1_MIN_TEMP;
        final ParamId paramMaxTemp = outputNum == 0 ? ParamId.OUTPUT_0_MAX_TEMP : ParamId.OUTPUT_1_MAX_TEMP;
        final ParamId paramMinSignalMA = outputNum == 0 ? ParamId.OUTPUT_0_MIN_SIGNAL_MA : ParamId.OUTPUT_1_MIN_SIGNAL_MA;
        final ParamId paramMaxSignalMA = outputNum == 0 ? ParamId.OUTPUT_0_MAX_SIGNAL_MA : ParamId.OUTPUT_1_MAX_SIGNAL_MA;

        final OutputScale scale = outputs[outputNum].scale;

        final List<TreeLabelValueModel> cellModels = new ArrayList<>();
        // The source cell keeps the raw enum as its object so selectMode can cast it back and
        // preselect it in the picker.
        cellModels.add(new TreeLabelValueModel(formatProvider.getString(R.string.config_source), formatProvider.toText(outputs[outputNum].source), paramSource, outputs[outputNum].source));
        cellModels.add(new TreeLabelValueModel(R.string.config_temp_min, scale.minTemp, paramMinTemp, formatProvider));
        cellModels.add(new TreeLabelValueModel(R.string.config_temp_max, scale.maxTemp, paramMaxTemp, formatProvider));
        cellModels.add(new TreeLabelValueModel(R.string.config_output_channel_low_range_signal, scale.minSignal, paramMinSignalMA, formatProvider));
        cellModels.add(new TreeLabelValueModel(R.string.config_output_channel_high_range_signal, scale.maxSignal, paramMaxSignalMA, formatProvider));

        return new SectionModel(
                new SectionHeaderModel(groupId, String.format(formatProvider.getString(R.string.config_output_channel), outputNum)), cellModels
        );
    }

    @Override
    public NumberLimit createNumberLimit(final ParamId paramId, final ModelInfo modelInfo) {
        switch (paramId) {
            case OUTPUT_0_MIN_TEMP:
            case OUTPUT_0_MAX_TEMP:
            case OUTPUT_1_MIN_TEMP:
            case OUTPUT_1_MAX_TEMP:
                // Both temperature ends take the connected model's range from modelInfo, and both
                // outputs' ids get the same limit.
                return new NumberLimit(modelInfo.minTemp, modelInfo.maxTemp, 1);
            case OUTPUT_0_MIN_SIGNAL_MA:
            case OUTPUT_0_MAX_SIGNAL_MA:
            case OUTPUT_1_MIN_SIGNAL_MA:
            case OUTPUT_1_MAX_SIGNAL_MA:
                // Signal ends in mA are bounded to 0–20 for both outputs. Any other id, such as
                // the source, gets null.
                return new NumberLimit(0.0, 20.0, 1);
            default:
                return null;
        }
    }

    @Override
    public void selectMode(final TreeLabelValueModel cellModel, final PyrometerConfigViewManager viewManager) {

        switch (cellModel.getParamId()) {
            case OUTPUT_0_SOURCE:
            case OUTPUT_1_SOURCE:
                // The picker lists every CTRatioOutputSource and preselects the cell's current
                // value. A choice is sent to the device as its code, and onModeSubmitted is only
                // passed as the completion callback of setParameter.
                viewManager.selectMode(cellModel.getLabel(), CTRatioOutputSource.values(), (CTRatioOutputSource)cellModel.getObj(),
                        source -> ctRatio.setParameter(cellModel.getParamId(), source.getCode(), () -> viewManager.onModeSubmitted(source, cellModel)));
                break;
            default:
                // Other ids fall back to the base group's handling.
                super.selectMode(cellModel, viewManager);
                break;
        }
    }
}
