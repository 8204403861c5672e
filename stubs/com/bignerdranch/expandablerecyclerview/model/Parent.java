// Stand-in replacement for the expandable-recyclerview library's Parent: a list row that owns
// child rows.
package com.bignerdranch.expandablerecyclerview.model;

import java.util.List;

public interface Parent<C> {

    List<C> getChildList();

    boolean isInitiallyExpanded();
}
