/*
 * Session for a snapshot file whose tree root is a single SnapshotNode built with this session.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.project.Project
import java.io.File

/**
 * Represents a non-live session (i.e. based on a snapshot file)
 */
class SnapshotSession(private val snapshotFile: File, project: Project) : SessionBase(project) {

    private val node = SnapshotNode(snapshotFile, this)

    override fun getRootNode(): SnapshotNode = node

    override fun isLive(): Boolean = false

    fun isHeapDump(): Boolean {
        // The check ignores case: "dump.HPROF.GZ" counts as a heap dump, "dump.gz" does not.
        val path = snapshotFile.path.toLowerCase()
        return path.endsWith(".hprof") || path.endsWith(".hprof.gz")
    }

}
