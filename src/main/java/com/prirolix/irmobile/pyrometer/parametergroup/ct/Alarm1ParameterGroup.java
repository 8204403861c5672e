/*
 * Parameter group registered under the ALARM_1 id for a CTv1 device. The constructor tags the
 * group id and keeps the device reference. createSectionModel and createNumberLimit both return
 * null, and selectMode takes no action, so a caller gets no section rows, no input limits and no
 * selection handling from this group.
 */
package com.prirolix.irmobile.pyrometer.parametergroup.ct;

import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.parametergroup.ParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.CTv1;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;

public class Alarm1ParameterGroup extends ParameterGroup {
    private CTv1 ct;

    public Alarm1ParameterGroup(CTv1 ct) {
        super();

        // groupId is assigned after super(), so the ALARM_1 id is in place before any section or
        // selection call is made on this instance.
        groupId = ParameterGroupId.ALARM_1;
        this.ct = ct;
    }
    @Override
    public SectionModel createSectionModel(FormatProvider formatProvider) {
        return null;
    }

    @Override
    public NumberLimit createNumberLimit(ParamId paramId, ModelInfo modelInfo) {
        return null;
    }

    /**
     * Empty override. Unlike the other groups, it does not fall through to super.selectMode, so
     * selecting a row in this group triggers nothing.
     */
    @Override
    public void selectMode(TreeLabelValueModel cfg, PyrometerConfigViewManager viewManager) {

    }
}
