/*
 * Defines the base for configuration sections. Each subclass sets groupId in its constructor and
 * must build its own SectionModel. The other hooks either reject the input or return no limit
 * unless a subclass overrides them.
 */
package com.prirolix.irmobile.pyrometer.parametergroup;

import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;

public abstract class ParameterGroup {

    /**
     * The field is public and can be reassigned. getId returns null if a subclass constructor
     * never assigns it.
     */
    public ParameterGroupId groupId;

    public ParameterGroupId getId() {
        return groupId;
    }

    /**
     * Throws for every id, because none of the subclasses in this package override it.
     */
    public TreeLabelValueModel buildCellModel(ParamId id, FormatProvider provider) {
        throw new IllegalArgumentException("Unknown config cell id: " + id.name());
    }

    /**
     * Subclasses fall back to this method for ids they do not handle, so an unhandled tap fails
     * with the id's name.
     */
    public void selectMode(TreeLabelValueModel cellModel, PyrometerConfigViewManager viewManager) {
        throw new IllegalArgumentException("Unknown cell model: " + cellModel.getParamId().name());
    }

    /**
     * A null result means there are no bounds for this id.
     */
    public NumberLimit createNumberLimit(ParamId paramId, ModelInfo info) {
        return null;
    }

    public abstract SectionModel createSectionModel(FormatProvider provider);
}
