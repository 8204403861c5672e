/*
 * Turns a pyrometer's parameter groups into the section models that the configuration screen
 * shows, then edits those sections in place as values change. init creates one section per group
 * id, in the pyrometer's order. Before each section is stored, it is widened with the child rows
 * that its cells' current states call for. The same sections are also indexed by group id, so
 * updateValue, deletePossibleChildren and insertCellModels can reach a section directly. Until
 * init runs, both collections are empty.
 */
package com.prirolix.irmobile.pyrometer.ui.config;

import android.util.Log;

import androidx.annotation.NonNull;

import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.parametergroup.ParameterGroup;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.type.Pyrometer;
import com.prirolix.irmobile.pyrometer.ui.config.sections.SectionModel;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

class PyrometerConfigViewModel {
    private static final String TAG = PyrometerConfigViewModel.class.getSimpleName();
    private Pyrometer pyrometer;

    @NonNull
    private List<SectionModel> sectionModels = new ArrayList<>();
    @NonNull
    private Map<ParameterGroupId, SectionModel> sectionsModelsMap = new EnumMap<>(ParameterGroupId.class);
    private FormatProvider formatProvider;

    PyrometerConfigViewModel(FormatProvider formatProvider, Pyrometer pyrometer) {
        this.formatProvider = formatProvider;
        this.pyrometer = pyrometer;
    }

    /**
     * initialize the view model for the new pyrometer
     */
    void init() {
        // Clearing first lets init run again on the same instance without duplicating sections.
        // The list is emptied in place rather than replaced, so a caller still holding the list
        // from getSectionModels sees the rebuilt contents.
        clear();
        initSectionModels();
    }

    private void clear() {
        sectionModels.clear();
        sectionsModelsMap.clear();
    }

    @NonNull
    List<SectionModel> getSectionModels() {
        return sectionModels;
    }

    private void initSectionModels() {
        for (ParameterGroupId parameterGroupId : pyrometer.getParameterGroupIds()) {
            SectionModel sectionModel = createSectionModel(parameterGroupId, pyrometer);
            // Only the cells built for the group are checked here, so a child row added by this
            // step is not itself expanded: children are added one level deep.
            sectionModel = expandCurrentStates(sectionModel, pyrometer);
            sectionModels.add(sectionModel);
            // The map stores the expanded section, the same object as in the list, so edits
            // through either stay in step. A second section with the same header id would replace
            // the first in the map but stay in the list.
            sectionsModelsMap.put(sectionModel.getHeaderId(), sectionModel);
        }
    }

    private SectionModel createSectionModel(ParameterGroupId parameterGroupId, Pyrometer pyrometer) {
        ParameterGroup parameterGroup = pyrometer.getParameterGroup(parameterGroupId);
        if (parameterGroup == null) {
            Log.d(TAG, "No ParameterGroup defined for " + parameterGroupId);
            // A group id with no group aborts the rest of init, and the sections built before it
            // stay in place.
            throw new NoSuchElementException("No ParameterGroup defined for " + parameterGroupId);
        }
        return parameterGroup.createSectionModel(formatProvider);
    }

    private SectionModel expandCurrentStates(SectionModel sectionModel, Pyrometer pyrometer) {
        List<TreeLabelValueModel> newCellModels = new ArrayList<>();
        for (TreeLabelValueModel cellModel : sectionModel.cellModels) {
            newCellModels.add(cellModel);
            ParamId[] children = cellModel.getChildrenForCurrentState();
            // A null array means the cell's current value matches no state that has children.
            if (children != null) {
                for (ParamId childId : children) {
                    TreeLabelValueModel childCellModel = buildCellModel(childId, pyrometer);
                    newCellModels.add(childCellModel);
                }
            }
        }
        return new SectionModel(sectionModel.headerModel, newCellModels);
    }

    TreeLabelValueModel buildCellModel(ParamId paramId, Pyrometer pyrometer) {
        ParameterGroup parameterGroup = pyrometer.getParameterGroup(paramId.parameterGroupId);
        return parameterGroup.buildCellModel(paramId, formatProvider);
    }

    void updateValue(ParameterGroupId parameterGroupId, ParamId paramId, String value, Object impliedEnumValue) {
        TreeLabelValueModel model = sectionsModelsMap.get(parameterGroupId).getRowModel(paramId);
        model.setValue(value);
        model.setObj(impliedEnumValue);
    }

    /**
     * Scans sections in list order and returns the first one holding a row for paramId, or null
     * when none does.
     */
    SectionModel getHeaderForModel(ParamId paramId) {
        for (SectionModel sectionModel : sectionModels) {
            if (sectionModel.getRowModel(paramId) != null) {
                return sectionModel;
            }
        }
        return null;
    }

    void deletePossibleChildren(ParameterGroupId parameterGroupId, List<ParamId> allChildren) {
        sectionsModelsMap.get(parameterGroupId).deletePossibleChildren(allChildren);
    }

    void insertCellModels(ParameterGroupId parameterGroupId, ParamId reference, List<TreeLabelValueModel> childrenModels) {
        sectionsModelsMap.get(parameterGroupId).insertChildrenBelow(reference, childrenModels);
    }
}
