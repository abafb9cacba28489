/*
 * Command to launch a program under profiling, holding its main class or jar, arguments, JVM
 * options, working directory and Java home. It is converted into the legacy profiling request with
 * sessionId attached as the request id.
 */
package com.zendeno.integrations.commands

import com.zendeno.integrations.protocol.ProfilingRequest

import java.io.File

@Serialize
class ProfilingCommand (
    newWindow: Boolean,
    sessionName: String,
    sourcePath: Array<File>?,
    classPath: Array<File>?,
    bootclassPath: Array<File>?,
    @Serialize val mainClassOrJar: String,
    arguments: String?,
    jvmArguments: String?,
    @Serialize val workingDirectory: File?,
    @Serialize val javaHome: File, // Invariant: non-null
    externalKey: String?
): AbstractProfilingCommand(newWindow, sessionName, sourcePath, classPath, externalKey) {

    /**
     * A null boot classpath, null arguments and null JVM arguments are replaced by empty values
     * here, so the request receives non-null values for all three.
     */
    @Serialize val bootclassPath: Array<File> = bootclassPath ?: arrayOf()
    @Serialize val arguments: String = arguments ?: ""
    @Serialize val jvmArguments: String = jvmArguments ?: ""

    override fun toLegacyRequest(): ProfilingRequest {
        return ProfilingRequest(
            isNewWindow,
            sessionName,
            sourcePath,
            classPath,
            bootclassPath,
            mainClassOrJar,
            arguments,
            jvmArguments,
            workingDirectory,
            javaHome,
            externalKey).also { it.id = sessionId }
    }

    /**
     * Passes File("") for javaHome so that the non-null invariant holds, and null for the other
     * nullable inputs.
     */
    private constructor() : this(false, "", null, null, null, "", null, null, null, File(""), null)
}
