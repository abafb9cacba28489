/*
 * Shows method nodes in a single-selection table inside a scroll pane and lets the user jump to a
 * method's source. The table is set up with a grid-color updater, double-click and keyboard
 * navigation, speed search and a context menu. updateItems fills the model, renames the
 * invocations column from the CPU configuration and copies the column names into the Swing
 * headers. As a DataProvider, the panel answers only the method-node data key, using the selected
 * row. When the table is empty, its text depends on the session kind and on whether the project's
 * current graph belongs to this session.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.icons.AllIcons
import com.intellij.ide.ui.LafManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TableSpeedSearch
import com.intellij.ui.table.JBTable
import com.intellij.ui.table.TableView
import com.zendeno.integrations.commands.GraphConfiguration
import com.zendeno.integrations.commands.ThreadStatus
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.ApplyGraphAction
import com.zendeno.integrations.idea.FrontendPanel
import com.zendeno.integrations.idea.ReadOnlySession
import com.zendeno.integrations.idea.ToolSession
import com.zendeno.integrations.idea.source.SourceNavigator
import com.zendeno.integrations.idea.support.getActionById
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.KeyStroke
import javax.swing.ListSelectionModel
import net.miginfocom.swing.MigLayout

class GraphPanel(private val frontendPanel: FrontendPanel) : JPanel(), DataProvider {

    companion object {
        const val NAVIGATE_TO_SOURCE = "navigateToSource"
    }

    private val model = MethodTableModel()
    /**
     * Inside also, it is the table and this is still the panel, so the double-click handler, the
     * navigate action and the key action all receive the panel. Because this runs while properties
     * are initialized, updateEmptyText reads frontendPanel.session before the init block runs.
     */
    private val table = TableView(model).also {
        val gridColorUpdater = GridColorUpdater(it)
        gridColorUpdater.install()
        // The grid color is kept in step with look-and-feel changes while the frontend panel
        // lives.
        LafManager.getInstance().addLafManagerListener(LafChangeListener(gridColorUpdater), frontendPanel)
        // Turning off reordering keeps view column i matched to columnInfos[i], which is what
        // updateColumnHeaders relies on.
        it.tableHeader.reorderingAllowed = false
        // Single selection means getSelectedObject returns at most one node, so navigation and the
        // context menu act on one method.
        it.selectionModel.selectionMode = ListSelectionModel.SINGLE_SELECTION

        NavigateOnDoubleClick(this).installOn(it)
        updateEmptyText(it)
        TableSpeedSearch(it).setClearSearchOnNavigateNoMatch(true)

        val actionGroup = DefaultActionGroup().apply {
            add(
                NavigateToSourceAction(
                    "Navigate To Source",
                    "Navigate to the source code of the selected method",
                    AllIcons.Actions.EditSource,
                    it,
                    this@GraphPanel
                )
            )
            addSeparator()
            add(ActionManager.getInstance().getAction("ZendeNo.ShowInZendeNo.ContextMenu"))
        }
        PopupHandler.installUnknownPopupHandler(it, actionGroup, ActionManager.getInstance())

        val inputMap = it.getInputMap(JComponent.WHEN_FOCUSED)

        // Enter, and Ctrl+PageDown (Cmd+PageDown on macOS), map to the same action key while the
        // table has focus, so both run the NavigateKeyAction registered below.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), NAVIGATE_TO_SOURCE)
        inputMap.put(
            KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, if (SystemInfo.isMac) InputEvent.META_MASK else InputEvent.CTRL_MASK),
            NAVIGATE_TO_SOURCE
        )
        it.actionMap.put(NAVIGATE_TO_SOURCE, NavigateKeyAction(this))

    }

    private var cpuConfiguration: GraphConfiguration.CpuConfiguration? = null

    init {
        layout = MigLayout("insets 0", "[grow]")
        val scroll = ScrollPaneFactory.createScrollPane(table)
        add(scroll, "grow, push")
    }

    fun getFrontendPanel(): FrontendPanel = frontendPanel

    /**
     * This needs an InvocationsColumn among the model's column infos; without one, first() throws
     * NoSuchElementException.
     */
    fun updateItems(methodNodes: List<MethodNode<MethodDescriptor>>, configuration: GraphConfiguration.CpuConfiguration?) {
        cpuConfiguration = configuration
        model.setItems(methodNodes)
        updateEmptyText(table)
        val column =
            model.columnInfos.filterIsInstance<InvocationsColumn>().first()
        // With a null configuration or a null threadStatus, the title falls back to
        // ThreadStatus.INVOCATIONS_TITLE. In the same way, instrumentation defaults to true, so
        // counts are shown unless the configuration turns instrumentation off.
        val invocationsTitle = configuration?.let {
            it.threadStatus?.invocationsTitle
        } ?: ThreadStatus.INVOCATIONS_TITLE
        column.setName(invocationsTitle)
        val instrumentation = configuration?.let {
            it.instrumentation
        } ?: true
        column.isInstrumentation = instrumentation
        // setName only changes the column info, so the new name reaches the visible header only
        // after this copy and repaint.
        updateColumnHeaders()
    }


    private fun updateColumnHeaders() {
        // Each Swing column takes the name of the column info at the same index.
        table.columnModel.columns.toList().forEachIndexed { index, columnHeader ->
            columnHeader.headerValue = model.columnInfos[index].name
        }
        table.tableHeader.repaint()
    }

    fun selectNode(methodNode: MethodNode<MethodDescriptor>) {
        table.setSelection(setOf(methodNode))
        // The row is read back after selecting, so the scroll target uses the table's own row
        // position for the node. The table then scrolls to column 0 of that row and takes focus,
        // so keyboard navigation works at once.
        val index = table.selectedRow
        table.scrollRectToVisible(table.getCellRect(index, 0, true))
        table.requestFocusInWindow()
    }

    fun getSelectedNodeFor(dataId: String): MethodNode<MethodDescriptor>? {
        // Any data id other than the method-node key gives null. getData delegates here, so
        // context-menu actions get the selected node this way.
        return if (dataId == MethodDataKeys.nodeKey().name) {
            table.getSelectedObject()
        } else {
            null
        }
    }

    override fun getData(dataId: String): Any? {
        return getSelectedNodeFor(dataId)
    }

    private val session: ToolSession
        get() = frontendPanel.session

    internal fun navigateToSelected() {
        val methodNode: MethodNode<MethodDescriptor>? =
            table.selectedObject
        // When nothing is selected, nothing happens; otherwise the source is opened in the
        // session's project.
        methodNode?.let {
            SourceNavigator.navigateTo(toSourceLocation(it), session.project)
        }
    }

    private fun updateEmptyText(targetTable: JBTable) {
        val currentSession = session
        // A read-only heap-dump session gets a fixed message, and the graph check below is
        // skipped.
        if (currentSession is ReadOnlySession && currentSession.isHeapDump()) {
            targetTable.emptyText.text = "Graph is not available for HPROF snapshots"
            return
        }
        val currentGraph = GraphManager.getInstance(session.project).graph
        // For example, with no graph set, null is compared with this session's id, so a session
        // with a non-null id falls through to the Apply Graph prompt. When the graph does belong
        // to this session, an empty table means no data was recorded.
        if (currentGraph?.sessionId == session.sessionId) {
            targetTable.emptyText.text = "No profiling data was recorded"
        } else {
            targetTable.emptyText.text = "No graph was calculated. Click on "
            targetTable.emptyText.appendText("Apply Graph", SimpleTextAttributes.LINK_ATTRIBUTES) {
                // The link builds a synthetic key event on the table with VK_UNDEFINED and the
                // toolbar's data context, so the apply action runs against the same context as a
                // toolbar click and is invoked directly.
                val event = AnActionEvent.createFromInputEvent(
                    KeyEvent(targetTable, 0, 0L, 0, KeyEvent.VK_UNDEFINED, ' '),
                    "graphHotspots",
                    Presentation(),
                    frontendPanel.toolbar.getToolbarDataContext()
                )
                getActionById(ApplyGraphAction.actionId).actionPerformed(event)
            }
            targetTable.emptyText.appendText(" above.")
        }
    }

}
