package com.zendeno.integrations.idea

import com.intellij.openapi.project.Project
import com.zendeno.integrations.commands.LoadSnapshotCommand
import java.io.File

/**
 * Opens a snapshot in a new tool window session.
 */
fun openSnapshot(snapshotFile: File, project: Project, customizeHeapAnalysisOptions: Boolean = false, deobfuscate: Boolean = false, directHprof: Boolean = false) {
	// All three flags default to false. The openNewWindow value is read from settings on each
	// call.
	val loadSnapshotCommand = LoadSnapshotCommand(snapshotFile, customizeHeapAnalysisOptions, deobfuscate, directHprof,
			ZendeNoSettingsProvider.getInstance().state.openNewWindow)
	// A new ReadOnlySession is made for each call and handed, with the command, to
	// ToolWindowPanels.runOrRegister.
	val snapshotSession = ReadOnlySession(snapshotFile, project)
	ToolWindowPanels.runOrRegister(loadSnapshotCommand, snapshotSession)
}
