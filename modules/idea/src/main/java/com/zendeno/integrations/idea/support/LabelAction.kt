/*
 * Toolbar entry that shows fixed text as a plain label in place of a button. Clicking it does
 * nothing.
 */
package com.zendeno.integrations.idea.support

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import javax.swing.JLabel
import javax.swing.JPanel

class LabelAction(val label: String) : AnAction(), CustomComponentAction {
    override fun createCustomComponent(presentation: Presentation) =
        JPanel(BorderLayout()).apply {
            add(JLabel(label), BorderLayout.WEST)
            // Gives 6 pixels of space on the left and right of the label.
            UIUtil.addInsets(this, JBUI.insets(0, 6, 0, 6))
        }

    override fun actionPerformed(e: AnActionEvent) {}
}
