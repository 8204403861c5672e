/*
 * Builds the fail-safe section for a CTv1 device and applies edits to it. createSectionModel reads
 * the device's FailSafe once and shows its two boundary values as rows labelled output channel 1
 * and output channel 2. selectMode offers every Boundary value for either row and writes the
 * chosen code back to the device. The view hears of the new mode only from the completion callback
 * of that write.
 */
package com.prirolix.irmobile.pyrometer.parametergroup.ct;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ct.FailSafe;
import com.prirolix.irmobile.pyrometer.models.enums.Boundary;
import com.prirolix.irmobile.pyrometer.parametergroup.ParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.CTv1;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionHeaderModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;

import java.util.Arrays;

public class CTFailSafeParameterGroup extends ParameterGroup {
    private CTv1 ct;

    public CTFailSafeParameterGroup(CTv1 ct) {
        super();
        groupId = ParameterGroupId.CT_FAILSAFE;
        this.ct = ct;
    }

    @Override
    public SectionModel createSectionModel(FormatProvider formatProvider) {
        FailSafe failSafe = ct.getFailSafe();
        // The resource text is used as a format pattern: String.format fills in the channel
        // number, 1 for the IR row and 2 for the ambient row.
        String outputChannel = formatProvider.getString(R.string.config_output_channel);

        return new SectionModel(
                new SectionHeaderModel(groupId, formatProvider.getString(R.string.config_fail_safe)),
                Arrays.asList(
                        new TreeLabelValueModel(String.format(outputChannel, 1),
                                formatProvider.toText(failSafe.irFailsafeBoundary),
                                ParamId.IR_FAILSAFE,
                                failSafe.irFailsafeBoundary),
                        new TreeLabelValueModel(String.format(outputChannel, 2),
                                formatProvider.toText(failSafe.ambientFailsafeBoundary),
                                ParamId.AMBIENT_FAILSAFE,
                                failSafe.ambientFailsafeBoundary)));
    }

    @Override
    public void selectMode(TreeLabelValueModel cfg,
                           PyrometerConfigViewManager viewManager) {
        switch (cfg.getParamId()) {
            case IR_FAILSAFE:
            case AMBIENT_FAILSAFE:
                // Both fail-safe rows share one path. cfg.getParamId() tells setParameter which
                // boundary to write, and the cast needs createSectionModel to have stored a
                // Boundary as the row object.
                viewManager.selectMode(cfg.getLabel(), Boundary.values(),
                        (Boundary) cfg.getObj(),
                        boundary -> ct.setParameter(cfg.getParamId(),
                                boundary.getCode(),
                                () -> viewManager.onModeSubmitted(boundary, cfg)));
                break;
            default:
                // Every other param id falls back to the base-class handling.
                super.selectMode(cfg, viewManager);
        }
    }


}
