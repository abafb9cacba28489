// Stands in for IntelliJ's com.intellij.openapi.actionSystem.ToggleAction.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

public abstract class ToggleAction extends AnAction {
    public static final String SELECTED_PROPERTY = "selected";

    public ToggleAction() {
    }

    public ToggleAction(String text) {
        super(text);
    }

    public ToggleAction(String text, String description, Icon icon) {
        super(text, description, icon);
    }

    public abstract boolean isSelected(AnActionEvent e);

    public abstract void setSelected(AnActionEvent e, boolean state);

    @Override
    public void actionPerformed(AnActionEvent e) {
        setSelected(e, !isSelected(e));
    }

    @Override
    public void update(AnActionEvent e) {
        e.getPresentation().putClientProperty(SELECTED_PROPERTY, isSelected(e));
    }
}
