/*
 * Pairs a section's group id, which keys the section, with the name shown in its header.
 */
package com.prirolix.irmobile.pyrometer.ui.config.sections;

import com.prirolix.irmobile.pyrometer.ui.config.ParameterGroupId;

public class SectionHeaderModel {
    final ParameterGroupId id;
    public final String name;

    public SectionHeaderModel(ParameterGroupId id, String name) {
        this.id = id;
        this.name = name;
    }
}
