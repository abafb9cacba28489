/*
 * Builds a small panel for one method node. It shows the node's total time in bold and, when the
 * project's graph was instrumented, its invocation count. A toolbar holds a "Show in ZendeNo"
 * group containing the plain method analysis and the cumulated analysis passed in. The toolbar
 * targets this panel, so its actions get the node through getData. F11 is bound to the group once
 * the panel sits in a root pane.
 */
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
import com.zendeno.integrations.idea.ProfilerIcons
import com.zendeno.integrations.idea.util.ActionRegistry
import com.zendeno.integrations.idea.util.formatDuration
import com.zendeno.integrations.idea.util.formatNumber
import java.awt.event.KeyEvent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JRootPane
import net.miginfocom.swing.MigLayout

/**
 * Shows a method node's total time, an optional invocation count and a "Show in ZendeNo"
 * toolbar.
 */
class MethodInfoPanel(private val methodNode: MethodNode<MethodDescriptor>, cumulatedAnalysisType: AnalysisType,
                      val element: PsiElement
) : JPanel(), DataProvider {
    /**
     * Kept as a field so addNotify can register the F11 shortcut on it after construction.
     */
    private val actionGroup: ShowInZendeNoActionGroup

    init {
        actionGroup = ShowInZendeNoActionGroup("Show in ZendeNo", true);
        actionGroup.getTemplatePresentation().setIcon(ProfilerIcons.profilerIcon())

        actionGroup.add(getAnalysisAction(AnalysisType.METHOD));
        actionGroup.add(getAnalysisAction(cumulatedAnalysisType));

        // One growing column that wraps after each component. Insets are scaled for HiDPI.
        layout = MigLayout("wrap, insets " + JBUI.scale(1), "[grow]")

        val label = JLabel("This method:")
        // "split" keeps the label and the value on the same row.
        add(label, "split")

        val valueComponent = SimpleColoredComponent()
        valueComponent.append(formatDuration(methodNode.value), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES);
        valueComponent.append(" total time", SimpleTextAttributes.REGULAR_ATTRIBUTES);
        val project = element.getProject();
        val graph = GraphManager.graphService.forProject(project).result;
        val configuration = graph?.cpuConfiguration
        // The count is omitted when the project has no graph result, when instrumentation is off,
        // or when the count is zero.
        if (configuration != null && configuration.instrumentation && methodNode.count > 0) {
            valueComponent.append(", ", SimpleTextAttributes.REGULAR_ATTRIBUTES);
            valueComponent.append(formatNumber(methodNode.count), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES);
            // The flag selects the plural form, so a count of 1 gives the singular name and 3
            // gives the plural.
            valueComponent.append(" " + configuration.threadStatus.getInvocationsName(methodNode.count != 1L), SimpleTextAttributes.REGULAR_ATTRIBUTES);
        }
        add(valueComponent);

        val toolbarGroup = DefaultActionGroup();
        toolbarGroup.add(actionGroup);
        val toolbar = ActionManager.getInstance().createActionToolbar("profilingNavigationPopup", toolbarGroup, true);
        toolbar.setReservePlaceAutoPopupIcon(false);
        // Actions in the toolbar take their data context from this panel, so getData below
        // supplies the method node.
        toolbar.setTargetComponent(this);
        add(toolbar.component, "gapleft push, gaptop " + JBUI.scale(1));
    }

    private fun getAnalysisAction(type: AnalysisType): AnAction {
        return ActionRegistry.getAction(type.getActionKey());
    }

    override fun getData(dataId: String) : Any? {
        return getMethodNodeForDataId(dataId);
    }

    fun getMethodNodeForDataId(dataId: String) : MethodNode<MethodDescriptor>? {
        // Answers only the data id whose name matches methodNode().name. Every other id gets null.
        return if (dataId == methodNode().name) methodNode else null
    }

    override fun addNotify() {
        super.addNotify()
        // The root pane exists only once the panel is attached, so the shortcut cannot be
        // registered in init. Without a root pane no shortcut is set.
        val rootPane = UIUtil.getParentOfType(JRootPane::class.java, this)
        rootPane?.let { actionGroup.registerCustomShortcutSet(KeyEvent.VK_F11, 0, it) }
    }
}
