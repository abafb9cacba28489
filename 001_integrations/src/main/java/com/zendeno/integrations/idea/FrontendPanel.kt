/*
 * Tool-window panel for one profiling session, with a toolbar above a method table. One recording
 * toggle is built per RecordingType. setProbeDescriptors rebuilds the probe toggles and groups
 * them by category in categoryGroups, which ProbeDataActionGroup reads each time its popup opens.
 * applySyncCommand and stop set the enabled state of both toggle sets and refresh the toolbar.
 * Disposing the panel unregisters its session from the session manager.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.ui.SimpleToolWindowPanel
import com.zendeno.integrations.commands.ProbeDescriptor
import com.zendeno.integrations.commands.RecordingType
import com.zendeno.integrations.commands.SyncRecordingsCommand
import com.zendeno.integrations.idea.util.ActionRegistry
import com.zendeno.integrations.idea.util.LabelAction
import com.zendeno.integrations.idea.graph.GraphResult
import com.zendeno.integrations.idea.graph.MethodTablePanel

class FrontendPanel(val session: ProfilingSession, action: AnAction? = null)
        : SimpleToolWindowPanel(true, true), Disposable {

    /**
     * SessionAction reads this to disable its actions; the setter schedules a toolbar refresh on
     * the UI thread so the change shows at once.
     */
    var updatesDisabled: Boolean = false
        set(value) {
            field = value
            ApplicationManager.getApplication().invokeLater { actionToolbar.updateActionsImmediately() }
        }

    /**
     * Keyed by type so applyEnabledState can match each toggle against the command's set of
     * recording types.
     */
    val recordingToggles = RecordingType.values().map(::RecordingToggleAction).associateBy { it.type }

    /**
     * Flat list across all categories, replaced together with categoryGroups so both hold the same
     * toggle objects.
     */
    private var probeToggles = emptyList<ProbeToggleAction>()

    /**
     * Read by ProbeDataActionGroup each time its popup is built.
     */
    internal var categoryGroups: List<ActionGroup> = emptyList()

    val actionToolbar: ActionToolbar
    val methodTablePanel: MethodTablePanel

    /**
     * Toolbar order: the optional caller action, the registered ZendeNo actions, then recording
     * controls only for sessions that support recordings.
     */
    init {
        val actionGroup = DefaultActionGroup()
        action?.let { actionGroup.addAction(it) }
        ActionRegistry.addTo(actionGroup, "ZendeNo.ShowZendeNo")
        ActionRegistry.addTo(actionGroup, "ZendeNo.ApplyGraph")
        ActionRegistry.addTo(actionGroup, "ZendeNo.RemoveGraph")

        if (session.supportsRecordings()) {
            actionGroup.addSeparator()
            actionGroup.addAction(LabelAction("Recordings:"))
            recordingToggles.values.forEach { actionGroup.addAction(it) }
            actionGroup.addAction(ProbeDataActionGroup("Probe Data", "Choose the recorded probes", probeData(), this, action))
        }

        actionToolbar = ActionManager.getInstance().createActionToolbar("frontendToolBar", actionGroup, true)
        // Setting the target component lets toolbar actions get data, such as the session, through
        // this panel's getData.
        actionToolbar.setTargetComponent(this)
        methodTablePanel = MethodTablePanel(this)
        setToolbar(actionToolbar.component)
        setContent(methodTablePanel)
    }

    override fun dispose() {
        SessionManager.current().unregister(session.id)
    }

    override fun getData(dataId: String): Any? {
        // Answers the session data key with this panel's session and passes every other key to the
        // superclass.
        if (dataId == ProfilingSession.sessionDataKey.name) return session
        return super.getData(dataId)
    }

    fun attach() {
        SessionManager.current().attach(session.id)
    }

    fun onGraphResult(result: GraphResult?) {
        // Clears the table when the result is null or belongs to another session; a result for
        // this session leaves the table as it is here.
        if (result?.id != session.id) methodTablePanel.setData(emptyList(), null)
    }

    fun setProbeDescriptors(probeDescriptors: List<ProbeDescriptor>) {
        val toggles = ArrayList<ProbeToggleAction>()
        // For example, descriptors in categories A, A, B give two groups in first-seen order, A
        // with two toggles and B with one, and a probeToggles list of three.
        this.categoryGroups = probeDescriptors
                .groupBy { it.category }
                .map { entry ->
                    val categoryToggles = entry.value.map(::ProbeToggleAction)
                    categoryToggles.forEach { toggles.add(it) }
                    CategoryActionGroup(categoryToggles.toTypedArray(), entry, entry.key, true)
                }
        this.probeToggles = toggles
    }

    fun applySyncCommand(syncRecordingsCommand: SyncRecordingsCommand) {
        applyEnabledState(syncRecordingsCommand.enabledProbeNames, syncRecordingsCommand.enabledRecordingTypes)
    }

    private fun applyEnabledState(probeNames: Set<String>, recordingTypes: Set<RecordingType>) {
        // A toggle stays enabled only when its type or probe name is in the given sets, so
        // anything missing from the command is switched off.
        recordingToggles.values.forEach { it.isEnabled = recordingTypes.contains(it.type) }
        probeToggles.forEach { it.isEnabled = probeNames.contains(it.descriptor.probeName) }

        actionToolbar.updateActionsImmediately()
    }

    fun stop() {
        // Clears every toggle before the session manager is asked to stop the session.
        applyEnabledState(emptySet(), emptySet())
        SessionManager.current().stop(session)
    }
}
