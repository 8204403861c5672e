/*
 * Ties the material table group to a CSmicro device under the MATERIAL_TABLE id; its section, cell
 * and limit hooks return null and selectMode does nothing.
 */
package com.prirolix.irmobile.pyrometer.parametergroup.csm;

import com.prirolix.irmobile.R;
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
 * The parameter group for the material table.
 *
 */
public class MaterialTableParameterGroup extends ParameterGroup {

    private CSmicro csMicro;

    public MaterialTableParameterGroup(CSmicro csMicro) {
        // groupId is inherited from ParameterGroup and set here to MATERIAL_TABLE.
        groupId = ParameterGroupId.MATERIAL_TABLE;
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

    /**
     * Builds a position-prefixed label: String.format puts the position into the localized
     * position template, then a space and the localized label are appended. For example, position
     * 2 gives the template filled with 2, followed by the label text.
     */
    private String getMaterialTableLabelWithPos(int position, int labelResId, FormatProvider format) {
        return String.format(format.getString(R.string.config_material_table_position), position) + " " + format.getString(labelResId);
    }
}
