// Stands in for IntelliJ's com.intellij.ui.DoubleClickListener: calls onDoubleClick for a left double click on a component.
package com.intellij.ui;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.SwingUtilities;

public abstract class DoubleClickListener extends MouseAdapter {
    protected abstract boolean onDoubleClick(MouseEvent event);

    public void installOn(Component c) {
        c.addMouseListener(this);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2 && onDoubleClick(e)) {
            e.consume();
        }
    }
}
