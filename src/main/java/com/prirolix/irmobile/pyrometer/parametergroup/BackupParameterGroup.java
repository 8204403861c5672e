/*
 * Builds the backup section of the configuration tree as four action rows: load, save, undo
 * changes and restore factory defaults. A tap on one of these rows becomes the matching callback
 * on the view manager's listener. The rows carry no value text or raw value, so nothing is
 * formatted or read from the pyrometer here. createSectionModel and selectMode are linked only by
 * the ParamId stored in each row, which selectMode switches on.
 */
package com.prirolix.irmobile.pyrometer.parametergroup;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.PyrometerConfigViewManager;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionHeaderModel;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;

import java.util.Arrays;
import java.util.List;

public class BackupParameterGroup extends ParameterGroup {

    public BackupParameterGroup() {
        groupId = ParameterGroupId.BACKUP;
    }

    @Override
    public SectionModel createSectionModel(FormatProvider provider) {
        // Both value slots stay null because these rows trigger actions rather than show a
        // setting. Arrays.asList gives a fixed-size list, so rows cannot be added to it or removed
        // from it later.
        List<TreeLabelValueModel> cellModels = Arrays.asList(
                new TreeLabelValueModel(
                        provider.getString(R.string.config_backup_load),
                        null,
                        ParamId.LOAD_CONFIG,
                        null),
                new TreeLabelValueModel(
                        provider.getString(R.string.config_backup_save),
                        null,
                        ParamId.SAVE_CONFIG,
                        null),
                new TreeLabelValueModel(
                        provider.getString(R.string.config_backup_undo_changes),
                        null,
                        ParamId.UNDO_CONFIG_CHANGES,
                        null),
                new TreeLabelValueModel(
                        provider.getString(R.string.config_backup_restore_factory_defaults),
                        null,
                        ParamId.RESTORE_FACTORY_DEFAULT,
                        null));
        return new SectionModel(new SectionHeaderModel(groupId, provider.getString(R.string.config_backup)), cellModels);
    }

    @Override
    public void selectMode(TreeLabelValueModel cellModel, PyrometerConfigViewManager viewManager) {
        // Only the four ids created in createSectionModel are handled here. Any other id reaches
        // the base class, which throws IllegalArgumentException naming the id.
        switch (cellModel.getParamId()) {
            case LOAD_CONFIG:
                viewManager.listener.onLoadConfigFromFileRequested();
                break;
            case SAVE_CONFIG:
                viewManager.listener.onSaveConfigToFileRequested();
                break;
            case UNDO_CONFIG_CHANGES:
                viewManager.listener.onUndoConfigChangesRequested();
                break;
            case RESTORE_FACTORY_DEFAULT:
                viewManager.listener.onRestoreFactoryDefaultsRequested();
                break;
            default:
                super.selectMode(cellModel, viewManager);
        }
    }
}
