// Stands in for IntelliJ's com.intellij.ui.table.JBTable: a JTable that paints its empty text while it has no rows.
package com.intellij.ui.table;

import com.intellij.util.ui.StatusText;
import java.awt.Graphics;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JBTable extends JTable {
    private final StatusText emptyText = new StatusText();

    public JBTable(TableModel model) {
        super(model);
    }

    public StatusText getEmptyText() {
        return emptyText;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getRowCount() == 0) {
            g.setColor(getForeground());
            g.drawString(emptyText.getText(), 10, 20);
        }
    }
}
