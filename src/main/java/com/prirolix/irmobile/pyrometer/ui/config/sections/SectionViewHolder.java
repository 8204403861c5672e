/*
 * Binds a section header row by writing the header model's name into its text view. The text view
 * is looked up once, when the holder is created.
 */
package com.prirolix.irmobile.pyrometer.ui.config.sections;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.prirolix.irmobile.R;

class SectionViewHolder extends ParentViewHolder {
    private TextView sectionNameTextView;

    SectionViewHolder(@NonNull View itemView) {
        super(itemView);
        sectionNameTextView = itemView.findViewById(R.id.textview_header_config);
    }

    void bind(SectionModel sectionModel) {
        sectionNameTextView.setText(sectionModel.headerModel.name);
    }
}
