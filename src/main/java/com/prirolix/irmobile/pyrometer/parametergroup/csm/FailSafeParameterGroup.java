/*
 * Ties the fail-safe configuration group to a CSmicro device. The constructor sets the inherited
 * groupId to FAIL_SAFE and keeps the device reference. createSectionModel, buildCellModel and
 * createNumberLimit each return null, and selectMode takes no action, so the group adds no
 * section, cells, limits or mode dialogs.
 */
package com.prirolix.irmobile.pyrometer.parametergroup.csm;

import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.parametergroup.ParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.CSmicro;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;

/**
 * The fail safe parameter group.
 *
 */
public class FailSafeParameterGroup extends ParameterGroup {

    /**
     * Device reference held for the life of the group; it is final, so it cannot be swapped after
     * construction.
     */
    private final CSmicro csMicro;

    /**
     * @param csMicro the pyrometer object
     */
    public FailSafeParameterGroup(CSmicro csMicro) {
        // groupId is a field inherited from ParameterGroup, assigned here rather than passed to a
        // super constructor.
        groupId = ParameterGroupId.FAIL_SAFE;
        this.csMicro = csMicro;
    }


    @Override
    public SectionModel createSectionModel(FormatProvider formatProvider) {
        return null;
    }

    @Override
    public TreeLabelValueModel buildCellModel(ParamId paramId, FormatProvider formatProvider) {
        return null;
    }

    @Override
    public NumberLimit createNumberLimit(ParamId paramId, ModelInfo modelInfo) {
        return null;
    }

    @Override
    public void selectMode(TreeLabelValueModel treeLabelValue, PyrometerConfigViewManager callback) {

    }
}
