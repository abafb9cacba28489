// Stands in for IntelliJ's com.intellij.util.ui.ColumnInfo: one table column, its name, value and sort order.
package com.intellij.util.ui;

import java.util.Comparator;

public abstract class ColumnInfo<Item, Aspect> {
    private String name;

    public ColumnInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public abstract Aspect valueOf(Item item);

    public Comparator<Item> getComparator() {
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
