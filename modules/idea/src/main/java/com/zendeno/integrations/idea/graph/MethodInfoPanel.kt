/*
 * Builds the panel once in init: a row with the time summary, then a toolbar holding one dropdown
 * group with two analysis actions. The toolbar's target component is the panel itself, so its
 * actions can reach the method node through getData. When the panel is attached to a window,
 * addNotify binds F11 to the group on the enclosing root pane.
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
import com.zendeno.integrations.idea.icon16
import com.zendeno.integrations.idea.support.formatDuration
import com.zendeno.integrations.idea.support.formatNumber
import com.zendeno.integrations.idea.support.getActionById
import java.awt.event.KeyEvent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JRootPane
import net.miginfocom.swing.MigLayout

/**
 * Popup content that shows this method's total time and, for instrumented data, its invocation
 * count, with a toolbar for opening it in ZendeNo.
 */
@Suppress("UnstableApiUsage")
internal class MethodInfoPanel(
    val methodNode: MethodNode<MethodDescriptor>,
    cumulatedAnalysisType: AnalysisType,
    val element: PsiElement
) : JPanel(), DataProvider {
    /**
     * The second constructor argument, true, makes the group a popup, shown as one dropdown button
     * holding both actions.
     */
    private val navigationGroup = object : DefaultActionGroup("Show in ZendeNo", true) {}.apply {
        templatePresentation.icon = icon16
        // METHOD is listed first, followed by the cumulated analysis type chosen by the caller.
        add(AnalysisType.METHOD.getAction())
        add(cumulatedAnalysisType.getAction())
    }

    init {
        // The layout is one growing column that wraps; the inset is scaled for the screen's DPI.
        layout = MigLayout("wrap, insets ${JBUI.scale(1)}", "[grow]")
        // split keeps the summary component added next in the same cell as this label.
        add(JLabel("This method:"), "split")
        val simpleColoredComponent = SimpleColoredComponent()
        with(simpleColoredComponent) {
            append(formatDuration(methodNode.value), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
            append(" total time", SimpleTextAttributes.REGULAR_ATTRIBUTES)
            val cpuConfiguration = GraphManager.getInstance(element.project).graph?.cpuConfiguration
            if (cpuConfiguration != null && cpuConfiguration.instrumentation && methodNode.count > 0) {
                append(", ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
                append(
                    formatNumber(methodNode.count),
                    SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES
                )
                // The plural flag is count != 1, so a count of 1 takes the singular name and a
                // count of 5 the plural.
                append(
                    " " + cpuConfiguration.threadStatus.getInvocationsName(methodNode.count != 1L),
                    SimpleTextAttributes.REGULAR_ATTRIBUTES
                )
            }
        }
        add(simpleColoredComponent)
        val actionGroup = DefaultActionGroup()
        actionGroup.add(navigationGroup)
        val actionToolbar = ActionManager.getInstance()
            .createActionToolbar("profilingNavigationPopup", actionGroup, true)
        // No space is reserved for the overflow icon, which keeps the toolbar compact.
        actionToolbar.setReservePlaceAutoPopupIcon(false)
        actionToolbar.setTargetComponent(this)
        add(actionToolbar.component, "gapleft push, gaptop ${JBUI.scale(1)}")
    }

    /**
     * Looks up the action registered under this type's actionKey.
     */
    private fun AnalysisType.getAction(): AnAction = getActionById(actionKey)

    override fun getData(dataId: String): MethodNode<MethodDescriptor>? {
        return when (dataId) {
            MethodDataKeys.methodNodeKey().name -> methodNode
            else -> null
        }
    }

    override fun addNotify() {
        super.addNotify()
        // The root pane exists only once the panel is inside a window, so this runs here rather
        // than in init; if there is no root pane, no shortcut is registered.
        val parentRootPane: JRootPane? = UIUtil.getParentOfType(JRootPane::class.java, this)
        if (parentRootPane != null) {
            navigationGroup.registerCustomShortcutSet(KeyEvent.VK_F11, 0, parentRootPane)
        }
    }
}
