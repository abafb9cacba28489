package com.zendeno.integrations.idea.graph

import java.awt.event.ActionEvent
import javax.swing.AbstractAction

/**
 * Bound to Enter and Ctrl/Cmd+Page Down in the table.
 */
class NavigateKeyAction(private val graphPanel: GraphPanel) : AbstractAction() {
    override fun actionPerformed(e: ActionEvent) {
        graphPanel.navigateToSelected()
    }
}
