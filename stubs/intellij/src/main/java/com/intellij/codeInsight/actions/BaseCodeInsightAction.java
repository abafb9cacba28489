// Stands in for IntelliJ's com.intellij.codeInsight.actions.BaseCodeInsightAction: runs its handler on the editor and file of the event.
package com.intellij.codeInsight.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

public abstract class BaseCodeInsightAction extends AnAction {
    /**
     * lookForInjectedEditor is ignored. IntelliJ would use the injected-language editor and file
     * at the caret when it is set.
     */
    protected BaseCodeInsightAction(boolean lookForInjectedEditor) {
    }

    protected abstract CodeInsightActionHandler getHandler();

    protected boolean isValidForLookup() {
        return false;
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        if (project == null || editor == null) {
            return;
        }
        PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
        if (file == null) {
            return;
        }
        CodeInsightActionHandler handler = getHandler();
        if (handler.startInWriteAction()) {
            ApplicationManager.getApplication().runWriteAction(() -> handler.invoke(project, editor, file));
        } else {
            handler.invoke(project, editor, file);
        }
    }

    @Override
    public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(e.getProject() != null && e.getData(CommonDataKeys.EDITOR) != null);
    }
}
