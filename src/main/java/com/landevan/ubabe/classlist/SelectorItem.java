/*
 * Base of a month cell: ties the cell to its MonthItem and lets MonthSelector read and set its
 * selection.
 */
package com.landevan.ubabe.classlist;

abstract class SelectorItem {

    MonthListResponse.MonthItem month;

    abstract boolean isSelected();

    abstract void setSelected(boolean selected, boolean animate);
}
