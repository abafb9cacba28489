package com.zendeno.integrations.idea.graph

import com.intellij.openapi.progress.PerformInBackgroundOption
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.zendeno.integrations.commands.DataCommand
import com.zendeno.integrations.commands.DataRequestCommand
import com.zendeno.integrations.idea.SessionManager

class GraphCalculationTask(
    private val panel: CpuGraphConfigPanel,
    project: Project,
    title: String,
    canBeCancelled: Boolean,
    option: PerformInBackgroundOption
) :
    Task.Backgroundable(project, title, canBeCancelled, option) {
    override fun run(indicator: ProgressIndicator) {
        // The reply is a MethodGraphDataCommand or an ErrorDataCommand; both go to the data handler
        // that handles them when they come unasked. The view leaves the loading state only after
        // the reply has been handled.
        val controller = SessionManager.getInstance().controller
        controller.requestData(DataRequestCommand.CpuGraphRequestCommand(panel.session.sessionId, panel.selectedThreadStatus)) { command: DataCommand<*> ->
            controller.defaultDataHandler?.invoke(command)
            panel.session.view.needsRefresh = false
        }
    }
}
