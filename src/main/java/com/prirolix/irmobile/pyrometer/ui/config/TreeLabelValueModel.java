/*
 * Holds one configuration row: a label, the text shown as its value, the parameter it stands for,
 * and an object for its current state. A row can also map states to arrays of child parameters.
 * The children for the current state are found by using obj as the key, so setObj changes which
 * children apply.
 */
package com.prirolix.irmobile.pyrometer.ui.config;

import androidx.annotation.StringRes;

import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.models.enums.Indexed;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Not just a TreeLabelValueModel, it's used to display a model with a key - value
 * and also children, like a TreeStructure
 */
public class TreeLabelValueModel {

    private String label;
    private String value;
    private ParamId paramId;
    /**
     * Holds the raw current value. The numeric constructors store the boxed double here, while the
     * other constructors take whatever object the caller passes.
     */
    private Object obj;
    private Map<Indexed, ParamId[]> statesWithChildrenMap = new HashMap<>();

    public TreeLabelValueModel(String label, double displayValue, ParamId paramId, FormatProvider formatProvider) {
        this.label = label;
        this.value = formatProvider.format(displayValue, paramId.numberFormat);
        this.obj = displayValue;
        this.paramId = paramId;
    }

    public TreeLabelValueModel(String label, String value, ParamId paramId, Object obj) {
        this.label = label;
        this.value = value;
        this.paramId = paramId;
        this.obj = obj;
    }

    public TreeLabelValueModel(@StringRes int labelId, double displayValue, ParamId paramId, FormatProvider formatProvider) {
        this(formatProvider.getString(labelId), displayValue, paramId, formatProvider);
    }

    public TreeLabelValueModel(String label, String value, ParamId paramId, Object obj, Children... statesWithChildrenList) {
        this(label, value, paramId, obj);
        for (Children statesWithChildrenEntry : statesWithChildrenList) {
            // A later entry for the same state replaces an earlier one.
            this.statesWithChildrenMap.put(statesWithChildrenEntry.state, statesWithChildrenEntry.paramIds);
        }
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ParamId getParamId() {
        return paramId;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    /**
     * Gathers the children of every state, dropping duplicates and skipping null arrays. The order
     * follows the hash map's iteration, which is not by state.
     */
    Set<ParamId> getAllChildren() {
        Set<ParamId> allChildren = new LinkedHashSet<>();

        for (ParamId[] children : statesWithChildrenMap.values()) {
            if (children != null) {
                allChildren.addAll(Arrays.asList(children));
            }
        }

        return allChildren;
    }

    @Override
    public String toString() {
        return "{" +
                "label: " + label +
                ", paramId: " + paramId +
                '}';
    }

    /**
     * @return null if no children for the current state, list of children otherwise
     */
    ParamId[] getChildrenForCurrentState() {
        // Looks up by obj, so children appear only when obj equals one of the state keys. A null
        // obj or an unmatched value gives null.
        return statesWithChildrenMap.get(obj);
    }

    public static class Children {
        Indexed state;
        ParamId[] paramIds;

        public Children(Indexed state, ParamId... paramIds) {
            this.state = state;
            this.paramIds = paramIds;
        }
    }
}
