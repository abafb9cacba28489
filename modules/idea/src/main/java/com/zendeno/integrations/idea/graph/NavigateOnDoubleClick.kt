/*
 * A double-click in the graph table navigates to the selected row's source; returning true marks
 * the click as handled.
 */
package com.zendeno.integrations.idea.graph

import com.intellij.ui.DoubleClickListener
import java.awt.event.MouseEvent

class NavigateOnDoubleClick(private val graphPanel: GraphPanel) : DoubleClickListener() {
    override fun onDoubleClick(event: MouseEvent): Boolean {
        graphPanel.navigateToSelected()
        return true
    }
}
