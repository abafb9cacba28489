// Stands in for IntelliJ's com.intellij.ui.TableSpeedSearch: typing in a table selects the first row whose cell text starts with what was typed.
package com.intellij.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import javax.swing.JTable;

public class TableSpeedSearch {
    private final JTable table;
    private final StringBuilder typed = new StringBuilder();
    private boolean clearOnNoMatch;

    public TableSpeedSearch(JTable table) {
        this.table = table;
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                if (Character.isLetterOrDigit(e.getKeyChar()) || e.getKeyChar() == '.' || e.getKeyChar() == '$') {
                    // Typed text builds up unseen and clears only on a failed search with the flag
                    // set; IntelliJ shows it in a popup that Escape clears.
                    typed.append(e.getKeyChar());
                    if (!search(typed.toString()) && clearOnNoMatch) {
                        typed.setLength(0);
                    }
                }
            }
        });
    }

    public void setClearSearchOnNavigateNoMatch(boolean clear) {
        this.clearOnNoMatch = clear;
    }

    private boolean search(String prefix) {
        for (int row = 0; row < table.getRowCount(); row++) {
            for (int column = 0; column < table.getColumnCount(); column++) {
                Object value = table.getValueAt(row, column);
                if (value != null && value.toString().toLowerCase().startsWith(prefix.toLowerCase())) {
                    table.setRowSelectionInterval(row, row);
                    table.scrollRectToVisible(table.getCellRect(row, 0, true));
                    return true;
                }
            }
        }
        return false;
    }
}
