/*
 * Keeps the open profiler sessions by id and routes each callback from the command bridge to the
 * matching session. Most handlers post their work to the UI thread with invokeLater, look the
 * session up by id and quietly do nothing when it is unknown. A session is added only when
 * sendCommand succeeds. It is removed by closeSession, or all sessions are dropped by the shutdown
 * handler. Incoming graph data sets the project's GraphManager graph mode, and clearMethodGraph
 * resets that mode only while it still belongs to the same session.
 */
package com.zendeno.integrations.idea

import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.project.ProjectManagerListener
import com.intellij.openapi.ui.Messages
import com.zendeno.annotations.PluginComponent
import com.zendeno.integrations.config.ConfigUtil
import com.zendeno.integrations.bridge.CommandBridge
import com.zendeno.integrations.bridge.ErrorHandlers
import com.zendeno.integrations.commands.AbstractProfilingCommand
import com.zendeno.integrations.commands.CleanupFrontendSessionCommand
import com.zendeno.integrations.commands.DataCommand
import com.zendeno.integrations.commands.FrontendViewKey
import com.zendeno.integrations.commands.GraphConfiguration
import com.zendeno.integrations.commands.ShowFrontendWindowCommand
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodGraph
import com.zendeno.integrations.idea.graph.GraphManager
import com.zendeno.integrations.idea.graph.GraphSession
import com.zendeno.integrations.idea.source.SourceNavigator
import java.util.concurrent.ConcurrentHashMap

@PluginComponent
class SessionManager {

  // The third constructor parameter is left at its default value
  val commandBridge: CommandBridge = CommandBridge(
    errorHandler = { message, throwable ->
      PluginLogger.logMessage(message, throwable)
      ApplicationManager.getApplication().invokeLater {
        // The dialog text is the message, followed by ": " and the throwable's toString when one
        // is given, e.g. "Send failed: java.io.IOException: closed".
        Messages.showErrorDialog(buildString {
          append(message)
          if (throwable != null)
            append(": $throwable")
        }, "ZendeNo Error")
      }
    },

    navigationHandler = { navigationCommand ->
      SourceNavigator.navigateFromCommand(navigationCommand)
    },

    activationHandler = { profilingCommandId ->
      ApplicationManager.getApplication().invokeLater {
        // Looks the session up through the service instance, not this object's map directly.
        getInstance().getSession(profilingCommandId)?.onActivated()
      }
    },

    restartHandler = { sessionId ->
      ApplicationManager.getApplication().invokeLater {
        // The session's project is closed first, then start is handed to showInToolWindow as a
        // block rather than called here.
        getSession(sessionId)?.apply {
          closeProject()
          showInToolWindow {
            start()
          }
        }
      }
    },

    stopHandler = { sessionId ->
      ApplicationManager.getApplication().invokeLater {
        // Reads the setting when the posted task runs, so a stop request is dropped entirely while
        // stop is disabled.
        if (!getSettings().isStopDisabled()) {
          getSession(sessionId)?.stop()
        }
      }
    },

    deactivationHandler = { sessionId ->
      ApplicationManager.getApplication().invokeLater {
        getSession(sessionId)?.onDeactivated()
      }
    },

    shutdownHandler = {
      sessions.clear()
    },

    dataHandler = { dataCommand ->
      val session = getSession(dataCommand.sessionId)
      when (dataCommand) {
        is DataCommand.MethodGraphDataCommand -> {
          // Posted to the UI thread, where sessions open and close and graph mode is cleared.
          ApplicationManager.getApplication().invokeLater { handleMethodGraphData(dataCommand) }
        }
        is DataCommand.ClearMethodGraphDataCommand -> {
          // Posted to the UI thread like the graph data above.
          ApplicationManager.getApplication().invokeLater { session?.apply(::clearMethodGraph) }
        }
        is DataCommand.ProbeNameDataCommand -> {
          // Unlike the graph commands, probe names are applied on the calling thread, without
          // posting to the UI thread.
          session?.frontendPanel?.apply {
            setProbeDescriptors(dataCommand.data)
          }
        }
        is DataCommand.ErrorDataCommand -> {
          // With an unknown session id, the project passed to notify is null.
          Notification("ZendeNo error", "An error occurred in ZendeNo",
            dataCommand.data, NotificationType.ERROR).notify(session?.project)
        }
      }
    },

    syncHandler = { syncCommand ->
      ApplicationManager.getApplication().invokeLater {
        getSession(syncCommand.sessionId)?.frontendPanel?.apply {
          applySyncCommand(syncCommand)
        }
      }
    },

    closeHandler = { sessionId ->
      ApplicationManager.getApplication().invokeLater {
        // Stops and resets the session but leaves it in the map, because only closeSession removes
        // it.
        getSession(sessionId)?.stopAndReset()
      }
    },

    hprofHandler = { hprofCommand ->
      ApplicationManager.getApplication().invokeLater {
        val session = getSession(hprofCommand.sessionId)
        // The snapshot request is dropped when either the session or its project is missing.
        val project = session?.project ?: return@invokeLater
        SnapshotOpener.openSnapshot(hprofCommand.snapshotFile, project,
          hprofCommand.customizeHeapAnalysisOptions, hprofCommand.deobfuscate, true)
      }
    },

    profiledPackagesHandler = { request ->
      getSession(request.sessionId)?.project?.let { project ->
        ProfiledPackages.findPackages(project)
      } ?: listOf()
    }

  )

  // Concurrent, because the bridge reads and clears it on its own threads while the UI thread adds,
  // removes and iterates sessions.
  private val sessions = ConcurrentHashMap<String, ProfilerSession>()

  init {
    // Exceptions reported through ErrorHandlers are logged and also printed to standard error.
    ErrorHandlers.setExceptionHandler({ exception ->
      PluginLogger.logError(exception)
      exception.printStackTrace()
    })
    ErrorHandlers.setMessageHandler { message ->
      PluginLogger.logger.info(message)
      System.err.println(message)
    }

    // Register a listener that handles project lifecycle events
    ApplicationManager.getApplication().messageBus.connect().subscribe(
      ProjectManager.TOPIC, object : ProjectManagerListener {
      // Sessions are closed before the dispatcher cleans up the same project.
      override fun projectClosing(project: Project) {
        closeProjectSessions(project)
        CommandDispatcher.cleanup(project)
      }
    })
  }

  fun getSession(id: String): ProfilerSession? {
    return sessions[id]
  }

  fun getAllSessions(): Iterable<ProfilerSession> {
    // Returns the map's live values view, so sessions added or removed later show up while it is
    // iterated.
    return sessions.values
  }

  /**
   * Stamps the session id on the command and pushes the current config before every send. The
   * session is stored only if the bridge reports success, so after a failed first send every
   * handler ignores that id. Storing under an existing id replaces the older session.
   */
  fun sendCommand(command: AbstractProfilingCommand, session: ProfilerSession) : Boolean {
    command.sessionId = session.sessionId
    commandBridge.applyConfig(ConfigUtil.getCurrentConfig())
    return if (commandBridge.sendCommand(command)) {
      sessions[session.sessionId] = session
      true
    }
    else false
  }

  /**
   * filterValues builds a separate map first, so closeSession can remove entries without
   * disturbing this loop.
   */
  fun closeProjectSessions(project: Project) {
    // Stop all sessions for the project that's about to close
    sessions.filterValues { it.project == project }.forEach { (sessionId, _) ->
      closeSession(sessionId)
    }
  }

  fun closeSession(id: String) {
    // remove returns null for an unknown or already closed id, so a repeated close sends no second
    // cleanup command.
    sessions.remove(id)?.let { session ->
      clearMethodGraph(session)
      commandBridge.sendCommand(CleanupFrontendSessionCommand(id))
    }
  }

  fun showFrontendWindow(id: String, frontendViewKey: FrontendViewKey? = null) {
    commandBridge.sendCommand(ShowFrontendWindowCommand(id, frontendViewKey))
  }

  fun handleMethodGraphData(graphCommand: DataCommand.MethodGraphDataCommand) {
    // If no session matches, the graph is dropped after the cast.
    val graph = getMethodGraph(graphCommand)
    getSession(graphCommand.sessionId)?.let { context ->
      val manager = GraphManager.getInstance(context.project)
      val graphSession = GraphSession(graph, getCpuConfiguration(graphCommand), context.sessionId)
      // Graph mode and the CPU configuration are set in the current call, while drawing is posted
      // as a further UI task.
      manager.graphMode = graphSession
      context.cpuConfiguration = getCpuConfiguration(graphCommand)
      // Display the graph
      ApplicationManager.getApplication().invokeLater {
        context.frontendPanel.graphPanel.showGraph(graph.nodes,
          getCpuConfiguration(graphCommand))
      }
    }
  }

  fun clearMethodGraph(session: ProfilerSession) {
    val manager = GraphManager.getInstance(session.project)
    // Compares session ids, so closing one session never clears a graph that another session in
    // the same project has shown.
    if (session.sessionId == manager.graphMode?.sessionId) {
      manager.graphMode = null
    }
  }

  /**
   * Only the raw MethodGraph class is checked at runtime, and the type argument is not checked.
   */
  private fun getMethodGraph(dataCommand: DataCommand.MethodGraphDataCommand) =
    dataCommand.data as MethodGraph<MethodDescriptor>

  private fun getCpuConfiguration(dataCommand: DataCommand.MethodGraphDataCommand) =
    dataCommand.graphConfiguration as GraphConfiguration.CpuConfiguration

  companion object {
    /**
     * The single instance comes from the platform service manager, and the activation handler
     * relies on it.
     */
    fun getInstance(): SessionManager = ServiceManager.getService(SessionManager::class.java)

    fun getSettings() = getInstance().commandBridge.getSettings()
  }

}
