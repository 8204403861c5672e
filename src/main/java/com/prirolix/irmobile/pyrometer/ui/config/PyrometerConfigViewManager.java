package com.prirolix.irmobile.pyrometer.ui.config;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.Callback;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.backup.Backup;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.models.csm.Alarm;
import com.prirolix.irmobile.pyrometer.models.enums.Showable;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.CSmicro;
import com.prirolix.irmobile.pyrometer.type.Pyrometer;
import com.prirolix.irmobile.pyrometer.ui.config.sections.ConfigSectionAdapter;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;
import com.prirolix.irmobile.pyrometer.ui.dialog.numberpicker.NumberInputDialogParameters;
import com.prirolix.irmobile.pyrometer.ui.dialog.numberpicker.NumberInputFragment;
import com.prirolix.irmobile.pyrometer.util.NumberFormat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * PyrometerConfigViewManager is responsible for the pyrometer configuration. It affiliates each
 * UI view with the corresponding view model. It builds up the list on the configuration screen.
 */
public class PyrometerConfigViewManager {

    private static final String TAG = PyrometerConfigViewManager.class.getSimpleName();

    private FormatProvider formatProvider;
    private Pyrometer pyrometer;
    private Activity activity;
    private NumberInputFragment numberInputDialog;

    private RecyclerView listView;
    public ConfigSectionAdapter adapter;
    private PyrometerConfigViewModel configViewModel;

    public Listener listener;

    /**
     * @param listener     Notifies when a view needs to display new contents.
     * @param listView     The RecyclerView of the {@link Listener}.
     * @param activity     The corresponding Activity of the listener.
     * @param pyrometer    The current {@link Pyrometer}.
     * @param formatProvider The {@link FormatProvider}.
     */
    public PyrometerConfigViewManager(final FormatProvider formatProvider, final Pyrometer pyrometer, final Activity activity, final RecyclerView listView, final Listener listener) {
        this.formatProvider = formatProvider;
        this.pyrometer = pyrometer;
        this.activity = activity;
        this.listView = listView;
        this.listener = listener;

        this.configViewModel = new PyrometerConfigViewModel(formatProvider, pyrometer);

        // The adapter is built while the manager is being constructed, so the list view must be
        // ready for use.
        initConfigCellModels();
    }

    /**
     * Initializes the config's cell models depending on the pyrometer type.
     */
    private void initConfigCellModels() {
        configViewModel.init();
        adapter = new ConfigSectionAdapter(activity, configViewModel.getSectionModels());
        adapter.setOnItemClickListener(this::processCellModelSelected);
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a dialog using the NumberInputFragment, which is a dialog that lets the user
     * input temperatures.
     *
     * @param paramId         Corresponding {@link ParamId}
     * @param title           The dialog title.
     * @param limit           {@link NumberLimit} of the value related to minimum and maximum.
     * @param startingValue   The starting value of the number picker.
     */
    public void showNumberInputDialog(final ParamId paramId, final String title, final NumberLimit limit, final Double startingValue) {
        // Only the latest number dialog is kept, and it receives the live temperature updates.
        numberInputDialog = NumberInputFragment.newInstance(paramId, new NumberInputDialogParameters(title, limit, startingValue));
        numberInputDialog.show(activity.getFragmentManager(), "NumberInputFragment");
    }

    /**
     * Shows a dialog with a text EditText field.
     *
     * @param headerId Header related to the ParamId
     * @param paramId       ParamId of the parameter modified.
     * @param descriptor        The previous inserted descriptor.
     * @param dialogTitle       The dialog title.
     * @param onChange          Called when the descriptor is validated.
     * @param stringChecker     Checks whether the text is acceptable.
     */
    public void showStringDialog(final ParameterGroupId headerId, final ParamId paramId, final String descriptor, final String dialogTitle,
                                 final Callback<String> onChange, final StringChecker stringChecker) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.DialogStyle);
        alert.setTitle(dialogTitle);

        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        // descriptor must not be null.
        input.setText(descriptor.trim());

        try {
            //noinspection JavaReflectionMemberAccess
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            f.set(input, 0);
        } catch (Exception e) {
            Log.w(TAG, "It was not possible to disable the cursor drawable: " + e.getMessage());
        }

        alert.setView(input);
        // Tint the underline white
        input.getBackground().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        alert.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
            final String text = input.getText().toString();
            // Invalid text only shows a message and the dialog closes anyway. A valid value
            // updates the model and the listener only after the pyrometer confirms it.
            if (stringChecker.isValid(text)) {
                pyrometer.setParameter(paramId, text, () -> {
                    updateValue(headerId, paramId, text, text);
                    onChange.onResult(text);
                    // In the descriptor dialog, onChange also calls onDescriptorChanged, so the
                    // listener hears about the change twice.
                    listener.onDescriptorChanged(text);
                });
            } else {
                Backup.showMessage(R.string.message_invalid_parameter, activity);
            }
        });

        alert.setNegativeButton(android.R.string.cancel, (dialog, whichButton) -> dialog.cancel());
        alert.show();
    }

    /**
     * Shows the descriptor dialog.
     *
     * @param headerId           Header related to the ParamId
     * @param paramId             ParamId of the descriptor.
     * @param previousDescriptor The previous inserted descriptor.
     */
    public void showDescriptorDialog(final ParameterGroupId headerId, final ParamId paramId, final String previousDescriptor) {
        showStringDialog(headerId, paramId, previousDescriptor, formatProvider.getString(R.string.config_general_descriptor),
                descriptor -> listener.onDescriptorChanged(descriptor), input -> true);
    }

    /**
     * Checks a string (validation function).
     */
    public interface StringChecker {

        /**
         * Defines how the checker should work.
         *
         * @param input Entered text that needs to be checked
         * @return The result of the check.
         */
        boolean isValid(String input);
    }

    /**
     * Creates an alert dialog with a choice of modes.
     *
     * @param title          The title of the alert dialog.
     * @param items          The list of items to be displayed.
     * @param selectedItem   The current selected mode, that is highlighted on the selection.
     * @param successHandler Called with the selected mode.
     * @param <T>            Indicates the type of Showable.
     */
    public <T extends Showable> void selectMode(final String title, final T[] items, final T selectedItem, final Callback<T> successHandler) {
        final List<String> prettyItems = new ArrayList<>();
        // If selectedItem is not among the items, the first item is shown as selected.
        int selectedItemPos = 0;
        for (int i = 0; i < items.length; ++i) {
            prettyItems.add(formatProvider.toText(items[i]));
            // Compares by identity, which works for enum constants.
            if (items[i] == selectedItem) {
                selectedItemPos = i;
            }
        }

        showSelectionAlert(title, selectedItemPos, prettyItems.toArray(new String[0]), selectedIndex -> {
            final T selectedValue = items[selectedIndex];
            successHandler.onResult(selectedValue);
        });
    }

    /**
     * Called when a mode is chosen.
     *
     * @param selectedValue      The mode value corresponding to the chosen mode.
     * @param labelValueModel CellModel affiliated with the mode.
     * @param <T>                Indicates the type of Showable.
     */
    public <T extends Showable> void onModeSubmitted(final T selectedValue, final TreeLabelValueModel labelValueModel) {
        // The header is found before the children are replaced, so the old and new children are
        // placed in the same section.
        ParameterGroupId oldHeaderId = getHeaderForModel(labelValueModel.getParamId()).getHeaderId();
        updateValue(oldHeaderId, labelValueModel.getParamId(), formatProvider.toText(selectedValue), selectedValue);
        // The old children are removed first, and copied so the original list can change safely
        // while it is being removed.
        configViewModel.deletePossibleChildren(oldHeaderId, new LinkedList<>(labelValueModel.getAllChildren()));

        // null means the new state has no child cells. In that case the old children have been
        // removed and nothing replaces them.
        final ParamId[] correspondingCells = labelValueModel.getChildrenForCurrentState();
        if (correspondingCells != null) {
            final List<TreeLabelValueModel> newChildModels = new ArrayList<>();
            for (ParamId correspondingParamId : correspondingCells) {
                newChildModels.add(configViewModel.buildCellModel(correspondingParamId, pyrometer));
            }

            configViewModel.insertCellModels(oldHeaderId, labelValueModel.getParamId(), newChildModels);
        } else {
            Log.d(TAG, "No associated cells for: " + labelValueModel.getParamId());
        }
        adapter.notifyParentDataSetChanged(true);
    }

    /**
     * Called when a item of the config view is selected.
     *
     * @param selectedCellModel {@link TreeLabelValueModel} of the selected item.
     */
    private void processCellModelSelected(final TreeLabelValueModel selectedCellModel) {
        final ParamId paramId = selectedCellModel.getParamId();
        // Info cells are read-only, so a tap does nothing.
        if (paramId.cellType == ParamId.CellType.INFO) {
            return;
        }

        // The limit is created for every tap, even when it is not used.
        final NumberLimit numberLimit = NumberLimit.create(paramId, pyrometer);
        // A parameter with both a byte converter and a number format is edited as a number. Any
        // other parameter is edited by choosing a mode through its group.
        if (paramId.byteConverterType != null && paramId.numberFormat != null) {
            // The cell object must be a Double for number parameters.
            showNumberInputDialog(paramId, selectedCellModel.getLabel(), numberLimit, ((Double) selectedCellModel.getObj()));
        } else {
            pyrometer.getParameterGroup(paramId.parameterGroupId).selectMode(selectedCellModel, this);
        }
    }

    /**
     * Changes flag values related to {@link ParamId}
     *
     * @param paramId     {@link ParamId}
     * @param cellModel The corresponding {@link TreeLabelValueModel}
     * @param asInteger Parameter value can be Boolean or Integer.
     */
    public void changeFlag(final ParamId paramId, final TreeLabelValueModel cellModel, final boolean asInteger) {
        // Flips the current boolean. true becomes 0 and false becomes 1, and the value is sent as
        // an int or a boolean.
        int value = (boolean) cellModel.getObj() ? 0 : 1;
        pyrometer.setParameter(paramId, asInteger ? value : value != 0, () -> {
            // The cell changes only after the pyrometer confirms the write.
            cellModel.setObj(value != 0);
            adapter.notifyParentDataSetChanged(true);
        });
    }

    /**
     * Does nothing.
     */
    public void changeAlarmFlag(final ParamId paramId, final int alarmId, final Alarm.Type alarmTy, final CSmicro csMicro, final TreeLabelValueModel cellModel) {
    }

    /**
     * Does nothing.
     */
    public void changeAlarmSource(final ParamId paramId, final TreeLabelValueModel selectedModel) {
    }

    /**
     * Changes a String value inside a {@link TreeLabelValueModel}
     *
     * @param headerId   ParamId of the header where the {@link TreeLabelValueModel} is located.
     * @param paramId    ParamId of the {@link TreeLabelValueModel}.
     * @param text       New text value
     * @param cellObject New GUI parameter object
     */
    public void updateValue(final ParameterGroupId headerId, final ParamId paramId, final String text, final Object cellObject) {
        configViewModel.updateValue(headerId, paramId, text, cellObject);
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the corresponding header {@link SectionModel} to the {@link ParamId}.
     *
     * @param paramId {@link ParamId}
     * @return The corresponding header {@link SectionModel}.
     */
    private SectionModel getHeaderForModel(final ParamId paramId) {
        return configViewModel.getHeaderForModel(paramId);
    }

    /**
     * Shows an alert dialog.
     * @param title The title of the alert dialog.
     * @param checked The current selected item.
     * @param items The list of items to be displayed.
     * @param success Called with the index of the selected item.
     */
    private void showSelectionAlert(final String title, int checked, final String[] items, final Callback<Integer> success) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.DialogStyle);
        alert.setTitle(title);
        // Choosing an item closes the dialog at once. Dismissing it without a choice does not call
        // success.
        alert.setSingleChoiceItems(items, checked, (dialog, item) -> {
            dialog.dismiss();
            success.onResult(item);
        });
        alert.show();
    }

    public void updateTemperatures(final Temperature temperatures, final FormatProvider formatProvider) {
        // The reference outlives the dialog, so it may still point to a dialog that is already
        // closed.
        if (numberInputDialog != null) {
            numberInputDialog.updateTemperatures(temperatures, formatProvider);
        }
    }

    /**
     * Called with the new number value entered via the NumberInputFragment.
     *
     * @param paramId           {@link ParamId} used to build up the NumberInputFragment.
     * @param newDoubleValue    New #Double value.
     * @param inputNumberFragment The NumberInputFragment dialog.
     */
    public void onSubmitInputNumber(final ParamId paramId, final double newDoubleValue, final NumberInputFragment inputNumberFragment) {
        processSubmitNumber(paramId, newDoubleValue, inputNumberFragment);
    }

    /**
     * Called when cancelling the entering of a new number value via the NumberInputFragment.
     *
     * @param paramId           {@link ParamId} used to build up the NumberInputDialogParameters.
     * @param newDoubleValue    New #Double value.
     */
    public void onCancelInputNumber(final ParamId paramId, final double newDoubleValue) {
        // With no fragment passed in, nothing is highlighted.
        processSubmitNumber(paramId, newDoubleValue, null);
    }

    private void processSubmitNumber(final ParamId paramId,
                                     final double newDoubleValue, final NumberInputFragment inputNumberFragment) {
        // The header is found before the asynchronous write, so it must exist for paramId.
        final ParameterGroupId headerId = getHeaderForModel(paramId).getHeaderId();
        pyrometer.setParameter(paramId, newDoubleValue,
                () -> onDoubleValueChanged(newDoubleValue, headerId, paramId, paramId.numberFormat,
                        inputNumberFragment));
    }

    /**
     * Updates the view model. The {@link TreeLabelValueModel} is found via its #ParamId.
     *
     * @param value           New 'Double' value.
     * @param headerId        The id of the header corresponding to the parameter.
     * @param paramId         The id of the parameter corresponding to the parameter.
     * @param numberFormat    The format of the number.
     * @param inputNumberDialog The NumberInputFragment dialog.
     */
    private void onDoubleValueChanged(final double value,
                                      final ParameterGroupId headerId,
                                      final ParamId paramId,
                                      final NumberFormat numberFormat,
                                      final NumberInputFragment inputNumberDialog) {
        // The text is formatted using the parameter's own number format.
        updateValue(headerId, paramId, formatProvider.format(value, numberFormat), value);
        if (inputNumberDialog != null) {
            inputNumberDialog.highlightTemperatures();
        }
    }

    /**
     * Used to notify the listener about updating of the config values.
     */
    public interface Listener {

        /**
         * Notifies the new inserted descriptor.
         *
         * @param descriptor The new descriptor that the listener needs to display.
         */
        void onDescriptorChanged(String descriptor);

        /**
         * Notifies to load a config from a file.
         */
        void onLoadConfigFromFileRequested();

        /**
         * Notifies to save the current config to a file.
         */
        void onSaveConfigToFileRequested();

        /**
         * Notifies to undo changes and reload the config from the pyrometer model.
         */
        void onUndoConfigChangesRequested();

        /**
         * Notifies to restore factory defaults on the pyrometer.
         */
        void onRestoreFactoryDefaultsRequested();
    }
}
