@file:JvmName("SnapshotOpener")

package com.zendeno.integrations.idea

import com.intellij.openapi.project.Project
import com.zendeno.integrations.commands.LoadSnapshotCommand
import java.io.File

/**
 * Every call creates a new session, and the new-window choice is read from ProfilerSettings at
 * call time.
 */
fun openSnapshot(snapshotFile: File, project: Project, heapDump: Boolean = false, forceEnabled: Boolean = false,
                 isCompare: Boolean = false) {
    val command = LoadSnapshotCommand(snapshotFile, heapDump, forceEnabled, isCompare, ProfilerSettings.instance
            .openNewWindow)
    val session = SnapshotSession(snapshotFile, project)
    CommandDispatcher.dispatch(command, session)
}
