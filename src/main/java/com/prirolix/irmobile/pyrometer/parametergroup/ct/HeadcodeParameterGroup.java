/*
 * Holds the headcode group for a CTv1 device. It builds no section because createSectionModel
 * returns null, its selectMode does nothing, and its only logic is a check of one headcode block.
 */
package com.prirolix.irmobile.pyrometer.parametergroup.ct;

import com.prirolix.irmobile.pyrometer.byteconverter.CTByteConverterUtil;
import com.prirolix.irmobile.pyrometer.parametergroup.ParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.CTv1;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;

public class HeadcodeParameterGroup extends ParameterGroup {

    private final CTv1 ct;

    public HeadcodeParameterGroup(final CTv1 ct) {
        this.groupId = ParameterGroupId.HEADCODE;
        this.ct = ct;
    }

    /**
     * Returns true only for a string of exactly four characters that each pass
     * CTByteConverterUtil.isHeadChar. An empty string returns false, and null throws
     * NullPointerException from length().
     */
    private boolean headcodeBlockIsValid(final String headcodeBlock) {

        if (headcodeBlock.length() != 4)
            return false;

        for (final char ch : headcodeBlock.toCharArray()) {
            if (!CTByteConverterUtil.isHeadChar(ch))
                return false;
        }
        return true;
    }

    @Override
    public SectionModel createSectionModel(final FormatProvider formatProvider) {
        return null;
    }

    @Override
    public void selectMode(final TreeLabelValueModel cellModel, final PyrometerConfigViewManager viewManager) {

    }
}
