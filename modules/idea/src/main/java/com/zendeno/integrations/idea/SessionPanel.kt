/*
 * Hosts a FrontendPanel as the single, centre-filling child of a tab in the ZendeNo tool window,
 * and ties that panel's disposal and close button to the tab. The close action removes the tab's
 * Content directly. removeFromToolWindow finds the tab whose component is this panel and queues a
 * ContentRemover to take it out later.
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

/**
 * Container for tab content in the ZendeNo tool window.
 */
abstract class SessionPanel(val panelId: String,
                            val panelTitle: String,
                            val session: ToolWindowSession) : NonOpaquePanel(), Disposable {
    val contentPanel = FrontendPanel(session, object : CloseTabToolbarAction() {
        override fun actionPerformed(e: AnActionEvent) {
            content.manager.removeContent(content, true)
        }
    })

    /**
     * Must be assigned before the close action fires, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var content: Content

    val project: Project
        get() = session.project

    init {
        isOpaque = true
        isFocusCycleRoot = true
        layout = BorderLayout()
        add(contentPanel, BorderLayout.CENTER)
    }

    override fun dispose() =
        Disposer.dispose(contentPanel)

    /**
     * Removes this tab from the ZendeNo tool window.
     */
    fun removeFromToolWindow() {
        val toolWindow = getToolWindow(project)
        // Only contents whose component is a SessionPanel are kept. They are keyed by that panel,
        // so if two contents share one panel, associateBy keeps the last.
        val contentMap = getToolWindow(project).contentManager.contents
            .filter { SessionPanel::class.java.isAssignableFrom(it.component.javaClass) }
            .associateBy { it.component as SessionPanel }
        contentMap.entries.firstOrNull { it.key == this }?.let {
            // If no tab holds this panel, nothing is queued. Otherwise the removal runs later
            // through invokeLater instead of inside this call.
            ApplicationManager.getApplication().invokeLater(
                ContentRemover(it, toolWindow)
            )
        }
    }
}
