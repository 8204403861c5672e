/*
 * Shows a label and value row and reports taps anywhere on the row to the click listener, passing
 * the model from the last bind.
 */
package com.prirolix.irmobile.pyrometer.ui.config.sections;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.Callback;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;

class LabelValueViewHolder extends ChildViewHolder {
    private TextView keyTextView;
    private TextView valueTextView;
    private TreeLabelValueModel model;

    LabelValueViewHolder(View itemView, Callback<TreeLabelValueModel> itemClickListener) {
        super(itemView);
        keyTextView = itemView.findViewById(R.id.textview_config_key);
        valueTextView = itemView.findViewById(R.id.textview_config_value);
        // The model field is read at tap time, not at creation, so a reused holder reports
        // whichever row it was last bound to.
        itemView.setOnClickListener(view -> {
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
        // The value is shown as already formatted text; obj is not read here.
        valueTextView.setText(treeLabelValueModel.getValue());
    }
}
