package com.zendeno.integrations.commands

import com.zendeno.integrations.protocol.ProfilingRequest

import java.io.File

/**
 * Local launch.
 */
@Serialize
class ProfilingCommand(newWindow: Boolean,
                       sessionName: String,
                       sourcePath: Array<File>?,
                       classPath: Array<File>?,
                       bootclassPath: Array<File>?,
                       @Suppress("CanBeParameter") @Serialize val mainClassOrJar: String,
                       arguments: String?,
                       jvmArguments: String?,
                       @Suppress("CanBeParameter") @Serialize val workingDirectory: File?,
                       @Suppress("CanBeParameter") @Serialize val javaHome: File,
                       externalKey: String?)
    : AbstractProfilingCommand(newWindow, sessionName, sourcePath, classPath, externalKey) {

    /**
     * Null inputs become empty values, so the legacy request never gets null for these three
     * fields.
     */
    @Serialize
    val bootclassPath: Array<File> = bootclassPath ?: arrayOf()
    @Serialize
    val arguments: String = arguments ?: ""
    @Serialize
    val jvmArguments: String = jvmArguments ?: ""

    /**
     * Builds the older request type from the same fields.
     */
    override fun toLegacyRequest(): ProfilingRequest {
        val profilingRequest =  ProfilingRequest(isNewWindow, sessionName, sourcePath,
                classPath, bootclassPath, mainClassOrJar, arguments, jvmArguments, workingDirectory,
                javaHome, externalKey)
        // Copies the session id so the legacy request keeps this command's identity.
        profilingRequest.id = sessionId
        return profilingRequest
    }

    /**
     * javaHome is non-null, so an empty File stands in for it here.
     */
    private constructor() : this(false, "", null, null, null, "", null,
            null, null, File(""), null)
}
