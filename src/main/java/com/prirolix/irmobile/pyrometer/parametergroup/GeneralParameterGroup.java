/*
 * Shows the pyrometer's emissivity and transmission as an editable section, each formatted to
 * three decimals, and gives both the same editing bounds. The rows are rebuilt from the
 * pyrometer's current getters on each createSectionModel call. Selection handling is passed
 * entirely to the base class.
 */
package com.prirolix.irmobile.pyrometer.parametergroup;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.Pyrometer;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionHeaderModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;
import com.prirolix.irmobile.pyrometer.util.NumberFormat;

import java.util.ArrayList;
import java.util.List;

public class GeneralParameterGroup extends ParameterGroup {

    private Pyrometer pyrometer;

    public GeneralParameterGroup(Pyrometer pyrometer) {
        groupId = ParameterGroupId.GENERAL;
        this.pyrometer = pyrometer;
    }

    @Override
    public SectionModel createSectionModel(FormatProvider provider) {
        // Each row pairs the three-decimal text with the raw double, boxed so it fits the row's
        // value slot.
        List<TreeLabelValueModel> cellModels = new ArrayList<>();
        cellModels.add(
            new TreeLabelValueModel(
                provider.getString(R.string.config_general_emissivity),
                provider.format(pyrometer.getEmissivity(), NumberFormat.THREE_DECIMALS),
                ParamId.EMISSIVITY,
                Double.valueOf(pyrometer.getEmissivity())));
        cellModels.add(
            new TreeLabelValueModel(
                provider.getString(R.string.config_general_transmission),
                provider.format(pyrometer.getTransmission(), NumberFormat.THREE_DECIMALS),
                ParamId.TRANSMISSION,
                Double.valueOf(pyrometer.getTransmission())));
        return new SectionModel(new SectionHeaderModel(groupId, provider.getString(R.string.config_general)), cellModels);
    }

    @Override
    public NumberLimit createNumberLimit(ParamId paramId, ModelInfo modelInfo) {
        // EMISSIVITY and TRANSMISSION share one limit, from 0.1 to 1.1 with 3 as the third
        // argument, which matches their three-decimal display. Any other id yields null, meaning
        // this group sets no limit for it.
        switch (paramId) {
            case EMISSIVITY:
            case TRANSMISSION:
                return new NumberLimit(0.1, 1.1, 3);
            default:
                return null;
        }
    }

    @Override
    public void selectMode(TreeLabelValueModel cellModel, PyrometerConfigViewManager viewManager) {
        // The switch has only a default branch, so every selection goes to the base method. That
        // method throws IllegalArgumentException with the param id's name.
        switch (cellModel.getParamId()) {
            default:
                super.selectMode(cellModel, viewManager);
        }
    }
}
