/*
 * Clears the session's CPU graph through SessionManager. It is shown only for sessions that
 * isModifiable accepts, the same condition ApplyGraphAction uses.
 */
package com.zendeno.integrations.idea

import com.intellij.icons.AllIcons
import com.intellij.openapi.actionSystem.AnActionEvent

/**
 * Removes the session's CPU graph from the table and the editor.
 */
class RemoveGraphAction : ConditionalSessionAction("Remove Graph", "Remove the CPU call graph from the editor", AllIcons.Actions.Cancel) {
    companion object {
        const val actionId = "ZendeNo.RemoveGraph"
    }

    override fun perform(session: ToolSession, e: AnActionEvent) {
        SessionManager.getInstance().clearMethodGraph(session)
    }

    override fun isVisibleFor(session: ToolSession) = isModifiable(session)
}
