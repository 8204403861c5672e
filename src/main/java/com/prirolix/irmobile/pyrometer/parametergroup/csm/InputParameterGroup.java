/*
 * Ties the input configuration group to a CSmicro device. The constructor sets the inherited
 * groupId to INPUT and stores the device. Every hook returns null, and selectMode does nothing, so
 * no section, cell, limit or dialog is produced for this group.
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
 * The input parameter group.
 *
 */
public class InputParameterGroup extends ParameterGroup {

    private CSmicro csMicro;

    /**
     * @param csMicro the pyrometer object
     */
    public InputParameterGroup(CSmicro csMicro) {
        // groupId comes from ParameterGroup and must be set here for the group to identify itself
        // as INPUT.
        groupId = ParameterGroupId.INPUT;
        this.csMicro = csMicro;
    }

    @Override
    public SectionModel createSectionModel(FormatProvider format) {
        return null;
    }

    @Override
    public TreeLabelValueModel buildCellModel(ParamId paramId, FormatProvider format) {
        return null;
    }


    @Override
    public NumberLimit createNumberLimit(ParamId paramId, ModelInfo modelInfo) {
        return null;
    }

    @Override
    public void selectMode(TreeLabelValueModel treeLabelValue, final PyrometerConfigViewManager callback) {

    }
}
