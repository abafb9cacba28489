/*
 * Tool window panel for one session, with a toolbar above a graph view. The toolbar holds an
 * optional extra action and the show, apply and remove graph actions, and for active sessions also
 * the recording toggles and the probe menu. updateProbeList rebuilds the probe items and their
 * category groups. applySyncCommand then checks the items and recording toggles that a sync
 * command names. The panel answers the session data key so toolbar actions find their session, and
 * disposing it closes that session in SessionManager.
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
import com.zendeno.integrations.idea.graph.GraphPanel
import com.zendeno.integrations.idea.graph.GraphPsiMapper
import com.zendeno.integrations.idea.support.LabelAction
import com.zendeno.integrations.idea.support.addActionById

class FrontendPanel(val session: ToolSession, action: AnAction? = null) : SimpleToolWindowPanel(true, true), Disposable {

    /**
     * One toggle per RecordingType, built once; the same instances go on the toolbar and are
     * checked by applySelection.
     */
    val recordingItems: Map<RecordingType, RecordingItem> = RecordingType.values().associateWith { RecordingItem(it) }
    private var probeItems = emptyList<ProbeItem>()
    /**
     * ProbeDataGroup reads this each time its children are requested, so replacing the list
     * updates the menu without rebuilding the toolbar.
     */
    internal var probeGroups = emptyList<ActionGroup>()

    val toolbar: ActionToolbar
    val graphView: GraphPanel
    var needsRefresh = false
        set(value) {
            // Each assignment queues a toolbar update on the UI thread, so actions whose enabled
            // state depends on the flag are evaluated again.
            field = value
            ApplicationManager.getApplication().invokeLater { toolbar.updateActionsImmediately() }
        }

    init {
        val actionManager = ActionManager.getInstance()
        val group = DefaultActionGroup()
        action?.let { group.addAction(it) }
        group.addActionById(ShowZendeNoAction.ACTION_ID)
        group.addActionById(ApplyGraphAction.actionId)
        group.addActionById(RemoveGraphAction.actionId)

        // Inactive sessions get only the graph actions; the recording toggles and probe menu are
        // added only when the session is active.
        if (session.isActive) {
            group.addSeparator()
            group.addAction(LabelAction("Recordings:"))
            recordingItems.values.forEach { group.addAction(it) }
            group.addAction(ProbeDataGroup("Probe Data", "Choose the recorded probes", icon16Probes(), this, action))
        }

        toolbar = actionManager.createActionToolbar("frontendToolBar", group, true)
        // Making the panel the target component lets toolbar actions reach the session through
        // getData.
        toolbar.setTargetComponent(this)
        graphView = GraphPanel(this)
        setToolbar(toolbar.component)
        setContent(graphView)
    }

    override fun dispose() {
        SessionManager.getInstance().closeSession(this.session.sessionId)
    }

    override fun getData(dataId: String): Any? {
        // Matching on the key's name returns this panel's session; any other id goes to the
        // superclass.
        if (dataId == ToolSession.sessionKey.name) {
            return this.session
        }

        return super.getData(dataId)
    }

    fun reloadSession() {
        SessionManager.getInstance().showFrontendWindow(session.sessionId)
    }

    fun onGraphChanged(graph: GraphPsiMapper?) {
        // The view is emptied when the graph's session id differs from this session's (a null
        // graph yields a null id); a graph of this session leaves the view as it is.
        if (graph?.sessionId != session.sessionId) {
            graphView.updateItems(emptyList(), null)
        }
    }

    fun updateProbeList(probeDescriptors: List<ProbeDescriptor>) {
        // These locals shadow the fields, and the fields are replaced only after both lists are
        // fully built.
        val probeItems = ArrayList<ProbeItem>()
        val probeGroups = ArrayList<ActionGroup>()
        // groupBy keeps the order in which categories first appear. For example, probes in
        // categories A, B, A give group A with 2 items and group B with 1 item.
        for (entry in probeDescriptors.groupBy { it.category }.entries) {
            val items = entry.value.map { ProbeItem(it) }
            probeItems.addAll(items)
            // Each group shares its ProbeItem instances with probeItems, so a check set by
            // applySelection shows in the menu.
            probeGroups.add(CategoryActionGroup(items.toTypedArray(), entry, entry.key, true))
        }

        this.probeGroups = probeGroups
        this.probeItems = probeItems
    }

    fun applySyncCommand(syncRecordingsCommand: SyncRecordingsCommand) {
        applySelection(syncRecordingsCommand.enabledProbeNames, syncRecordingsCommand.enabledRecordingTypes)
    }

    private fun applySelection(probeNames: Set<String>, recordingTypes: Set<RecordingType>) {
        // Every toggle and probe item is set, not only the named ones, so anything absent from the
        // sets becomes unchecked.
        recordingItems.values.forEach { it.isChecked = recordingTypes.contains(it.recordingType) }
        probeItems.forEach { it.isChecked = probeNames.contains(it.probeDescriptor.probeName) }
        toolbar.updateActionsImmediately()
    }

    fun closePanel() {
        // Empty sets uncheck every recording toggle and probe item before the session's method
        // graph is cleared.
        applySelection(emptySet(), emptySet())
        SessionManager.getInstance().clearMethodGraph(session)
    }

    private fun icon16Probes() = probes16
}
