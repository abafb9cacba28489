/*
 * Finds the ZendeNo tool window for a project and brings a content tab to the front by selecting
 * it and then activating the window with an optional callback.
 */
package com.zendeno.integrations.idea

import com.intellij.execution.ExecutionManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import javax.swing.JComponent

const val TOOL_WINDOW_ID = "ZendeNo"

/**
 * Maps each component of type T to its content; if two contents share a component, the later one
 * wins.
 */
private inline fun <reified T : JComponent> ContentManager.contentsByComponent() =
    contents.filter { it.component is T }.associateBy { it.component as T }

fun toolWindow(project: Project): ToolWindow {
    // Touches the run content manager before the tool window is looked up
    ExecutionManager.getInstance(project).contentManager
    // The lookup is by the shared TOOL_WINDOW_ID constant.
    return ToolWindowManager.getInstance(project).getToolWindow(TOOL_WINDOW_ID)
}

fun showContent(project: Project, content: Content, function: (() -> Unit)? = null) {
    val toolWindow = toolWindow(project)
    toolWindow.contentManager.setSelectedContent(content, true)
    toolWindow.activate(function)
}
