/*
 * Session for an opened snapshot file. It is shown in a SnapshotPanel and is never reported as
 * available.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.project.Project
import java.io.File

class ReadOnlySession(private val snapshotFile: File, project: Project) : ToolWindowSession(project) {
	private val snapshotPanel = SnapshotPanel(snapshotFile, this)

	override val panel: SnapshotPanel
		get() = snapshotPanel

	override val isAvailable: Boolean
		get() = false

	/**
	 * The check ignores case, so dump.HPROF.GZ counts as a heap dump.
	 */
	fun isHeapDump(): Boolean {
		val lowerCasePath = snapshotFile.path.toLowerCase()
		return lowerCasePath.endsWith(".hprof") || lowerCasePath.endsWith(".hprof.gz")
	}
}
