/*
 * Represents one expandable section: a header plus an ordered, editable list of row models, with a
 * map from parameter id to row for direct lookup. Inserts and deletes change the list and the map
 * together, so both keep the same rows. The list is also what the expandable adapter reads as the
 * section's children.
 */
package com.prirolix.irmobile.pyrometer.ui.config.sections;

import android.util.Log;

import androidx.annotation.NonNull;

import com.bignerdranch.expandablerecyclerview.model.Parent;
import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;
import com.prirolix.irmobile.pyrometer.ui.config.TreeLabelValueModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SectionModel implements Parent<TreeLabelValueModel> {

    private static final String TAG = SectionModel.class.getSimpleName();
    @NonNull
    public final SectionHeaderModel headerModel;
    @NonNull
    public final List<TreeLabelValueModel> cellModels;
    @NonNull
    private Map<ParamId, TreeLabelValueModel> cellModelsMap = new HashMap<>();

    public SectionModel(@NonNull SectionHeaderModel headerModel, @NonNull List<TreeLabelValueModel> cellModels) {
        this.headerModel = headerModel;
        // Copying into an ArrayList keeps the list editable even when the caller passes an
        // immutable list, as the single-cell constructor does.
        this.cellModels = new ArrayList<>(cellModels);
        for (TreeLabelValueModel cellModel : cellModels) {
            this.cellModelsMap.put(cellModel.getParamId(), cellModel);
        }
    }

    public SectionModel(@NonNull SectionHeaderModel headerModel, @NonNull TreeLabelValueModel cellModel) {
        this(headerModel, Collections.singletonList(cellModel));
    }

    public TreeLabelValueModel getRowModel(ParamId paramId) {
        return cellModelsMap.get(paramId);
    }

    public ParameterGroupId getHeaderId() {
        return headerModel.id;
    }

    /**
     * @param paramId to get the index from
     * @return -1 if no model has this paramId
     */
    private int getChildIndex(ParamId paramId) {
        TreeLabelValueModel cellModel = cellModelsMap.get(paramId);
        // indexOf compares with equals, which TreeLabelValueModel leaves as identity, so this
        // finds the exact row object stored in the map. An unknown id gives null from the map and
        // so -1.
        return cellModels.indexOf(cellModel);
    }

    /**
     * Inserts the given cell models below the reference cell
     *
     * @param parentParamId     reference parmId to get the parent index
     * @param childrenCellModel TreeLabelValueModels
     * @return true if inserted, false if could not insert
     */
    public boolean insertChildrenBelow(@NonNull ParamId parentParamId, @NonNull List<TreeLabelValueModel> childrenCellModel) {
        int parentIndex = getChildIndex(parentParamId);
        if (parentIndex != -1) {
            // Children go right after the reference row, in the order given. With rows [A, B, C],
            // inserting [X, Y] below A gives [A, X, Y, B, C].
            cellModels.addAll(parentIndex + 1, childrenCellModel);
            for (TreeLabelValueModel cellModel : childrenCellModel) {
                cellModelsMap.put(cellModel.getParamId(), cellModel);
            }
            return true;
        } else {
            Log.w(TAG, "Can't find reference cell id: " + parentParamId + " in section.");
            return false;
        }
    }

    public void deletePossibleChildren(List<ParamId> paramIdsToDelete) {
        // This is the live list, so removing through its iterator edits the section itself.
        List<TreeLabelValueModel> children = getChildList();
        int childrenInitialCount = children.size();
        int numberOfDeletedChildren = 0;
        Iterator<TreeLabelValueModel> iterator = children.iterator();
        while (iterator.hasNext()) {
            ParamId childParamId = iterator.next().getParamId();
            if (paramIdsToDelete.contains(childParamId)) {
                iterator.remove();
                cellModelsMap.remove(childParamId);
                numberOfDeletedChildren++;
            }
        }
        // This only logs: a requested id missing from the section is not an error. Asking to
        // delete three ids when two are present logs a deleted count of 2.
        if (paramIdsToDelete.size() != numberOfDeletedChildren) {
            Log.v(TAG, "Section didn't contain All the children to be deleted. Deleted count: " + numberOfDeletedChildren + ", initial children count: " + childrenInitialCount);
        }
    }

    /**
     * Inserts a Single cell model
     *
     * @param parentParamId reference parmId to get the parent index
     * @param cellModel     model to be inserted into the section
     * @return true if inserted, false if couldn't insert
     */
    public boolean insertChildBelow(ParamId parentParamId, TreeLabelValueModel cellModel) {
        List<TreeLabelValueModel> cellModels = new ArrayList<>();
        cellModels.add(cellModel);
        return insertChildrenBelow(parentParamId, cellModels);
    }

    @Override
    public List<TreeLabelValueModel> getChildList() {
        return cellModels;
    }

    /**
     * Every section starts expanded in the adapter.
     */
    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }
}
