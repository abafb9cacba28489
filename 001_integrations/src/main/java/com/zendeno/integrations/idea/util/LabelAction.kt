/*
 * A toolbar item that only displays fixed text. Clicking it does nothing, and the toolbar shows
 * the panel built by createComponent instead of a button.
 */
package com.zendeno.integrations.idea.util

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.CustomComponentAction
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

class LabelAction(val text: String) : AnAction(), CustomComponentAction {

    override fun actionPerformed(e: AnActionEvent) {
        // Only shows a label, there is nothing to do
    }

    fun createComponent(presentation: Presentation, place: String): JComponent {
        val panel = JPanel()
        panel.setLayout(BorderLayout())
        panel.add(JLabel(text), BorderLayout.WEST)
        // Adds 6 pixels of DPI-scaled padding to the left and right of the label.
        UIUtil.addInsets(panel, JBUI.insets(0, 6, 0, 6))
        return panel
    }

    override fun createCustomComponent(presentation: Presentation): JComponent {
        // Every custom component is built with the "toolbar" place.
        return createComponent(presentation, "toolbar")
    }
}
