/*
 * Base class for a profiler session tied to a project. Each session gets a unique id from a shared
 * counter and owns a FrontendPanel. isRecording is true only while the session runs and has not
 * been stopped through stopAndReset.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.project.Project
import com.zendeno.integrations.commands.GraphConfiguration
import com.zendeno.integrations.idea.actions.createDataKey
import java.util.concurrent.atomic.AtomicInteger

abstract class ProfilerSession(val project: Project)
{
    companion object
    {
        val key: DataKey<ProfilerSession> = createDataKey("zendenoSession")
        private val sessionCounter = AtomicInteger()

        // Ids start at "1" and increase across all sessions; the atomic counter keeps concurrently
        // created sessions distinct.
        fun nextSessionId(): String =
                sessionCounter.incrementAndGet().toString()
    }

    val sessionId: String = nextSessionId()
    private var stopped = false
    var cpuConfiguration: GraphConfiguration.CpuConfiguration? = null
    abstract val frontendPanel: FrontendPanel
    abstract fun stop()
    abstract fun start()
    abstract fun showInToolWindow(afterTabCreated: (() -> Unit)? = null)
    abstract val isRunning: Boolean
    /**
     * Read each time, so it turns false once the project is disposed.
     */
    open fun isProjectAlive(): Boolean = !project.isDisposed
    /**
     * By default activation runs onDeactivated, so a subclass that overrides only onDeactivated
     * gets that cleanup on activation too.
     */
    open fun onActivated() {
        onDeactivated()
    }
    open fun onDeactivated() {
    }
    fun closeProject() {
        closeToolWindow(project)
    }

    val isRecording: Boolean
        get() = isRunning && !stopped

    fun stopAndReset() {
        // Set before the panel reset, so isRecording is already false and the probe popup turns
        // empty.
        stopped = true
        frontendPanel.resetSession()
    }
}
