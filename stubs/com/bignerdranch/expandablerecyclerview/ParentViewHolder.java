// Stand-in replacement for the expandable-recyclerview library's ParentViewHolder: the view holder
// of a parent row.
package com.bignerdranch.expandablerecyclerview;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ParentViewHolder extends RecyclerView.ViewHolder {

    public ParentViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
