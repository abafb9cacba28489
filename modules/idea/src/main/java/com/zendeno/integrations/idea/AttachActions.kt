/*
 * Starts an attach from an IDE action: it reads the project from the event, collects the source
 * roots and class path through OrderEnumerator, and passes an AttachProfilingCommand to
 * ToolWindowPanels.runOrRegister together with a new ProjectSession. The openNewWindow setting is
 * read on each call, so a changed setting applies to the next attach.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.OrderEnumerator
import com.intellij.util.PathsList
import com.zendeno.integrations.commands.AttachProfilingCommand
import java.io.File

fun attach(event: AnActionEvent) = performAttach(event)

private fun performAttach(event: AnActionEvent) {
	// Stops without building any command when the event carries no project or when
	// ensureConfigured returns false.
	val project = event.getData(CommonDataKeys.PROJECT)
	if (project == null
		|| !ensureConfigured(project)
	) {
		return
	}
	val moduleName = project.name
	val enumerator = OrderEnumerator.orderEntries(project)
	val sourceRoots = enumerator.sourcePathsList.toFiles()
	val classPath = enumerator.pathsList.toFiles()
	val attachCommand = AttachProfilingCommand(
			ZendeNoSettingsProvider.getInstance().state.openNewWindow, moduleName,
			sourceRoots, classPath, "${project.locationHash}#${moduleName}")
	val attachSession = ProjectSession(project)
	ToolWindowPanels.runOrRegister(attachCommand, attachSession)
}

private fun PathsList.toFiles(): Array<File> = pathList.map(::File).toTypedArray()

/**
 * Returns one more than the highest attach number of the attach panels in the tool window.
 */
fun Project.nextAttachNumber(): Int {
	// Example: attach panels numbered 1 and 3 give 4. With no attach panels the maximum is null,
	// so the result is 1.
	return (getToolWindow(this).contentManager.contents
			.filter { AttachSession::class.java.isAssignableFrom(it.component.javaClass) }
			.associate { (it.component as AttachSession) to it }
			.keys.map { it.attachNumber }.maxOrNull() ?: 0) + 1
}
