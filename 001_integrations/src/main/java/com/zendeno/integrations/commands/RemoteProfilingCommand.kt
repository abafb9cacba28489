package com.zendeno.integrations.commands

import com.zendeno.integrations.protocol.RemoteProfilingRequest

import java.io.File

import kotlin.jvm.JvmOverloads

/**
 * Remote launch.
 */
@Serialize
class RemoteProfilingCommand @JvmOverloads constructor(newWindow: Boolean,
                            sessionName: String,
                            sourcePath: Array<File>?,
                            classPath: Array<File>?,
                            externalKey: String?,
                            @Suppress("CanBeParameter") @Serialize val host: String?,
                            @Suppress("CanBeParameter") @Serialize val port: Int,
                            @Suppress("CanBeParameter") @Serialize val skipStartupDialog: Boolean = false,
                            @Suppress("CanBeParameter") @Serialize val testRunner: Boolean = false)

    : AbstractProfilingCommand(newWindow, sessionName, sourcePath, classPath, externalKey) {

    /**
     * skipStartupDialog and testRunner have no slot in the legacy request, so converting drops
     * them.
     */
    override fun toLegacyRequest(): RemoteProfilingRequest {
        val profilingRequest = RemoteProfilingRequest(isNewWindow, sessionName, sourcePath,
                classPath, externalKey, host, port)
        // Keeps the session id on the converted request.
        profilingRequest.id = sessionId
        return profilingRequest
    }

    /**
     * Host null and port 0; both flags false, matching their default values.
     */
    private constructor() : this(false, "", null, null, null,
            null, 0, false)
}
