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
        // The callback treats the reply as a MethodGraphDataCommand. The view leaves the loading
        // state only after that data has been handled.
        SessionManager.controller.connection.request(DataRequestCommand.CpuGraphRequestCommand(panel.session.sessionId, panel.selectedThreadStatus)) { command: DataCommand<*> ->
            SessionManager.controller.handleMethodGraphData(command as DataCommand.MethodGraphDataCommand)
            panel.session.view.setLoading(false)
        }
    }
}
