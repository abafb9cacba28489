/*
 * Loads a snapshot file by dispatching a LoadSnapshotCommand, carrying the given analysis flags
 * and the openNewWindow setting, with a new SnapshotSession for that file and project.
 */
@file:JvmName("SnapshotOpener")

package com.zendeno.integrations.idea

import com.intellij.openapi.project.Project
import com.zendeno.integrations.commands.LoadSnapshotCommand
import java.io.File

fun openSnapshot(snapshotFile: File, project: Project, customizeHeapAnalysisOptions: Boolean = false, deobfuscate: Boolean = false,
                 directHprof: Boolean = false) {
    val command = LoadSnapshotCommand(snapshotFile, customizeHeapAnalysisOptions, deobfuscate, directHprof, ProfilerSettings.instance
            .openNewWindow)
    val session = SnapshotSession(snapshotFile, project)
    CommandDispatcher.dispatch(command, session)
}
