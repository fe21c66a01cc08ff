/*
 * Holds one row of a grid: its type, the items it shows and the offset of its first item in the
 * flat item list, plus section, cell and leading and trailing counts supplied by the caller.
 * getItemPosition and getItem turn a cell index within the row into that flat position or the item
 * itself, with -1 or null past the row's last item.
 */
package com.garrotor.droid.ads.common;

import java.util.List;

public class RowLayout<T> {

    public enum RowType {
        ROW_WITH_FEATURE_CELL,
        ROW_WITH_1_CELL,
        ROW_WITH_2_CELLS,
        ROW_WITH_3_CELLS,
        ROW_WITH_4_CELLS,
        ROW_WITH_LOADING_CELL,
        ROW_WITH_NO_ITEM_CELL
    }

    private int sectionIndex;
    private RowType rowType;
    private List<T> items;
    private int cellCount;
    private int offset;
    private int leadingCount;
    private int trailingCount;

    /**
     * Short form: section index, cell count and the leading and trailing counts are all 0.
     */
    public RowLayout(RowType rowType, List<T> items, int offset) {
        this(rowType, items, offset, 0, 0, 0, 0);
    }

    public RowLayout(RowType rowType, List<T> items, int offset, int sectionIndex, int cellCount, int leadingCount, int trailingCount) {
        this.rowType = rowType;
        this.items = items;
        this.offset = offset;
        this.cellCount = cellCount;
        this.sectionIndex = sectionIndex;
        this.leadingCount = leadingCount;
        this.trailingCount = trailingCount;
    }

    /**
     * Example: offset 8 with three items maps indices 0 to 2 to positions 8 to 10, while index 3
     * gives -1.
     */
    public int getItemPosition(int index) {
        return index < items.size() ?
                offset + index
                : -1;
    }

    public T getItem(int index) {
        return index < items.size() ?
                items.get(index)
                : null;
    }

    /**
     * Returns the list passed to the constructor, not a copy.
     */
    public List<T> getItems() {
        return items;
    }

    public RowType getRowType() {
        return rowType;
    }

    public int size() {
        return items.size();
    }

    public int getCellCount() {
        return cellCount;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public int getLeadingCount() {
        return leadingCount;
    }

    public int getTrailingCount() {
        return trailingCount;
    }
}
