/*
 * Attach command that converts into a legacy AttachProfilingRequest carrying the same fields, with
 * the command's session id as the request id.
 */
package com.zendeno.integrations.commands

import com.zendeno.integrations.protocol.AttachProfilingRequest
import java.io.File

@Serialize
class AttachProfilingCommand(newWindow: Boolean, sessionName: String, sourcePath: Array<File>?, classPath: Array<File>?, externalKey: String) : AbstractProfilingCommand(newWindow, sessionName, sourcePath, classPath, externalKey) {

    override fun toLegacyRequest() = AttachProfilingRequest(isNewWindow, sessionName, sourcePath, classPath, externalKey).apply { id = sessionId }

    /**
     * This private constructor fills in false, empty and null values, yet still draws a fresh
     * session id through the base constructor.
     */
    private constructor() : this(false, "", null, null, "")
}
