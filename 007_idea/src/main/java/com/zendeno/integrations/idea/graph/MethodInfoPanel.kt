package com.zendeno.integrations.idea.graph

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.psi.PsiElement
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.zendeno.integrations.commands.AnalysisType
import com.zendeno.integrations.data.MethodDescriptor
import com.zendeno.integrations.data.MethodNode
import com.zendeno.integrations.idea.Icons
import com.zendeno.integrations.idea.actions.ActionUtil
import com.zendeno.integrations.idea.actions.DurationFormatter
import java.awt.event.KeyEvent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JRootPane
import net.miginfocom.swing.MigLayout

/**
 * Shows the total time of one method node and a toolbar for opening it in ZendeNo; as
 * DataProvider it hands out that node.
 */
class MethodInfoPanel(
        private val methodNode: MethodNode<MethodDescriptor>,
        cumulatedAnalysisType: AnalysisType,
        val element: PsiElement
) : JPanel(), DataProvider {

    /**
     * A popup group that shows its own text in the toolbar; addNotify binds F11 to it.
     */
    private val actionGroup = ShowInZendeNoGroup("Show in ZendeNo", true)
    
    init {
        actionGroup.templatePresentation.icon = Icons.logoIcon
        // Two entries: the per-method analysis and the cumulated type given by the caller, each
        // looked up by its action key.
        actionGroup.add(createAnalysisAction(AnalysisType.METHOD))
        actionGroup.add(createAnalysisAction(cumulatedAnalysisType))

        // One growing column that wraps after each component, with insets of one pixel scaled for
        // the screen.
        layout = MigLayout("wrap, insets ${JBUI.scale(1)}", "[grow]")
        // "split" lets the time label that follows share this cell with the caption.
        add(JLabel("This method:"), "split")
        val timeLabel = SimpleColoredComponent()
        timeLabel.append(DurationFormatter.formatDuration(methodNode.value), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
        timeLabel.append(" total time", SimpleTextAttributes.REGULAR_ATTRIBUTES)
        val graphManager = GraphManager.getInstance(element.project)
        val graphSession: GraphSession? = graphManager.getGraphMode()
        val configuration = graphSession?.cpuConfiguration
        // A count of 1 asks getInvocationsName for the singular form, any other positive count for
        // the plural.
        if (configuration != null && configuration.instrumentation && methodNode.count > 0) {
            timeLabel.append(", ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
            timeLabel.append(DurationFormatter.formatGrouped(methodNode.count), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
            timeLabel.append(
                    " ${configuration.getThreadStatus().getInvocationsName(methodNode.count != 1L)}",
                    SimpleTextAttributes.REGULAR_ATTRIBUTES)
        }
        add(timeLabel)
        val actionManager = ActionManager.getInstance()
        val group = DefaultActionGroup()
        group.add(actionGroup)
        // A horizontal toolbar holding only the nested group, so the group's popup opens from one
        // button.
        val actionToolbar = actionManager.createActionToolbar("profilingNavigationPopup", group, true)
        actionToolbar.setReservePlaceAutoPopupIcon(false)
        // Targeting this panel makes the toolbar's actions read their data from getData, and so
        // receive this panel's method node.
        actionToolbar.setTargetComponent(this)
        // "gapleft push" moves the toolbar to the right edge of its cell.
        add(actionToolbar.getComponent(), "gapleft push, gaptop ${JBUI.scale(1)}")
    }

    private fun createAnalysisAction(analysisType: AnalysisType): AnAction {
        return ActionUtil.getAction(analysisType.actionKey)
    }

    fun getMethodNodeForKey(dataId: String): MethodNode<MethodDescriptor>? {
        return if (dataId == MethodNodeKey.getDataKey().name) methodNode else null
    }

    override fun getData(dataId: String): Any? {
        return getMethodNodeForKey(dataId)
    }

    /**
     * The F11 shortcut is registered only once the panel sits in a root pane; with none there is
     * no shortcut, and every addNotify registers it again.
     */
    override fun addNotify() {
        super.addNotify()
        var rootPane = UIUtil.getParentOfType(JRootPane::class.java, this)
        if (rootPane != null) {
            actionGroup.registerCustomShortcutSet(KeyEvent.VK_F11, 0, rootPane)
        }
    }

    /**
     * Returns true so the group's text is shown next to its icon in the toolbar, not the icon
     * alone.
     */
    class ShowInZendeNoGroup(name: String, popup: Boolean) : DefaultActionGroup(name, popup) {
        override fun displayTextInToolbar(): Boolean {
            return true
        }
    }

}
