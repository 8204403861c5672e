/*
 * Builds the general configuration section for a CSmicro device and handles edits to it.
 * createSectionModel reads emissivity, transmission, ambient temperature source and descriptor
 * from the device into display rows. buildCellModel supplies the ambient temperature child row,
 * and createNumberLimit bounds numeric input. selectMode opens a descriptor dialog or a source
 * picker and writes the chosen value back through csMicro.setParameter. Ids not handled here fall
 * through to ParameterGroup.
 */
package com.prirolix.irmobile.pyrometer.parametergroup.csm;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.Callback;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.ModelInfo;
import com.prirolix.irmobile.pyrometer.models.enums.AmbientTempSource;
import com.prirolix.irmobile.pyrometer.parametergroup.ParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.CSmicro;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionHeaderModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;
import com.prirolix.irmobile.pyrometer.util.NumberFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * The general parameter group for the CSmicro pyrometer devices.
 * See com.prirolix.irmobile.pyrometer.type.CSmicro.
 *
 */
public class GeneralCSMParameterGroup extends ParameterGroup {

    private CSmicro csMicro;

    public GeneralCSMParameterGroup(CSmicro csMicro) {
        groupId = ParameterGroupId.GENERAL;
        this.csMicro = csMicro;
    }

    @Override
    public SectionModel createSectionModel(FormatProvider format) {
        List<TreeLabelValueModel> items = new ArrayList<>();
        // Each row carries both the formatted text and the raw value as its object, so later edits
        // start from the device value, not from the rounded string.
        items.add(new TreeLabelValueModel(format.getString(R.string.config_general_emissivity), format.format(csMicro.getEmissivity(), NumberFormat.THREE_DECIMALS), ParamId.EMISSIVITY_OLD, csMicro.getEmissivity()));
        items.add(new TreeLabelValueModel(format.getString(R.string.config_general_transmission), format.format(csMicro.getTransmission(), NumberFormat.THREE_DECIMALS), ParamId.TRANSMISSION_OLD, csMicro.getTransmission()));
        // The Children entry links the FIXED source to the AMBIENT_TEMP child row, which
        // buildCellModel builds on request.
        items.add(new TreeLabelValueModel(format.getString(R.string.config_general_ambient_temp_source), format.toText(csMicro.getAmbientTempSource()), ParamId.AMBIENT_TEMP_SOURCE, csMicro.getAmbientTempSource(),
                new TreeLabelValueModel.Children(AmbientTempSource.FIXED, ParamId.AMBIENT_TEMP)));
        // The display text is trimmed but the untrimmed description is stored as the object, and
        // that untrimmed string is what selectMode hands to the descriptor dialog.
        items.add(new TreeLabelValueModel(format.getString(R.string.config_general_descriptor), csMicro.getModelInfo().description.trim(), ParamId.INFO_DESCRIPTOR, csMicro.getModelInfo().description));
        return new SectionModel(new SectionHeaderModel(groupId, format.getString(R.string.config_general)), items);
    }

    @Override
    public TreeLabelValueModel buildCellModel(ParamId paramId, FormatProvider format) {
        switch (paramId) {
            case AMBIENT_TEMP:
                return new TreeLabelValueModel(R.string.config_general_ambient_temp, csMicro.getAmbientTemperature(), paramId, format);
            default:
                return super.buildCellModel(paramId, format);
        }
    }


    @Override
    public NumberLimit createNumberLimit(ParamId paramId, ModelInfo info){
        switch (paramId) {
            // Emissivity and transmission share the 0.1 to 1.1 range; the 3 pairs with the
            // THREE_DECIMALS display used for these rows.
            case EMISSIVITY_OLD:
            case TRANSMISSION_OLD:
                return new NumberLimit(0.1, 1.1, 3);
            case AMBIENT_TEMP:
                // Ambient temperature is bounded by the model info passed in, not by
                // csMicro.getModelInfo().
                return new NumberLimit(info.minTemp, info.maxTemp, 1);
            default:
                return null;
        }
    }

    @Override
    public void selectMode(TreeLabelValueModel treeLabelValue, final PyrometerConfigViewManager callback) {
        switch (treeLabelValue.getParamId()) {
            case INFO_DESCRIPTOR:
                callback.showDescriptorDialog(groupId, treeLabelValue.getParamId(), (String) treeLabelValue.getObj());
                break;
            case AMBIENT_TEMP_SOURCE:
                // The picker returns a mode and its code is written to the device. onModeSubmitted
                // is told only when the write's completion runnable runs, so the UI updates after
                // the device accepts the value.
                Callback<AmbientTempSource> setModeCallback = (mode) -> csMicro.setParameter(treeLabelValue.getParamId(), mode.getCode(), () -> {
                    callback.onModeSubmitted(mode, treeLabelValue);
                });
                // The row's current object is passed as the preselected value; it must be an
                // AmbientTempSource, as set in createSectionModel.
                callback.selectMode(treeLabelValue.getLabel(), AmbientTempSource.values(), (AmbientTempSource) treeLabelValue.getObj(), setModeCallback);
                break;
            default:
                super.selectMode(treeLabelValue, callback);
        }
    }
}
