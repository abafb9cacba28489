// Stands in for IntelliJ's com.intellij.ide.actions.CloseTabToolbarAction.
package com.intellij.ide.actions;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnAction;

public abstract class CloseTabToolbarAction extends AnAction {
    public CloseTabToolbarAction() {
        super("Close", "Close tab", AllIcons.Actions.Cancel);
    }
}
