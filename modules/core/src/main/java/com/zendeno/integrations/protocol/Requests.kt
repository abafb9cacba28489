/*
 * These are the legacy-protocol requests, and each turns back into its command through toCommand.
 * All of them except NavigationRequest copy the inherited id into the new command's sessionId
 * after construction. NavigationRequest passes its profilingRequestId as a constructor argument
 * instead. The array fields here are non-nullable.
 */
package com.zendeno.integrations.protocol

import com.zendeno.integrations.commands.AttachProfilingCommand
import com.zendeno.integrations.commands.LoadSnapshotCommand
import com.zendeno.integrations.commands.NavigationCommand
import com.zendeno.integrations.commands.ProfilingCommand
import com.zendeno.integrations.commands.RemoteProfilingCommand
import java.io.File

class ProfilingRequest(
    val isNewWindow: Boolean,
    val sessionName: String,
    val sourcePath: Array<File>,
    val classPath: Array<File>,
    val bootclassPath: Array<File>,
    val mainClassOrJar: String,
    val arguments: String,
    val jvmArguments: String,
    val workingDirectory: File?,
    val javaHome: File,
    val externalKey: String?,
) : AbstractRequest() {
    /**
     * ProfilingCommand would replace a null bootclassPath, arguments or jvmArguments, but the
     * values here are non-null, so they pass through unchanged.
     */
    override fun toCommand() = ProfilingCommand(isNewWindow, sessionName, sourcePath, classPath, bootclassPath, mainClassOrJar, arguments, jvmArguments, workingDirectory, javaHome, externalKey).also { it.sessionId = id }
}

class RemoteProfilingRequest(
    val isNewWindow: Boolean,
    val sessionName: String,
    val sourcePath: Array<File>,
    val classPath: Array<File>,
    val externalKey: String?,
    val host: String?,
    val port: Int,
) : AbstractRequest() {
    /**
     * The request has no fields for skipStartupDialog and testRunner, so the rebuilt command gets
     * their default, false.
     */
    override fun toCommand() = RemoteProfilingCommand(isNewWindow, sessionName, sourcePath, classPath, externalKey, host, port).also { it.sessionId = id }
}

class AttachProfilingRequest(
    val isNewWindow: Boolean,
    val sessionName: String,
    val sourcePath: Array<File>,
    val classPath: Array<File>,
    val externalKey: String?,
) : AbstractRequest() {
    /**
     * A null externalKey is passed on as an empty string.
     */
    override fun toCommand() = AttachProfilingCommand(isNewWindow, sessionName, sourcePath, classPath, externalKey ?: "").also { it.sessionId = id }
}

class LoadSnapshotRequest(val snapshotFile: File, val isNewWindow: Boolean) : AbstractRequest() {
    /**
     * LoadSnapshotCommand takes the file first and the window flag second.
     */
    override fun toCommand() = LoadSnapshotCommand(snapshotFile, isNewWindow).also { it.sessionId = id }
}

/**
 * The legacy form of a NavigationCommand; the session id travels as profilingRequestId.
 */
class NavigationRequest(
    val packageName: String,
    val className: String,
    val methodName: String?,
    val parameterTypes: Array<String>,
    val methodSignature: String,
    val profilingRequestId: String,
    val isBytecode: Boolean,
) : AbstractRequest() {
    /**
     * The two values after className are fixed at -1 and true, because the legacy request holds no
     * fields for them. profilingRequestId becomes the command's session id, as the legacy test
     * checks with "3".
     */
    override fun toCommand() = NavigationCommand(packageName, className, -1, true, methodName, parameterTypes, methodSignature, profilingRequestId, isBytecode)
}
