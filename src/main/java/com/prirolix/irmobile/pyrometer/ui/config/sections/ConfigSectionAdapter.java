/*
 * Adapts the list of section models to an expandable RecyclerView: each section becomes a header
 * row, and each of its cell models becomes a child row. A child's layout is chosen from the cell
 * type of its parameter, giving either a label and value row or a label and checkbox row. Clicks
 * on either kind are passed to one shared listener along with the row's model.
 */
package com.prirolix.irmobile.pyrometer.ui.config.sections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.Callback;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;

import java.util.List;

public class ConfigSectionAdapter extends ExpandableRecyclerAdapter<SectionModel, TreeLabelValueModel, SectionViewHolder, ChildViewHolder> {
    /**
     * Child view type ids are returned by getChildViewType and read back in
     * onCreateChildViewHolder, so the two must agree.
     */
    private static final int CELL_TYPE_KEY_VALUE = 2;
    private static final int CELL_TYPE_CHECKBOX = 3;

    private LayoutInflater mInflater;
    /**
     * Given to each view holder when it is created, so it must be set before rows are first
     * created. Holders made earlier keep the listener, possibly null, that was set at that time.
     */
    private Callback<TreeLabelValueModel> itemClickListener;

    public ConfigSectionAdapter(Context context, List<SectionModel> parentItemList) {
        super(parentItemList);
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public SectionViewHolder onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.header_list_view_config, parentViewGroup, false);
        return new SectionViewHolder(view);
    }

    @NonNull
    @Override
    public ChildViewHolder onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType) {
        ChildViewHolder viewHolder;
        if (viewType == CELL_TYPE_KEY_VALUE) {
            View view = mInflater.inflate(R.layout.cell_list_view_config, childViewGroup, false);
            viewHolder = new LabelValueViewHolder(view, itemClickListener);
        } else if (viewType == CELL_TYPE_CHECKBOX) {
            View view = mInflater.inflate(R.layout.cell_list_view_config_checkbox, childViewGroup, false);
            viewHolder = new LabelCheckboxViewHolder(view, itemClickListener);
        } else {
            // Any view type other than the two constants is rejected.
            throw new IllegalArgumentException("Not supported view type: " + viewType);
        }
        return viewHolder;
    }

    @Override
    public void onBindParentViewHolder(@NonNull SectionViewHolder parentViewHolder, int parentPosition, @NonNull SectionModel parent) {
        parentViewHolder.bind(parent);
    }

    @Override
    public void onBindChildViewHolder(@NonNull ChildViewHolder childViewHolder, int parentPosition, int childPosition, @NonNull TreeLabelValueModel child) {
        if (childViewHolder instanceof LabelValueViewHolder) {
            LabelValueViewHolder labelValueViewHolder = (LabelValueViewHolder) childViewHolder;
            labelValueViewHolder.bind(child);
            // Only key-value rows get this light background, and it is set on every bind.
            labelValueViewHolder.itemView.setBackgroundColor(
                    ContextCompat.getColor(labelValueViewHolder.itemView.getContext(), R.color.backgroundLight));
        } else if (childViewHolder instanceof LabelCheckboxViewHolder) {
            LabelCheckboxViewHolder labelCheckboxViewHolder = (LabelCheckboxViewHolder) childViewHolder;
            labelCheckboxViewHolder.bind(child);
        }
    }

    public void setOnItemClickListener(Callback<TreeLabelValueModel> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * @return type of ViewHolder
     */
    @Override
    public int getChildViewType(int parentPosition, int childPosition) {
        // Looks the cell up by position in the adapter's parent list, so both positions must refer
        // to the list's current contents.
        TreeLabelValueModel cellModel = getParentList().get(parentPosition).getChildList().get(childPosition);
        ParamId paramId = cellModel.getParamId();
        switch (paramId.cellType) {
            case KEY_VALUE:
                return CELL_TYPE_KEY_VALUE;
            case CHECKBOX:
                return CELL_TYPE_CHECKBOX;
            // ACTION and INFO rows reuse the key-value layout; only CHECKBOX gets its own.
            case ACTION:
                return CELL_TYPE_KEY_VALUE;
            case INFO:
                return CELL_TYPE_KEY_VALUE;
            default:
                // Any other cell type stops the row from being created, by throwing.
                throw new IllegalArgumentException("Not supported cell type: " + paramId.cellType);
        }
    }
}
