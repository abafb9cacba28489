/*
 * Finds the session panels shown as tabs in a project's tool window and matches them by panelId.
 * runOrRegister reactivates a tab whose panel has the session's panelId and reloads its frontend.
 * Only when no such tab exists does it register the session, and it starts the session as a new
 * tab only if the registration is accepted. disposePanels disposes every session panel of a
 * project.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.content.Content
import com.zendeno.integrations.commands.AbstractProfilingCommand

object ToolWindowPanels {
    fun disposePanels(project: Project) {
        mapPanelsToContent<SessionPanel>(project)
            .keys
            .forEach { Disposer.dispose(it) }
    }

    private inline fun <reified T : SessionPanel> mapPanelsToContent(project: Project): Map<T, Content> {
        return getToolWindow(project).contentManager.contents
            .filter { T::class.java.isAssignableFrom(it.component.javaClass) }
            .associateBy({ it.component as T }, { it })
    }

    fun runOrRegister(request: AbstractProfilingCommand, session: ToolWindowSession) {
        val project = session.project
        // An already open panel for this session is reactivated instead of starting a new one
        val (panel, content) = findMatchingContent(session.panel, project)
            ?: run {
                // Only a session ZendeNo accepted gets its tab.
                if (SessionManager.getInstance().registerSession(request, session)) {
                    session.start()
                }
                return
            }
        selectAndActivate(project, content) {
            panel.contentPanel.reloadSession()
        }
    }

    fun findPanelContent(panel: SessionPanel, project: Project): Pair<SessionPanel, Content>? {
        return findMatchingContent(panel, project)
    }

    private fun findMatchingContent(panel: SessionPanel, project: Project): Pair<SessionPanel, Content>? {
        return mapPanelsToContent<SessionPanel>(project)
            .entries
            .find { it.key.panelId == panel.panelId }
            ?.toPair()
    }
}
