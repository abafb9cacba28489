/*
 * Menu action that sends a CPU ShowAnalysisCommand for the method node in the data context, tagged
 * with the session id of the project's current graph. Each subclass fixes the analysis type, whose
 * toString also becomes the action text.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.util.PopupUtil
import com.zendeno.integrations.commands.AnalysisType
import com.zendeno.integrations.commands.DataType
import com.zendeno.integrations.commands.ShowAnalysisCommand
import com.zendeno.integrations.idea.SessionManager

abstract class ShowAnalysisAction(private val analysisType: AnalysisType) : AnAction(analysisType.toString()) {
    override fun actionPerformed(e: AnActionEvent) {
        // Returns quietly when the node, the project or the graph session id is missing.
        val methodNode = e.getData(MethodDataKeys.methodNodeKey()) ?: return
        val project: Project = e.getData(PlatformDataKeys.PROJECT) ?: return
        val sessionId: String? = GraphManager.getInstance(project).graph?.sessionId
        if (sessionId == null) {
            return
        }
        // Closes any popup that holds the invoking component before the command goes out.
        PopupUtil.getPopupContainerFor(e.getData(PlatformDataKeys.CONTEXT_COMPONENT))?.cancel()
        // The send is queued with invokeLater, so it runs after this action has returned.
        ApplicationManager.getApplication().invokeLater {
            SessionManager.getInstance().controller.send(
                ShowAnalysisCommand(
                    sessionId,
                    DataType.CPU,
                    analysisType,
                    methodNode.methodDescriptor
                )
            )
        }
    }

    override fun update(e: AnActionEvent) {
        super.update(e)
        val presentation = e.getPresentation()
        // Enabled only when the data context carries a method node.
        presentation.setEnabled(e.getData(MethodDataKeys.methodNodeKey()) != null)
    }
}
