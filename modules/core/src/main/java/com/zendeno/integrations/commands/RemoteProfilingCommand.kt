/*
 * A command that tells ZendeNo to profile a JVM reached through a host and port. It converts into
 * the older request form for the legacy protocol.
 */
package com.zendeno.integrations.commands

import com.zendeno.integrations.protocol.RemoteProfilingRequest

import java.io.File

@Serialize
class RemoteProfilingCommand @JvmOverloads constructor (
    newWindow: Boolean,
    sessionName: String,
    sourcePath: Array<File>?,
    classPath: Array<File>?,
    externalKey: String?,
    @Serialize val host: String?,
    @Serialize val port: Int,
    @Serialize val skipStartupDialog: Boolean = false,
    @Serialize val testRunner: Boolean = false,
    ): AbstractProfilingCommand(newWindow, sessionName, sourcePath, classPath, externalKey) {
    /**
     * skipStartupDialog and testRunner are not passed on; the id is copied from sessionId
     * afterwards.
     */
    override fun toLegacyRequest(): RemoteProfilingRequest {
        // host may be null and is passed on as it is; port is copied without a check.
        return RemoteProfilingRequest(
            isNewWindow,
            sessionName,
            sourcePath,
            classPath,
            externalKey,
            host,
            port).also { it.id = sessionId };
    }

    /**
     * The private no-argument constructor lets an instance exist before its serialized fields are
     * filled in.
     */
    private constructor() : this(false, "", null, null, null, null, 0, false)
}
