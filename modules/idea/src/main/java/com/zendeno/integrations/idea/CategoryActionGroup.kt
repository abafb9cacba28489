/*
 * Groups the probe items of one category into a popup or plain action group whose children are the
 * fixed array given at construction.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.zendeno.integrations.commands.ProbeDescriptor

internal class CategoryActionGroup(
    private val probes: Array<ProbeItem>,
    val categoryEntry: Map.Entry<String, List<ProbeDescriptor>>, name: String?, popup: Boolean
) : ActionGroup(name, popup) {
    /**
     * The event is ignored, and the same array is returned on every call.
     */
    override fun getChildren(e: AnActionEvent?): Array<ProbeItem> {
        return probes
    }
}
