// Stands in for IntelliJ's com.intellij.util.ui.ListTableModel: a table model of a list of items with one ColumnInfo per column.
package com.intellij.util.ui;

import java.util.ArrayList;
import java.util.List;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.AbstractTableModel;

public class ListTableModel<Item> extends AbstractTableModel {
    private final ColumnInfo[] columnInfos;
    private List<Item> items;
    private final int sortColumn;
    private final SortOrder sortOrder;
    private boolean sortable;

    public ListTableModel(ColumnInfo[] columnInfos, List<Item> items, int selectedColumn, SortOrder order) {
        this.columnInfos = columnInfos;
        this.items = new ArrayList<>(items);
        this.sortColumn = selectedColumn;
        this.sortOrder = order;
    }

    public ColumnInfo[] getColumnInfos() {
        return columnInfos;
    }

    /**
     * Returns the live list, whereas IntelliJ's returns an unmodifiable view.
     */
    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = new ArrayList<>(items);
        fireTableDataChanged();
    }

    public Item getItem(int row) {
        return items.get(row);
    }

    public boolean isSortable() {
        return sortable;
    }

    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }

    public RowSorter.SortKey getDefaultSortKey() {
        return new RowSorter.SortKey(sortColumn, sortOrder);
    }

    @Override
    public int getRowCount() {
        return items.size();
    }

    @Override
    public int getColumnCount() {
        return columnInfos.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnInfos[column].getName();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return columnInfos[columnIndex].valueOf(items.get(rowIndex));
    }
}
