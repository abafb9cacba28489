package com.zendeno.integrations.idea

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectManagerListener
import com.zendeno.annotations.ZendeNoInternal
import com.zendeno.integrations.client.EditorBase
import com.zendeno.integrations.commands.AbstractProfilingCommand
import com.zendeno.integrations.commands.CleanupFrontendSessionCommand
import com.zendeno.integrations.commands.DataCommand
import com.zendeno.integrations.commands.FrontendViewKey
import com.zendeno.integrations.commands.GraphConfiguration
import com.zendeno.integrations.commands.ShowFrontendWindowCommand
import com.zendeno.integrations.config.FeatureFlags
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodGraph
import com.zendeno.integrations.idea.graph.GraphManager
import com.zendeno.integrations.idea.graph.GraphPsiMapper
import com.zendeno.integrations.idea.source.SourceNavigator

/**
 * Holds registered tool sessions by id and routes controller callbacks and data commands to them.
 */
@ZendeNoInternal
class SessionManager {
    companion object {
        fun getInstance(): SessionManager = ServiceManager.getService(SessionManager::class.java)

        fun getConfig() = getInstance().controller.getConfig()
    }

    val controller: EditorBase = EditorBase(
        ErrorReporter(),
        SourceNavigator,
        null,
        SessionEventDispatcher,
        SessionSelectListener(this),
        { sessionId, config ->
            val session = getSession(sessionId)
            // Only interactive sessions take config updates; an unknown id counts as
            // non-interactive.
            if (session?.isInteractive == true) {
                session.setInteractiveConfig(sessionId, config)
            }
        },
        { sessionId, activeProviderName ->
            getSession(sessionId)?.activeProviderName = activeProviderName
        },
        { sessions.clear() },
        { jrCommand ->
            val session = getSession(jrCommand.sessionId)
            // For an unknown session id, graph updates and clears are dropped and probe lists
            // skipped, but errors still notify with a null project.
            when (jrCommand) {
                is DataCommand.MethodGraphDataCommand -> {
                    updateMethodGraph(jrCommand)
                }
                is DataCommand.ClearMethodGraphDataCommand -> {
                    if (session != null) {
                        clearMethodGraph(session)
                    }
                }
                is DataCommand.ProbeNameDataCommand -> {
                    if (session != null) {
                        session.view.updateProbeList(jrCommand.data)
                    }
                }
                is DataCommand.ErrorDataCommand -> {
                    Notification("ZendeNo error", "An error occurred in ZendeNo", jrCommand.data, NotificationType.ERROR)
                        .notify(session?.project)
                }
            }
        },
        {
            ActiveSessionCommand(it?.sessionId)
        },
        ::showFrontendWindow,
        ::closeSession,
    )

    /**
     * Filled only by registerSession, and only after the controller accepts the command.
     */
    private val sessions = mutableMapOf<String, ToolSession>()

    /**
     * The connection has no parent disposable, so it lives as long as the application. Sessions
     * close before their panels are disposed.
     */
    init {
        ApplicationManager.getApplication().messageBus.connect().subscribe(ProjectManager.TOPIC, object : ProjectManagerListener {
            override fun projectClosing(project: Project) {
                closeProjectSessions(project)
                ToolWindowPanels.disposePanels(project)
            }
        })
    }

    fun getSession(sessionId: String): ToolSession? = sessions[sessionId]
    fun getSessions(): Iterable<ToolSession> = sessions.values

    /**
     * The session id goes onto the command before sending. A rejected command leaves no entry, so
     * there is nothing to close later.
     */
    fun registerSession(command: AbstractProfilingCommand, session: ToolSession): Boolean {
        command.sessionId = session.sessionId
        // Flags are re-read on every registration, so the controller gets current values.
        controller.setFeatureFlags(FeatureFlags.current())
        val registered = controller.executeProfilingCommand(command)
        if (registered) {
            sessions[session.sessionId] = session
        }
        return registered
    }

    fun closeProjectSessions(project: Project) {
        // filterValues builds a copy, so closeSession can remove entries while this loops.
        sessions.filterValues { it.project == project }
            .forEach { closeSession(it.key) }
    }

    fun closeSession(id: String) {
        // Removing first makes a repeated close of the same id a no-op, with no second cleanup
        // command.
        sessions.remove(id)?.let {
            clearMethodGraph(it)
            controller.sendCommand(CleanupFrontendSessionCommand(id))
        }
    }

    fun showFrontendWindow(sessionId: String, view: FrontendViewKey? = null) {
        controller.sendCommand(ShowFrontendWindowCommand(sessionId, view))
    }

    fun updateMethodGraph(command: DataCommand.MethodGraphDataCommand) {
        val graph = getMethodGraph(command)
        // The graph is cast before the lookup, so a missing session still fails on a wrongly typed
        // payload.
        getSession(command.sessionId)?.let { session ->
            GraphManager.getInstance(session.project).graph =
                GraphPsiMapper(graph, getCpuConfiguration(command), session.sessionId)
            session.cpuConfig = getCpuConfiguration(command)
            // GraphManager and cpuConfig change at once on the calling thread; the graph view
            // redraw runs later on the UI thread.
            ApplicationManager.getApplication().invokeLater {
                session.view.graphView.updateGraph(graph.nodes, getCpuConfiguration(command))
            }
        }
    }

    fun clearMethodGraph(session: ToolSession) {
        val graphManager = GraphManager.getInstance(session.project)
        // Another session's graph in the same project is left in place.
        if (session.sessionId == graphManager.graph?.sessionId) {
            graphManager.graph = null
        }
    }

    /**
     * Unchecked cast: only MethodGraph itself is checked, not its type argument.
     */
    private fun getMethodGraph(command: DataCommand.MethodGraphDataCommand): MethodGraph<MethodDescriptor> {
        return command.data as MethodGraph<MethodDescriptor>
    }

    private fun getCpuConfiguration(command: DataCommand.MethodGraphDataCommand): GraphConfiguration.CpuConfiguration {
        return command.graphConfiguration as GraphConfiguration.CpuConfiguration
    }
}
