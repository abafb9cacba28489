// Stands in for IntelliJ's com.intellij.openapi.ui.SimpleToolWindowPanel.
package com.intellij.openapi.ui;

import com.intellij.openapi.actionSystem.DataProvider;
import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class SimpleToolWindowPanel extends JPanel implements DataProvider {
    private final boolean vertical;
    private JComponent toolbar;
    private JComponent content;

    /**
     * The borderless flag is ignored here; IntelliJ's panel uses it to decide whether to draw
     * borders.
     */
    public SimpleToolWindowPanel(boolean vertical, boolean borderless) {
        super(new BorderLayout());
        this.vertical = vertical;
    }

    public JComponent getToolbar() {
        return toolbar;
    }

    public void setToolbar(JComponent toolbar) {
        if (this.toolbar != null) {
            remove(this.toolbar);
        }
        this.toolbar = toolbar;
        if (toolbar != null) {
            add(toolbar, vertical ? BorderLayout.NORTH : BorderLayout.WEST);
        }
    }

    public JComponent getContent() {
        return content;
    }

    public void setContent(JComponent content) {
        if (this.content != null) {
            remove(this.content);
        }
        this.content = content;
        add(content, BorderLayout.CENTER);
    }

    @Override
    public Object getData(String dataId) {
        return null;
    }
}
