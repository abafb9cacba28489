/*
 * Holds a lookup for a run descriptor key and a helper that brings a project's frame to the front.
 */
package com.zendeno.integrations.idea

import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.wm.WindowManager
import com.zendeno.integrations.util.ForegroundActivator

/**
 * The key is looked up by name on first access, not when the file loads.
 */
val RUN_CONTENT_DESCRIPTOR_KEY by lazy { Key.findKeyByName("Descriptor") as Key<RunContentDescriptor> }

fun initialize() {
}

/**
 * Brings the project's window to front.
 */
fun bringToFront(project: Project) {
	ForegroundActivator.activateForeground()
	// Skipped when no parent window is suggested for the project.
	WindowManager.getInstance().suggestParentWindow(project)?.toFront()
}
