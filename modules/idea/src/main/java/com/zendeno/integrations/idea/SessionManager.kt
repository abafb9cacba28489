/*
 * Keeps the IDE's registry of profiling sessions and the single IdeConnector through which it
 * talks to ZendeNo. registerSession connects a command and stores the session only when the
 * connector accepts it. The connector's callbacks then look sessions up by id to stop them, update
 * their views, open snapshots or feed the method graph to the project's GraphManager. Sessions
 * leave the map through closeSession, which also drops their graph and tells the frontend to clean
 * up, or all at once when the connector clears them. When a project closes, its sessions are
 * closed.
 */
package com.zendeno.integrations.idea

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectManagerListener
import com.zendeno.annotations.ZendeNoInternal
import com.zendeno.integrations.commands.AbstractProfilingCommand
import com.zendeno.integrations.commands.CleanupFrontendSessionCommand
import com.zendeno.integrations.commands.DataCommand
import com.zendeno.integrations.commands.FrontendViewKey
import com.zendeno.integrations.commands.GraphConfiguration
import com.zendeno.integrations.commands.ShowFrontendWindowCommand
import com.zendeno.integrations.config.ConfigUtil
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodGraph
import com.zendeno.integrations.idea.graph.GraphManager
import com.zendeno.integrations.idea.graph.GraphPsiMapper
import com.zendeno.integrations.idea.source.SourceNavigator
import com.zendeno.integrations.launcher.IdeConnector
import java.util.concurrent.ConcurrentHashMap

@ZendeNoInternal
class SessionManager {
    companion object {
        fun getInstance(): SessionManager = ServiceManager.getService(SessionManager::class.java)

        fun getConfig() = ZendeNoSettingsProvider.getInstance().state
    }

    /**
     * Each callback resolves its session by id when it is called, so events for an id that was
     * never registered or is already closed find no session.
     */
    val controller: IdeConnector = IdeConnector(
        ErrorReporter(),
        SourceNavigator,
        null,
        SessionEventDispatcher,
        SessionSelectListener(this),
        // A connect carries no config, so nothing here acts on it.
        null,
        { sessionId ->
            // Once the profiled JVM has gone, the session stops recording.
            ApplicationManager.getApplication().invokeLater { getSession(sessionId)?.stop() }
        },
        { sessions.clear() },
        { dataCommand ->
            val session = getSession(dataCommand.sessionId)
            // The graph update does its own session lookup, while the clear and probe cases are
            // skipped for an unknown session id.
            when (dataCommand) {
                is DataCommand.MethodGraphDataCommand -> {
                    updateMethodGraph(dataCommand)
                }
                is DataCommand.ClearMethodGraphDataCommand -> {
                    if (session != null) {
                        clearMethodGraph(session)
                    }
                }
                is DataCommand.ProbeNameDataCommand -> {
                    if (session != null) {
                        session.view.updateProbeList(dataCommand.data)
                    }
                }
                is DataCommand.ErrorDataCommand -> {
                    // With an unknown session the project is null, so the notification is not tied
                    // to any project.
                    Notification("ZendeNo error", "An error occurred in ZendeNo", dataCommand.data, NotificationType.ERROR)
                        .notify(session?.project)
                }
            }
        },
        { syncCommand ->
            ApplicationManager.getApplication().invokeLater {
                getSession(syncCommand.sessionId)?.view?.applySyncCommand(syncCommand)
            }
        },
        { sessionId ->
            // A session switched to a snapshot records no more.
            ApplicationManager.getApplication().invokeLater { getSession(sessionId)?.stop() }
        },
        { hprofCommand ->
            ApplicationManager.getApplication().invokeLater {
                // A closed or unknown session leaves no project to open the snapshot in, so the
                // request is dropped.
                val project = getSession(hprofCommand.sessionId)?.project ?: return@invokeLater
                openSnapshot(hprofCommand.snapshotFile, project,
                    hprofCommand.customizeHeapAnalysisOptions, hprofCommand.deobfuscate, true)
            }
        },
    )

    /**
     * Filled only by registerSession, and only after the controller accepts the command. Concurrent,
     * because the connector reads and clears it on its own threads while the UI thread adds, removes
     * and iterates sessions.
     */
    private val sessions = ConcurrentHashMap<String, ToolSession>()

    init {
        // connect() is given no parent disposable, so this subscription lasts as long as the
        // application. Sessions are closed before the panels are disposed, so each session's graph
        // clearing and frontend cleanup run first.
        ApplicationManager.getApplication().messageBus.connect().subscribe(ProjectManager.TOPIC, object : ProjectManagerListener {
            override fun projectClosing(project: Project) {
                closeProjectSessions(project)
                ToolWindowPanels.disposePanels(project)
            }
        })
    }

    fun getSession(sessionId: String): ToolSession? = sessions[sessionId]
    fun getSessions(): Iterable<ToolSession> = sessions.values

    fun registerSession(command: AbstractProfilingCommand, session: ToolSession): Boolean {
        // Set before connecting, so the controller and the later callbacks use the session's own
        // id.
        command.sessionId = session.sessionId
        // The executable path is re-read on every registration, so the controller gets the current value.
        controller.executablePath = ConfigUtil.getExecutablePath()
        val registered = controller.connect(command)
        // A rejected command leaves the session out of the map, so no callback will ever find it.
        if (registered) {
            sessions[session.sessionId] = session
        }
        return registered
    }

    fun closeProjectSessions(project: Project) {
        // filterValues builds a separate map of the matches, so closeSession can remove entries
        // from sessions while this loop runs.
        sessions.filterValues { it.project == project }
            .forEach { closeSession(it.key) }
    }

    fun closeSession(id: String) {
        // remove returns null for an unknown or already closed id, so closing twice is a no-op and
        // sends no second cleanup command.
        sessions.remove(id)?.let {
            clearMethodGraph(it)
            controller.send(CleanupFrontendSessionCommand(id))
        }
    }

    fun showFrontendWindow(sessionId: String, view: FrontendViewKey? = null) {
        controller.send(ShowFrontendWindowCommand(sessionId, view))
    }

    fun updateMethodGraph(command: DataCommand.MethodGraphDataCommand) {
        // The graph is cast before the session lookup; for an unknown session it is then
        // discarded.
        val graph = getMethodGraph(command)
        getSession(command.sessionId)?.let { session ->
            GraphManager.getInstance(session.project).graph =
                GraphPsiMapper(graph, getCpuConfiguration(command), session.sessionId)
            session.cpuConfiguration = getCpuConfiguration(command)
            // The GraphManager and the session's configuration are set on the calling thread,
            // while the graph view is only updated on the UI thread.
            ApplicationManager.getApplication().invokeLater {
                session.view.graphView.updateItems(graph.nodes, getCpuConfiguration(command))
            }
        }
    }

    fun clearMethodGraph(session: ToolSession) {
        val graphManager = GraphManager.getInstance(session.project)
        // The graph is dropped only if it belongs to this session: with session "a"'s graph shown,
        // clearing session "b" leaves it in place.
        if (session.sessionId == graphManager.graph?.sessionId) {
            graphManager.graph = null
        }
    }

    private fun getMethodGraph(command: DataCommand.MethodGraphDataCommand): MethodGraph<MethodDescriptor> {
        // Only the MethodGraph type is checked at runtime; its element type is erased.
        return command.data as MethodGraph<MethodDescriptor>
    }

    private fun getCpuConfiguration(command: DataCommand.MethodGraphDataCommand): GraphConfiguration.CpuConfiguration {
        // Any configuration other than CpuConfiguration makes this cast throw ClassCastException.
        return command.graphConfiguration as GraphConfiguration.CpuConfiguration
    }
}
