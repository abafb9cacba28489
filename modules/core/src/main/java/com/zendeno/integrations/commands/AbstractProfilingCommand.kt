/*
 * Base for profiling commands. Each instance gets a process-wide session id from a counter, and a
 * null source or class path is stored as an empty array.
 */
package com.zendeno.integrations.commands

import java.io.File

@NeedsWindowActivation
abstract class AbstractProfilingCommand(
    @Serialize val isNewWindow: Boolean,
    @Serialize val sessionName: String,
    sourcePath: Array<File>?,
    classPath: Array<File>?,
    @Serialize val externalKey: String?
) : Command(sessionId = getNextSessionId()) {

    @Serialize
    val sourcePath: Array<File> = sourcePath ?: arrayOf()

    @Serialize
    val classPath: Array<File> = classPath ?: arrayOf()

    companion object {

        private var nextId = 1

        // Synchronized so that concurrent constructions never share an id. Ids are handed out as
        // strings starting at "1".
        @Synchronized
        private fun getNextSessionId() = nextId++.toString()
    }
}
