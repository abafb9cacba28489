/*
 * The toolbar form of navigating to the selected row, alongside the key binding and the
 * double-click handler; the table is read only by update.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.ui.table.TableView
import javax.swing.Icon

class NavigateToSourceAction(
    text: String,
    description: String,
    icon: Icon,
    private val table: TableView<*>,
    private val graphPanel: GraphPanel
) : AnAction(text, description, icon) {
    override fun actionPerformed(e: AnActionEvent) {
        graphPanel.navigateToSelected()
    }

    override fun update(e: AnActionEvent) {
        // Enabled only while a row is selected.
        e.presentation.isEnabled = table.selectedObject != null
    }
}
