/*
 * A menu action that forwards each use to the AttachAction component that created it, and is
 * enabled only while the event context holds a project.
 */
package com.zendeno.integrations.idea.attach;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;

class AttachMenuAction extends AnAction {
    final AttachAction attachAction;

    AttachMenuAction(AttachAction attachAction, String text, String description, Icon icon) {
        super(text, description, icon);
        this.attachAction = attachAction;
    }

    public void actionPerformed(AnActionEvent e) {
        attachAction.openAttachDialog(e);
    }

    public void update(AnActionEvent e) {
        Project project = e.getData(PlatformDataKeys.PROJECT);
        Presentation presentation = e.getPresentation();
        // The action is disabled without a project, the same case in which openAttachDialog would
        // do nothing.
        presentation.setEnabled(project != null);
    }
}
