/*
 * Command to open a saved snapshot file, optionally in a new window, which is converted to a
 * legacy request for dispatch.
 */
package com.zendeno.integrations.commands

import com.zendeno.integrations.protocol.LoadSnapshotRequest

import java.io.File

@Serialize
class LoadSnapshotCommand (
    @Serialize val snapshotFile: File,
    @Serialize val customizeHeapAnalysisOptions: Boolean,
    @Serialize val deobfuscate: Boolean,
    @Serialize val directHprof: Boolean,
    newWindow: Boolean,
): AbstractProfilingCommand(newWindow, "", null, null, null) {

    override fun toLegacyRequest(): LoadSnapshotRequest {
        // Only the file and the new-window flag reach the request, and its id is set to sessionId.
        return LoadSnapshotRequest(snapshotFile, isNewWindow).also { it.id = sessionId }
    }

    /**
     * Short form that sets all three option flags to false.
     */
    constructor(snapshotFile: File, newWindow: Boolean) : this(snapshotFile, false, false, false, newWindow)

    private constructor() : this(File("."), false)

}
