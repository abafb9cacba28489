/*
 * Finds the plugin's tool window by its fixed id and selects content in it. Every lookup goes
 * through getToolWindow.
 */
package com.zendeno.integrations.idea

import com.intellij.execution.ExecutionManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.content.Content
import com.intellij.ui.content.ContentManager
import javax.swing.JComponent

private const val TOOL_WINDOW_ID = "ZendeNo"

val toolWindowId: String
	get() = TOOL_WINDOW_ID

/**
 * Maps each content whose component is an instance of T, subclasses included, to that content. If
 * the same component appears twice, only its last content is kept.
 */
private inline fun <reified T : JComponent> ContentManager.contentsByComponent(): Map<T, Content> {
	return contents.filter { T::class.java.isAssignableFrom(it.component.javaClass) }.associate {
		val c = it.component as T
		c to it
	}
}

fun getToolWindow(project: Project): ToolWindow {
	ExecutionManager.getInstance(project).contentManager
	return ToolWindowManager.getInstance(project).getToolWindow(toolWindowId)
}

/**
 * Selects the content with focus requested, then activates the window. If a runnable is given, it
 * is passed to activate so that it runs after activation.
 */
fun selectAndActivate(project: Project, content: Content, runnable: (() -> Unit)? = null) {
	val toolWindow = getToolWindow(project)
	val contentManager = toolWindow.contentManager
	contentManager.setSelectedContent(content, true)
	toolWindow.activate(runnable?.let { Runnable(it) })
}
