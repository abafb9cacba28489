/*
 * Base for toolbar actions that work on a tool session. Both action handling and presentation
 * updates take the session from the event's data context and do nothing when the event or the
 * session is null. Subclasses implement perform and may override updatePresentation; both entry
 * points are final, so this lookup always runs first.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.Icon

abstract class SessionAction(text: String, description: String, icon: Icon) : AnAction(text, description, icon) {

    final override fun actionPerformed(e: AnActionEvent?) {
        if (e == null) return
        val session = e.getData(ToolSession.sessionKey)
        if (session != null) {
            perform(session, e)
        }
    }

    final override fun update(e: AnActionEvent?) {
        if (e == null) return
        val session = e.getData(ToolSession.sessionKey)
        if (session != null) {
            updatePresentation(session, e)
        }
    }

    protected abstract fun perform(session: ToolSession, e: AnActionEvent)

    /**
     * By default the presentation is left unchanged.
     */
    protected open fun updatePresentation(session: ToolSession, e: AnActionEvent) {

    }
}
