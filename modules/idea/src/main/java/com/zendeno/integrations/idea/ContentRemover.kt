package com.zendeno.integrations.idea

import com.intellij.openapi.wm.ToolWindow
import com.intellij.ui.content.Content

/**
 * Removes the content of a map entry from the given tool window.
 */
class ContentRemover(val entry: Map.Entry<SessionPanel, Content>,
                     val toolWindow: ToolWindow) : Runnable {
    override fun run() {
        // The true argument asks the content manager to dispose the removed content as well.
        toolWindow.contentManager.removeContent(entry.value, true)
    }
}
