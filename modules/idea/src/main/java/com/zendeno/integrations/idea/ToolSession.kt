package com.zendeno.integrations.idea

import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.project.Project
import com.zendeno.integrations.commands.GraphConfiguration
import com.zendeno.integrations.idea.support.createDataKey
import java.util.concurrent.atomic.AtomicInteger

/**
 * A session for one tool instance, shown either in a separate tool window or as a
 * tab in the ZendeNo tool window.
 */
abstract class ToolSession(val project: Project) {
    /**
     * Shared by all sessions, so ids are unique across projects. The atomic counter keeps them
     * unique when sessions are created from several threads. The first id is "1".
     */
    companion object {
        val sessionKey = createDataKey<ToolSession>("zendenoSession")

        private val sessionCounter = AtomicInteger()

        fun nextSessionId() = sessionCounter.incrementAndGet().toString()
    }

    val sessionId = nextSessionId()

    var cpuConfiguration: GraphConfiguration.CpuConfiguration? = null

    private var stopped = false

    /**
     * Read once at construction. The base isDisposed never reflects a later disposal of the
     * project unless a subclass overrides it.
     */
    private val disposed = project.isDisposed

    /**
     * Stays false after stop(), even while the session is still available.
     */
    val isActive: Boolean
        get() = isAvailable && !stopped

    open val isDisposed: Boolean
        get() = disposed

    abstract val isAvailable: Boolean

    abstract val view: FrontendPanel

    abstract fun start()

    /**
     * Shows the panel in its tool window.
     */
    abstract fun showInToolWindow(runOnShow: (() -> Unit)? = null)

    /**
     * Selects the session's own tab where it has one.
     */
    abstract fun selectSessionTab()

    open fun reload() = onReload()

    open fun onReload() {
    }

    fun bringProjectToFront() =
        bringToFront(project)

    fun stop() {
        // Set before closing the panel, so isActive already reads false while the panel closes.
        stopped = true
        view.closePanel()
    }
}
