/*
 * Builds the tool-window panel for one profiler session, with a toolbar on top and a method table
 * as its content. When the session is recording at construction, the toolbar also gets one toggle
 * per recording type and a popup of probe toggles grouped by category. The popup reads `groups`
 * each time it opens. setProbeDescriptors must run before a sync command, because applyFilters
 * only updates probe toggles that already exist. applySyncCommand and resetSession push selection
 * state into the toggles and refresh the toolbar, and disposing the panel closes the session
 * through SessionManager.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.zendeno.integrations.commands.ProbeDescriptor
import com.zendeno.integrations.commands.RecordingType
import com.zendeno.integrations.commands.SyncRecordingsCommand
import com.zendeno.integrations.idea.actions.HeaderAction
import com.zendeno.integrations.idea.actions.addAction
import com.zendeno.integrations.idea.graph.GraphSession
import com.zendeno.integrations.idea.graph.MethodTablePanel

class FrontendPanel(val session: ProfilerSession, action: AnAction? = null) : SimpleToolWindowPanel(true, true), Disposable
{
    var isLoading: Boolean = false
        set(value) {
            field = value
            // The refresh runs later on the UI thread, so the setter can be called from any
            // thread; it lets SessionToggleAction re-evaluate its enabled state against the new
            // loading flag.
            ApplicationManager.getApplication().invokeLater { toolbar.updateActionsImmediately() }
        }

    // Holds one toggle per RecordingType, keyed by its type; it is built once and reused by every
    // applyFilters call.
    val typeItems = RecordingType.values().map { RecordingTypeToggle(it) }.associateBy { it.recordingType }
    private var probeItems = listOf<ProbeRecordingToggle>()
    private var groups = listOf<ActionGroup>()

    // Built once at construction and checks isRecording only then, so a panel created while not
    // recording never gets the recording toggles or the probe popup.
    val toolbar: ActionToolbar = run {
        val group = DefaultActionGroup()
        if (action != null) group.addAction(action)
        group.addAction("ZendeNo.ShowZendeNo")
        group.addAction("ZendeNo.ApplyGraph")
        group.addAction("ZendeNo.RemoveGraph")
        if (session.isRecording) {
            group.addSeparator()
            group.addAction(HeaderAction("Recordings:"))
            typeItems.values.forEach { group.addAction(it) }
            group.addAction(object : ActionGroup("Probe Data", "Choose the recorded probes", probesIcon) {
                init {
                    isPopup = true
                }

                // Reads `groups` on every open, so a later setProbeDescriptors call shows up
                // without rebuilding the toolbar. It returns nothing once the session stops
                // recording.
                override fun getChildren(e: AnActionEvent?): Array<ActionGroup> =
                    if (session.isRecording) groups.toTypedArray() else emptyArray()
            })
        }
        ActionManager.getInstance().createActionToolbar("frontendToolBar", group, true)
    }.apply { setTargetComponent(this@FrontendPanel) }

    val graphPanel = MethodTablePanel(this)

    init {
        setToolbar(toolbar.component)
        setContent(graphPanel)
    }

    override fun dispose() {
        SessionManager.instance.closeSession(session.sessionId)
    }

    // Answers ProfilerSession.key with this panel's session; SessionActionBase fetches the session
    // through it.
    override fun getData(dataId: String) = if (dataId == ProfilerSession.key.name) session else super.getData(dataId)

    fun attachSession() {
        SessionManager.instance.showFrontendWindow(session.sessionId)
    }

    fun updateForSession(selectedMethodGraph: GraphSession?) {
        // Clears the table when no graph is selected or when the selected graph belongs to another
        // session.
        if (selectedMethodGraph?.sessionId != session.sessionId) graphPanel.showMethodNodes(listOf(), null)
    }

    fun setProbeDescriptors(probeDescriptors: List<ProbeDescriptor>) {
        // For example, descriptors with categories "a", "a" and "b" become two popup groups
        // holding two toggles and one toggle.
        val groupedProbes = probeDescriptors.groupBy { it.category }

        class ProbeCategoryGroup(private val items: Array<ProbeRecordingToggle>, private val entry: Map.Entry<String, List<ProbeDescriptor>>, name: String, popup: Boolean) : ActionGroup(name, popup) {
            override fun getChildren(event: AnActionEvent?): Array<ProbeRecordingToggle> = items
        }

        val probeItems = mutableListOf<ProbeRecordingToggle>()
        groups = groupedProbes.map { entry ->
            val items = entry.value.map { ProbeRecordingToggle(it) }
            probeItems.addAll(items)
            ProbeCategoryGroup(items.toTypedArray(), entry, entry.key, true)
        }

        // Replaces all earlier probe toggles, so their selections are dropped until the next
        // applyFilters.
        this.probeItems = probeItems
    }

    fun applySyncCommand(syncRecordingsCommand: SyncRecordingsCommand) {
        applyFilters(syncRecordingsCommand.enabledProbeNames, syncRecordingsCommand.enabledRecordingTypes)
    }

    private fun applyFilters(probeNames: Set<String>, recordingTypes: Set<RecordingType>) {
        // Any type or probe not named in the sets is deselected, so empty sets clear every toggle.
        typeItems.values.forEach { it.selected = it.recordingType in recordingTypes }
        probeItems.forEach { it.selected = it.probe.probeName in probeNames }
        toolbar.updateActionsImmediately()
    }

    fun resetSession() {
        // Deselects every toggle before clearing this session's method graph.
        applyFilters(setOf(), setOf())
        SessionManager.instance.clearMethodGraph(session)
    }
}
