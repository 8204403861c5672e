/*
 * Builds the same emissivity and transmission section as the general group, with the same
 * three-decimal formatting and header text, but tags its rows with EMISSIVITY_OLD and
 * TRANSMISSION_OLD. Because createNumberLimit keys on the ParamId, only these two old ids get
 * limits here. Selection is passed entirely to the base class.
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

public class OldGeneralParameterGroup extends ParameterGroup {

    private Pyrometer pyrometer;

    public OldGeneralParameterGroup(Pyrometer pyrometer) {
        // The group id is GENERAL, the same as in GeneralParameterGroup, so the two sections carry
        // one shared group id.
        groupId = ParameterGroupId.GENERAL;
        this.pyrometer = pyrometer;
    }

    @Override
    public SectionModel createSectionModel(FormatProvider provider) {
        List<TreeLabelValueModel> cellModels = new ArrayList<>();
        cellModels.add(
            new TreeLabelValueModel(
                provider.getString(R.string.config_general_emissivity),
                provider.format(pyrometer.getEmissivity(), NumberFormat.THREE_DECIMALS),
                ParamId.EMISSIVITY_OLD,
                Double.valueOf(pyrometer.getEmissivity())));
        cellModels.add(
            new TreeLabelValueModel(
                provider.getString(R.string.config_general_transmission),
                provider.format(pyrometer.getTransmission(), NumberFormat.THREE_DECIMALS),
                ParamId.TRANSMISSION_OLD,
                Double.valueOf(pyrometer.getTransmission())));
        return new SectionModel(new SectionHeaderModel(groupId, provider.getString(R.string.config_general)), cellModels);
    }

    @Override
    public NumberLimit createNumberLimit(ParamId paramId, ModelInfo modelInfo) {
        // Both old ids get bounds from 0.1 to 1.1 with third argument 3, the same as the general
        // group gives EMISSIVITY and TRANSMISSION. Every other id gets null, including the ids
        // without the old suffix.
        switch (paramId) {
            case EMISSIVITY_OLD:
            case TRANSMISSION_OLD:
                return new NumberLimit(0.1, 1.1, 3);
            default:
                return null;
        }
    }

    @Override
    public void selectMode(TreeLabelValueModel cellModel, PyrometerConfigViewManager viewManager) {
        // With only a default branch, every selection reaches the base method, which throws
        // IllegalArgumentException naming the id.
        switch (cellModel.getParamId()) {
            default:
                super.selectMode(cellModel, viewManager);
        }
    }
}
