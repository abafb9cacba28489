/*
 * Fills a session's tool-window tab with a FrontendPanel whose close button removes the tab's own
 * Content. The owning session assigns content after creating the tab, and closing the tab depends
 * on that link. showTab finds this panel among the tool window's session tabs and schedules
 * showing it on the UI thread.
 */
package com.zendeno.integrations.idea

import com.intellij.ide.actions.CloseTabToolbarAction
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.panels.NonOpaquePanel
import com.intellij.ui.content.Content
import java.awt.BorderLayout

abstract class SessionTabPanel(
        val id: String,
        val title: String,
        val session: RemoteSessionPanel
) : NonOpaquePanel(), Disposable {

    val project: Project
        get() = session.project

    /**
     * The close action reads the lateinit content, so content must be assigned before the button
     * is used.
     */
    val frontendPanel = FrontendPanel(session, object : CloseTabToolbarAction() {
        override fun actionPerformed(event: AnActionEvent) {
            content.manager.removeContent(content, true)
        }
    })

    lateinit var content: Content

    init {
        isOpaque = true
        isFocusCycleRoot = true
        layout = BorderLayout()
        add(frontendPanel, BorderLayout.CENTER)
    }

    override fun dispose() {
        // Only the embedded frontendPanel is disposed here; the Content stays in the content
        // manager.
        Disposer.dispose(frontendPanel)
    }

    fun showTab(){
        val window = getToolWindow(project)
        // all session tabs of the tool window, keyed by their panel
        val tabs = getToolWindow(project).contentManager.contents.filter{ SessionTabPanel::class.java.isAssignableFrom(it.component.javaClass) }
                .associateBy { it.component as SessionTabPanel }

        // The match is on this panel object itself, not its id; if this panel is not in the tool
        // window, nothing is scheduled.
        tabs.entries.firstOrNull { it.key == this }?.let {
            ApplicationManager.getApplication().invokeLater(ShowTabRunnable(it, window))
        }
    }
}
