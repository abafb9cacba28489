/*
 * Popup toolbar group that lists the probe category groups of its FrontendPanel. The groups are
 * read each time the menu is built, so the menu follows updateProbeList.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.Icon

class ProbeDataGroup(
    text: String?, description: String?, icon: Icon?, private val owner: FrontendPanel,
    private val action: AnAction?
) : ActionGroup(text, description, icon) {
    init {
        isPopup = true
    }

    /**
     * An inactive session yields an empty array, which leaves the popup empty.
     */
    private val probeGroups: Array<ActionGroup>
        get() = if (owner.session.isActive) owner.probeGroups.toTypedArray() else emptyArray()

    override fun getChildren(e: AnActionEvent?): Array<ActionGroup> {
        return probeGroups
    }
}
