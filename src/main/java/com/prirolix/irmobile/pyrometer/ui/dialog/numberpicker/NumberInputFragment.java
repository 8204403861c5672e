package com.prirolix.irmobile.pyrometer.ui.dialog.numberpicker;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.PreferencesProvider;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.PyrometerActivity;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;
import com.prirolix.irmobile.pyrometer.ui.config.TemperatureBarViewModel;

/**
 * This dialog makes it possible to adjust parameters with number inputs.
 */
public class NumberInputFragment extends DialogFragment {

    private static final String TAG = NumberInputFragment.class.getSimpleName();

    // keys for newInstance
    private static final String KEY_IDENTIFIER = NumberInputFragment.class.getName() + "identifier";
    private static final String KEY_PARAMETERS = NumberInputFragment.class.getName() + "parameters";

    // initial parameters
    private ParamId configId;
    private String title;
    private NumberLimit numberLimit;
    private Double preselectedNumber;

    /**
     * Bound to the thread that creates the fragment; one handler is kept so each new change can
     * cancel the submission still pending.
     */
    private Handler submitNumberTimeoutHandler = new Handler();


    private ConfigNumberInputView configNumberInputView;

    // to communicate with the activity if no target fragment
    public NumberInputDialogListener listener;

    private PreferencesProvider preferencesProvider;
    private FormatProvider formatProvider;

    public NumberInputFragment() {
        //Required empty public constructor
    }

    /**
     * Create a new instance of NumberInputFragment, initialized to show the given parameters.
     *
     * @param id The id of the parameter that shall be adjusted with this dialog
     * @param params The parameters used for the initialization
     * @return A new instance of NumberInputFragment
     */
    public static NumberInputFragment newInstance(ParamId id, NumberInputDialogParameters params) {
        NumberInputFragment fragment = new NumberInputFragment();

        // save the parameters
        Bundle args = new Bundle();
        args.putSerializable(KEY_IDENTIFIER, id);
        args.putSerializable(KEY_PARAMETERS, params);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // restore the parameters
        configId = (ParamId) getArguments().getSerializable(KEY_IDENTIFIER);
        // Arguments are read back here, so the fragment must be created through newInstance or
        // this cast gets null and the next line throws.
        NumberInputDialogParameters params = (NumberInputDialogParameters) getArguments().getSerializable(KEY_PARAMETERS);

        // title
        title = params.title;

        // number limit
        if(params.numberLimit != null) {
            numberLimit = params.numberLimit;
        }

        // preselected number
        if(params.preselectedNumber != null) {
            preselectedNumber = params.preselectedNumber;
        }
    }

    /**
     * Submit a changed number after 1 second if there is no further change.
     *
     * @param number The new number
     */
    private void requestDelayedSubmitNumber(double number) {
        // Debounce: drops any pending submission so only the last change within one second is
        // submitted.
        submitNumberTimeoutHandler.removeCallbacksAndMessages(null);

        submitNumberTimeoutHandler.postDelayed(() -> {

            // validate the input after picker selection was changed
            if(configNumberInputView.isValidInput()) {
                showCurrentNumberValid(true);
                submitNumber(number, true);
            } else {
                showCurrentNumberValid(false);
            }

        }, 1000);
    }

    /**
     * Shows whether the current number is valid
     *
     * @param isValid If the current number is valid
     */
    public void showCurrentNumberValid(boolean isValid) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Button okButton = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
            // The OK button is only greyed out, not disabled; the click handler validates again.
            okButton.setTextColor(isValid ? Color.WHITE : Color.GRAY);
            configNumberInputView.showCurrentNumberValid(isValid);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        // create the layout
        configNumberInputView = new ConfigNumberInputView(getActivity());
        TemperatureBarViewModel model = new TemperatureBarViewModel(preferencesProvider, formatProvider, getActivity());
        configNumberInputView.initSubviews(numberLimit, model);
        // Only fraction pickers report changes, so live submission fires only when a fraction
        // digit is changed.
        configNumberInputView.setNumberInputViewListener(this::requestDelayedSubmitNumber);

        // Null button listeners are replaced in the show listener, because default AlertDialog
        // buttons dismiss before the input can be validated.
        builder.setView(configNumberInputView)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, null);

        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(di -> {
            if(preselectedNumber != null) {
                // Selection waits until the dialog is shown, after initSubviews has created the
                // pickers.
                configNumberInputView.selectNumber(preselectedNumber);
            }

            Button okButton = ((AlertDialog) di).getButton(Dialog.BUTTON_POSITIVE);

            okButton.setOnClickListener(view -> {
                // validate the input after OK is clicked
                if (configNumberInputView.validate()) {
                    submitNumber(configNumberInputView.getInput(), false);
                    di.dismiss();
                }
            });

            Button cancelButton = ((AlertDialog) di).getButton(Dialog.BUTTON_NEGATIVE);
            cancelButton.setOnClickListener(view -> di.cancel());

        });

        return dialog;
    }


    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Reports the original preselected value so the listener can restore it after live
        // submissions; without one there is nothing to restore.
        super.onCancel(dialogInterface);

        if (listener != null && preselectedNumber != null) {
            listener.onCancel(configId, preselectedNumber);
        }

    }

    private void setTemperaturesHighlighted(boolean highlighted) {
        configNumberInputView.setTemperaturesHighlighted(highlighted);
    }

    /**
     * Highlight the temperature of the visible parameter for a short period of time to make it stick out.
     */
    public void highlightTemperatures() {
        setTemperaturesHighlighted(true);

        // The highlight is reset after 4000 ms; repeated calls each schedule their own reset.
        new Handler().postDelayed(() -> setTemperaturesHighlighted(false), 4000);
    }

    /**
     * Pass the parameter identifier and the selected value back to the activity.
     *
     * @param number The selected value
     * @param shouldBeContinued Set 'true' to pass this fragment to the listener along with the number
     */
    private void submitNumber(double number, boolean shouldBeContinued) {

        // Delayed submissions can fire after the fragment was removed, so they are dropped here.
        if(!isAdded()) {
            Log.d(TAG, "Dialog fragment not added. Exit.");
            return;
        }

        Log.d(TAG, "Submitting number: " + number);
        Activity parentActivity = getActivity();

        // exit if there is no activity (view is not active)
        if(parentActivity == null) {
            return;
        }

        // pass the parameter value to the activity
        Intent data = parentActivity.getIntent();
        data.putExtra("identifier", configId);
        data.putExtra("number", number);

        // if target fragment was set return the data to it
        if(getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        } else {
            // inform the activity about the new parameter value
            if(listener != null) listener.onSubmitNumber(configId, number, shouldBeContinued ? this : null);
        }

    }

    /**
     * Both attach variants are overridden because different API levels call different ones; the
     * host must be a PyrometerActivity or the cast throws.
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);

        onAttach((PyrometerActivity) activity);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        onAttach((PyrometerActivity) context);
    }

    private void onAttach(PyrometerActivity activity) {
        listener = activity;
        preferencesProvider = activity.getPreferencesProvider();
        formatProvider = activity.getFormatProvider();
    }

    @Override
    public void onResume() {
        super.onResume();
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Caps the width at max_dialog_width, for example 1080 screen pixels against a 600
        // dimension gives 600.
        params.width = Math.min(size.x, (int) getResources().getDimension(R.dimen.max_dialog_width));
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }

    public void updateTemperatures(@NonNull Temperature temperature, @NonNull FormatProvider formatProvider) {
        if (configNumberInputView != null) {
            configNumberInputView.updateTemperatures(temperature, formatProvider);
        } else {
            Log.v(TAG, "Trying to set temperatures before view was created or after it was destroyed");
        }
    }

}
