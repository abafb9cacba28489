/*
 * Exposes a fixed array of probe toggle actions as an action group, returning that same array
 * whenever children are requested.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.zendeno.integrations.commands.ProbeDescriptor

class CategoryActionGroup(
    private val toggles: Array<ProbeToggleAction>,
    private val entry: Map.Entry<String, List<ProbeDescriptor>>,
    name: String,
    popup: Boolean
) : ActionGroup(name, popup) {

    /**
     * Ignores the event, so the children never change after construction.
     */
    override fun getChildren(e: AnActionEvent?): Array<ProbeToggleAction> {
        return toggles
    }
}
