package com.zendeno.integrations.idea

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent
import com.zendeno.integrations.idea.graph.CpuGraphConfigPanel
import com.zendeno.integrations.idea.support.showBalloon

/**
 * Opens the balloon that asks for the thread state and calculates the CPU graph of the session.
 */
class ApplyGraphAction : ConditionalSessionAction("Apply Graph", "Calculate the CPU call graph and show it in the editor", AllIcons.Actions.Execute) {
    companion object {
        const val actionId = "ZendeNo.ApplyGraph"
    }

    override fun perform(session: ToolSession, e: AnActionEvent) {
        showBalloon(CpuGraphConfigPanel(session), e)
    }

    override fun isVisibleFor(session: ToolSession) = isModifiable(session)
}
