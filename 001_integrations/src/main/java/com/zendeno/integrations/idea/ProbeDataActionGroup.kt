/*
 * Popup group listing the panel's per-category probe groups. It reads categoryGroups again on
 * every open, so groups replaced by setProbeDescriptors appear without rebuilding this group.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.Icon

class ProbeDataActionGroup(name: String, description: String, icon: Icon,
                           private val frontendPanel: FrontendPanel, private val action: AnAction?)
    : ActionGroup(name, description, icon) {

    init {
        isPopup = true
    }

    override fun getChildren(e: AnActionEvent?): Array<ActionGroup> {
        // Sessions without recording support get an empty popup.
        if (frontendPanel.session.supportsRecordings()) {
            return frontendPanel.categoryGroups.toTypedArray()
        }
        return emptyArray()
    }
}
