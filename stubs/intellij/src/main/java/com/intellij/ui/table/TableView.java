// Stands in for IntelliJ's com.intellij.ui.table.TableView: a table of the items of a ListTableModel, sorted by the columns' comparators.
package com.intellij.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import javax.swing.DefaultRowSorter;

public class TableView<Item> extends JBTable {
    private final ListTableModel<Item> model;

    public TableView(ListTableModel<Item> model) {
        super(model);
        this.model = model;
        setRowSorter(new ItemSorter<>(model));
    }

    public ListTableModel<Item> getListTableModel() {
        return model;
    }

    public Item getSelectedObject() {
        int row = getSelectedRow();
        return row < 0 ? null : model.getItem(convertRowIndexToModel(row));
    }

    public List<Item> getSelectedObjects() {
        List<Item> result = new ArrayList<>();
        for (int row : getSelectedRows()) {
            result.add(model.getItem(convertRowIndexToModel(row)));
        }
        return result;
    }

    public void setSelection(Collection<Item> selection) {
        clearSelection();
        for (Item item : selection) {
            int index = model.getItems().indexOf(item);
            if (index >= 0) {
                int row = convertRowIndexToView(index);
                addRowSelectionInterval(row, row);
            }
        }
    }

    /**
     * Sorts rows by comparing their items with the column's comparator, starting with the model's
     * default sort key.
     */
    private static final class ItemSorter<Item> extends DefaultRowSorter<ListTableModel<Item>, Integer> {
        @SuppressWarnings("unchecked")
        ItemSorter(ListTableModel<Item> model) {
            setModelWrapper(new ModelWrapper<ListTableModel<Item>, Integer>() {
                public ListTableModel<Item> getModel() { return model; }
                public int getColumnCount() { return model.getColumnCount(); }
                public int getRowCount() { return model.getRowCount(); }
                public Object getValueAt(int row, int column) { return model.getItem(row); }
                public Integer getIdentifier(int row) { return row; }
            });
            ColumnInfo[] columns = model.getColumnInfos();
            for (int i = 0; i < columns.length; i++) {
                Comparator<Item> comparator = columns[i].getComparator();
                setSortable(i, comparator != null && model.isSortable());
                if (comparator != null) {
                    setComparator(i, comparator);
                }
            }
            if (model.isSortable()) {
                setSortKeys(List.of(model.getDefaultSortKey()));
            }
        }
    }
}
