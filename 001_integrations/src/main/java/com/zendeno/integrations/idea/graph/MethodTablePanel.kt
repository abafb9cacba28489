/*
 * Lists method nodes in a single-selection table. The table has speed search, a context menu with
 * "Navigate To Source" and the ZendeNo menu action, and Enter and Ctrl/Cmd+Page Down bound to
 * source navigation. setData swaps the rows and CPU configuration, then renames and reconfigures
 * the invocations column to match. When the table is empty, its text explains why: HPROF snapshots
 * have no graph, the current graph belongs to this session but holds no data, or no graph was
 * calculated, in which case a link runs the "Apply Graph" action. As a DataProvider it hands the
 * selected node to actions.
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
import com.intellij.util.ui.JBUI
import com.zendeno.integrations.commands.GraphConfiguration
import com.zendeno.integrations.commands.ThreadStatus
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.FrontendPanel
import com.zendeno.integrations.idea.HprofSession
import com.zendeno.integrations.idea.ProfilingSession
import com.zendeno.integrations.idea.util.ActionRegistry
import com.zendeno.integrations.idea.source.SourceNavigator
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.awt.event.KeyEvent
import java.util.Collections
import javax.swing.AbstractAction
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.KeyStroke
import javax.swing.ListSelectionModel
import net.miginfocom.swing.MigLayout

class MethodTablePanel(private val frontendPanel: FrontendPanel) : JPanel(), DataProvider {
    private val model = MethodTableModel()
    private val table: TableView<MethodNode<MethodDescriptor>>
    /**
     * Stored by setData. It can stay null when the caller has no CPU configuration.
     */
    private var configuration: GraphConfiguration.CpuConfiguration? = null
    private val session: ProfilingSession
        get() = frontendPanel.session

    init {
        table = TableView<MethodNode<MethodDescriptor>>(model)

        table.rowHeight = JBUI.scale(22)
        val tableConfigurator = TableConfigurator(table)
        tableConfigurator.configure()
        // frontendPanel is passed as the parent disposable, so the listener is removed when that
        // panel is disposed.
        LafManager.getInstance().addLafManagerListener(LafChangeListener(tableConfigurator), frontendPanel)

        // updateColumnHeaders matches view columns to model.columnInfos by index, which holds only
        // while columns cannot be moved.
        table.tableHeader.reorderingAllowed = false
        table.selectionModel.selectionMode = ListSelectionModel.SINGLE_SELECTION

        TableMouseHandler(this).installOn(table)

        // Run here so the empty table already shows a message before any setData call.
        updateEmptyText(table)

        TableSpeedSearch(table).setClearSearchOnNavigateNoMatch(true)

        val popupActionGroup = DefaultActionGroup();
        popupActionGroup.add(NavigateToSourceAction(
            "Navigate To Source",
            "Navigate to the source code of the selected method",
            AllIcons.Actions.EditSource,
            table,
            this
        ));
        popupActionGroup.addSeparator()
        popupActionGroup.add(ActionManager.getInstance().getAction("ZendeNo.ShowInZendeNo.ContextMenu"))
        // Attaches the context menu to right-clicks on the table.
        PopupHandler.installUnknownPopupHandler(table, popupActionGroup, ActionManager.getInstance())

        val inputMap = table.getInputMap(JComponent.WHEN_FOCUSED)
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), NAVIGATE_TO_SOURCE);
        // Navigation uses Cmd+Page Down on macOS and Ctrl+Page Down elsewhere.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, if (SystemInfo.isMac) KeyEvent.META_MASK else KeyEvent.CTRL_MASK), NAVIGATE_TO_SOURCE);
        table.actionMap.put(NAVIGATE_TO_SOURCE, object: AbstractAction() {
            override fun actionPerformed(e: ActionEvent) {
                navigateToSelectedSource()
            }
        });

        layout = MigLayout("insets 0", "[grow]")
        add(ScrollPaneFactory.createScrollPane(table), "grow, push")
    }

    fun setData(methodNodes: List<MethodNode<MethodDescriptor>>, configuration: GraphConfiguration.CpuConfiguration?) {
        this.configuration = configuration
        // Replacing the items refreshes the rows. The empty text is recomputed afterwards because
        // the session's graph state may have changed.
        model.items = methodNodes
        updateEmptyText(table)
        // Requires the model to have an InvocationsColumnInfo. first() throws if none is present.
        val invocationsColumnInfo = model.columnInfos.filterIsInstance<InvocationsColumnInfo>().first()
        invocationsColumnInfo.name = configuration?.threadStatus?.invocationsTitle ?: ThreadStatus.INVOCATIONS_TITLE
        // With no configuration the column falls back to the default title and to instrumented =
        // true, so counts are shown.
        invocationsColumnInfo.instrumented = configuration?.instrumentation ?: true
        // Header text is copied into the table columns, so renaming a ColumnInfo alone is not
        // enough.
        updateColumnHeaders()
    }

    private fun updateColumnHeaders() {
        val columns = Collections.list(table.columnModel.columns)
        columns.forEachIndexed { i, column ->
          column.headerValue = model.columnInfos.get(i).name
        }
        table.tableHeader.repaint()
    }

    fun selectMethodNode(methodNode: MethodNode<MethodDescriptor>) {
        // Selection goes by node object, and the scroll uses the row the table reports as selected
        // after that.
        table.setSelection(Collections.singleton(methodNode))
        val row = table.getSelectedRow()
        table.scrollRectToVisible(table.getCellRect(row, 0, true));
        // Focus moves to the table so keyboard navigation works right away.
        table.requestFocusInWindow()
    }

    fun getNodeForDataId(dataId: String) : MethodNode<MethodDescriptor>? {
        // Returns the selected row's node, or null when nothing is selected or the id does not
        // match.
        if (dataId == methodNode().name) {
            return table.selectedObject
        }
        return null
    }

    override fun getData(dataId: String): Any? {
        return getNodeForDataId(dataId)
    }

    private fun navigateToSelectedSource() {
        val node = table.selectedObject
        // With no selection, Enter or the shortcut does nothing.
        if (node != null) {
            val target = toNavigationTarget(node)
            SourceNavigator.navigateTo(target, session.project)
        }
    }

    private fun updateEmptyText(table: JBTable) {
        // True only when the session is an HprofSession that reports its graph as unavailable.
        // Other session types give false.
        val isHprof = (session as? HprofSession)?.isGraphUnavailable() == true

        if (isHprof) {
            table.emptyText.setText("Graph is not available for HPROF snapshots")
        } else {
            val graph = GraphManager.graphService.forProject(session.project).result
            // The project graph belongs to this session, so an empty table means the session
            // recorded nothing. A missing graph or one from another session falls through to the
            // "Apply Graph" prompt.
            if (graph?.sessionId == session.id) {
                table.emptyText.setText("No profiling data was recorded");
            } else {
                table.emptyText.setText("No graph was calculated. Click on ")
                table.emptyText.appendText("Apply Graph", SimpleTextAttributes.LINK_ATTRIBUTES, object: ActionListener {
                    override fun actionPerformed(e: ActionEvent) {
                        // The link sits outside any action toolbar, so an AnActionEvent is built
                        // from a synthetic key event on the table with the frontend toolbar's data
                        // context. This lets "Apply Graph" run as if it were triggered there.
                        val actionEvent = AnActionEvent.createFromInputEvent(KeyEvent(table, 0,0,0,0, ' '),
                            "graphHotspots",
                            Presentation(),
                            frontendPanel.toolbar.getToolbarDataContext())
                        ActionRegistry.getAction("ZendeNo.ApplyGraph").actionPerformed(actionEvent)
                    }
                })
                table.emptyText.appendText(" above.")
            }
        }
    }

    companion object {
        /**
         * Key shared by the input map and the action map to tie both shortcuts to the same
         * navigation action.
         */
        const val NAVIGATE_TO_SOURCE = "navigateToSource";
    }
}
