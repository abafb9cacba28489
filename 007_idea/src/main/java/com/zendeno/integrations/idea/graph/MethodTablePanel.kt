/*
 * Shows method nodes in a single-selection table and opens the selected method's source on double
 * click, Enter, Ctrl/Cmd+Page Down or the context menu action; each of these routes ends in
 * navigateToSource. showMethodNodes replaces the rows, keeps the CPU configuration, renames the
 * first instrumentation column from its thread status and copies the column names into the visible
 * headers. The empty-table text depends on the frontend's current session and the project's graph
 * mode. getData hands the selected node to the IDE data context so that menu actions can read it.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.icons.AllIcons
import com.intellij.ide.ui.LafManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.util.SystemInfo
import com.intellij.ui.DoubleClickListener
import com.intellij.ui.PopupHandler
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TableSpeedSearch
import com.intellij.ui.table.JBTable
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.zendeno.integrations.commands.GraphConfiguration.CpuConfiguration
import com.zendeno.integrations.commands.ThreadStatus
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.FrontendPanel
import com.zendeno.integrations.idea.ProfilerSession
import com.zendeno.integrations.idea.SnapshotSession
import com.zendeno.integrations.idea.actions.ActionUtil
import com.zendeno.integrations.idea.source.SourceNavigator
import net.miginfocom.swing.MigLayout
import java.awt.Color
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.awt.event.InputEvent
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.util.Collections
import javax.swing.AbstractAction
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.KeyStroke
import javax.swing.ListSelectionModel
import javax.swing.UIManager
import javax.swing.plaf.ColorUIResource

class MethodTablePanel(private val frontend: FrontendPanel) : JPanel(), DataProvider {

    /**
     * Configuration from the last showMethodNodes call; null until then or when the caller passed
     * none.
     */
    private var cpuConfiguration: CpuConfiguration? = null
    private val table: TableView<MethodNode<MethodDescriptor>>
    private val model = MethodTableModel()

    companion object {
        // The key shared by both key bindings and the action map entry, so that either shortcut
        // reaches the same navigation handler.
        const val navigateToSourceId = "navigateToSource"
    }

    init {
        table = TableView(model)
        // Scaled so that rows keep their size on HiDPI screens.
        table.setRowHeight(JBUI.scale(22))
        // The grid color is read from the current look and feel, so it is set now and set again
        // after every look-and-feel change.
        val gridColorUpdater = GridColorUpdater(table)
        gridColorUpdater.updateGridColor()
        ActionUtil.onLookAndFeelChanged(GridColorRefresher(gridColorUpdater))
        table.getTableHeader().setReorderingAllowed(false)
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
        // Returning true marks the double click as handled.
        object : DoubleClickListener() {
            override fun onDoubleClick(event: MouseEvent): Boolean {
                navigateToSource()
                return true
            }
        }.installOn(table)
        // Set before any rows arrive, so that a new table already explains why it is empty.
        updateEmptyText(table)
        TableSpeedSearch(table).setClearSearchOnNavigateNoMatch(
            true
        )
        val group = DefaultActionGroup()
        group.add(
            NavigateToSourceAction(
                "Navigate To Source", "Navigate to the source code of the selected method", AllIcons.Actions.EditSource, table, this)
        )
        group.addSeparator()
        group.add(ActionManager.getInstance().getAction("ZendeNo.ShowInZendeNo.ContextMenu"))
        // Shows the group above as the table's right-click menu.
        PopupHandler.installUnknownPopupHandler(table, group, ActionManager.getInstance())
        // Enter and Ctrl/Cmd+Page Down open the source of the selected method
        val inputMap = table.getInputMap(JComponent.WHEN_FOCUSED)
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), navigateToSourceId)
        // Cmd on macOS and Ctrl elsewhere.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, if (SystemInfo.isMac) InputEvent.META_DOWN_MASK else InputEvent.CTRL_DOWN_MASK), navigateToSourceId)
        table.getActionMap().put(navigateToSourceId, object : AbstractAction() {
            override fun actionPerformed(e: ActionEvent) {
                navigateToSource()
            }
        })
        // One growing column with no insets, so the scroll pane fills the whole panel.
        setLayout(MigLayout("insets 0", "[grow]"))
        add(ScrollPaneFactory.createScrollPane(table), "grow, push")
    }

    /**
     * Rows are set first and the empty text is recomputed before the columns are touched. With a
     * null configuration, the first column falls back to ThreadStatus.INVOCATIONS_TITLE and
     * instrumentation is true.
     */
    fun showMethodNodes(methodNodes: List<MethodNode<MethodDescriptor>>, cpuConfiguration: CpuConfiguration?) {
        this.cpuConfiguration = cpuConfiguration
        model.setItems(methodNodes)
        updateEmptyText(table)
        val columnInfos = model.getColumnInfos()
        val instrumentationColumns: MutableList<ColumnInfo<*, *>> = ArrayList<ColumnInfo<*, *>>()
        for (columnInfo in columnInfos) {
            if (columnInfo is InstrumentationColumn) {
                instrumentationColumns.add(columnInfo)
            }
        }
        // The first InstrumentationColumn in model order is treated as the invocations column, so
        // the model must have at least one.
        val invocationsColumn = instrumentationColumns.first() as InstrumentationColumn
        val invocationsTitle: String = cpuConfiguration?.getThreadStatus()?.getInvocationsTitle() ?: ThreadStatus.INVOCATIONS_TITLE
        invocationsColumn.setName(invocationsTitle)
        invocationsColumn.setInstrumentation(if (cpuConfiguration != null) cpuConfiguration.instrumentation else true)
        // setName changes only the ColumnInfo, so the names are copied to the headers the table
        // already shows.
        refreshColumnHeaders()
    }

    private fun refreshColumnHeaders() {
        val columnModel = table.getColumnModel()
        Collections.list(columnModel.getColumns()).forEachIndexed { index, column ->
            column.setHeaderValue(model.getColumnInfos()[index].name)
        }
        table.getTableHeader().repaint()
    }

    /**
     * Selects the node, scrolls its row into view by the cell rectangle of column 0, and takes
     * focus so that the keyboard shortcuts act on it.
     */
    fun selectNode(methodNode: MethodNode<MethodDescriptor>) {
        table.setSelection(setOf(methodNode))
        val selectedRow = table.getSelectedRow()
        table.scrollRectToVisible(table.getCellRect(selectedRow, 0, true))
        table.requestFocusInWindow()
    }

    fun getSelectedNodeForData(dataId: String): MethodNode<MethodDescriptor>? {
        // Returns null for any other id, so other data lookups get nothing from this panel.
        return if (dataId == methodNodeKey.getName()) table.getSelectedObject() else null
    }

    override fun getData(dataId: String): Any? {
        return getSelectedNodeForData(dataId)
    }

    /**
     * A callable object, so that it can be passed where a function is expected.
     */
    private class GridColorUpdater(private val table: TableView<*>) : (() -> Unit) {
         override fun invoke() {
            updateGridColor()
        }

        fun updateGridColor() {
            var gridColor: Color?
            val lookAndFeel = LafManager.getInstance().getCurrentLookAndFeel()
            // Windows look and feels take a plain Color copied from "control". Others use
            // "Table.gridColor", or gray if that key is unset.
            if (lookAndFeel?.getName()?.startsWith("Windows") == true) {
                gridColor = Color(UIManager.getColor("control").getRGB())
            } else {
                gridColor = UIManager.getColor("Table.gridColor")
                if (gridColor == null) {
                    gridColor = ColorUIResource(Color.GRAY)
                }
            }
            table.setGridColor(gridColor)
        }
    }

    /**
     * The callback registered for look-and-feel changes; it only delegates to the updater.
     */
    private class GridColorRefresher(private val updater: GridColorUpdater) : (() -> Unit) {
         override fun invoke() {
            refreshGridColor()
        }

        fun refreshGridColor() {
            updater.updateGridColor()
        }
    }

    private class NavigateToSourceAction(text: String, description: String, icon: Icon, private val table: TableView<*>, private val panel: MethodTablePanel) : AnAction(text, description, icon) {
        override fun actionPerformed(e: AnActionEvent) {
            panel.navigateToSource()
        }

        override fun update(e: AnActionEvent) {
            val presentation = e.getPresentation()
            // Enabled only while a row is selected.
            presentation.setEnabled(table.getSelectedObject() != null)
        }

    }

    /**
     * Read from the frontend on every access rather than stored, so each use sees the frontend's
     * session at that moment.
     */
    private val session: ProfilerSession
        get() = frontend.getSession()

    /**
     * Does nothing when no row is selected.
     */
    private fun navigateToSource() {
        val selectedNode: MethodNode<MethodDescriptor>? = table.getSelectedObject()
        if (selectedNode != null) {
            SourceNavigator.navigateTo(toNavigationTarget(selectedNode), session.getProject())
        }
    }

    private fun updateEmptyText(table: JBTable) {
        // There are three cases: HPROF snapshots, a graph mode whose session id is this session's
        // (a graph was computed but has no rows), and anything else, which gets an Apply Graph
        // link.
        if (session is SnapshotSession && (session as SnapshotSession).isHeapDump) {
            table.getEmptyText().setText("Graph is not available for HPROF snapshots")
        } else {
            val graphSessionId: String? = GraphManager.Factory.getInstance(session.getProject()).getGraphMode()?.getSessionId()
            if (graphSessionId == session.getSessionId()) {
                table.getEmptyText().setText("No profiling data was recorded")
            } else {
                table.getEmptyText().setText("No graph was calculated. Click on ")
                table.getEmptyText().appendText("Apply Graph", SimpleTextAttributes.LINK_ATTRIBUTES, object : ActionListener {
                    override fun actionPerformed(e: ActionEvent?) {
                        // The event is built from a synthetic key event on the table and the
                        // frontend toolbar's data context, so the action runs as it would from the
                        // toolbar.
                        val event = AnActionEvent.createFromInputEvent(KeyEvent(table, 0, 0, 0, 0, ' '), "graphHotspots", Presentation(), frontend.getToolbar().getToolbarDataContext())
                        ActionUtil.getAction("ZendeNo.ApplyGraph").actionPerformed(event)
                    }
                })
                table.getEmptyText().appendText(" above.")
            }
        }
    }

}
