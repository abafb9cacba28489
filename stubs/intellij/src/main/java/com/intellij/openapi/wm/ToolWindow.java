// Stands in for IntelliJ's com.intellij.openapi.wm.ToolWindow.
package com.intellij.openapi.wm;

import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentManager;
import java.awt.BorderLayout;
import java.awt.Component;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** Holds its tabs; activating shows it and then runs the callback. */
public class ToolWindow {
    private final String id;
    private final ContentManager contentManager = new ContentManager();
    private Icon icon;
    private boolean visible;

    public ToolWindow(String id) {
        this.id = id;
    }

    public String getId() { return id; }
    public ContentManager getContentManager() { return contentManager; }
    public Icon getIcon() { return icon; }
    public void setIcon(Icon icon) { this.icon = icon; }
    public boolean isVisible() { return visible; }

    public void show(Runnable runnable) {
        activate(runnable);
    }

    /**
     * The callback runs at once here; IntelliJ runs it after activation.
     */
    public void activate(Runnable runnable) {
        visible = true;
        if (runnable != null) {
            runnable.run();
        }
    }

    public void hide(Runnable runnable) {
        visible = false;
        if (runnable != null) {
            runnable.run();
        }
    }

    /** The window as the IDE draws it: a tab per content, the selected one in front. */
    public JComponent getComponent() {
        // Builds a new panel on each call, moving the contents into its tabs; IntelliJ returns one
        // fixed component.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(id), BorderLayout.NORTH);
        JTabbedPane tabs = new JTabbedPane();
        for (Content content : contentManager.getContents()) {
            tabs.addTab(content.getDisplayName(), content.getComponent());
        }
        Content selected = contentManager.getSelectedContent();
        if (selected != null) {
            tabs.setSelectedComponent((Component) selected.getComponent());
        }
        panel.add(tabs, BorderLayout.CENTER);
        return panel;
    }
}
