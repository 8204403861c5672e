/*
 * Shows a checkbox row and reports taps on the checkbox to the click listener, passing the model
 * from the last bind.
 */
package com.prirolix.irmobile.pyrometer.ui.config.sections;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.Callback;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;

class LabelCheckboxViewHolder extends ChildViewHolder {

    private TextView keyTextView;
    private CheckBox checkBox;
    private TreeLabelValueModel model;

    LabelCheckboxViewHolder(View itemView, Callback<TreeLabelValueModel> itemClickListener) {
        super(itemView);
        keyTextView = itemView.findViewById(R.id.textview_config_key);
        checkBox = itemView.findViewById(R.id.checkbox_config_value);
        // The listener is on the checkbox, not the row, so only taps on the box are reported. With
        // no listener, a short toast is shown instead.
        checkBox.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onResult(model);
            } else {
                Toast.makeText(itemView.getContext(), "Warn: clicked cell has no model", Toast.LENGTH_SHORT).show();
            }
        });
    }

    void bind(TreeLabelValueModel treeLabelValueModel) {
        this.model = treeLabelValueModel;
        keyTextView.setText(treeLabelValueModel.getLabel());
        // The model's obj must be a Boolean; any other type, or null, throws here.
        checkBox.setChecked((Boolean) treeLabelValueModel.getObj());
    }
}
