/*
 * Base for session actions that are disabled while the session view needs a refresh, and that
 * subclasses can hide for particular sessions.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.Icon

abstract class ConditionalSessionAction(text: String, description: String, icon: Icon) :
    SessionAction(text, description, icon) {

    override fun updatePresentation(session: ToolSession, e: AnActionEvent) {
        e.presentation.isEnabled = !session.view.needsRefresh
        e.presentation.isVisible = isVisibleFor(session)
    }

    protected open fun isVisibleFor(session: ToolSession): Boolean {
        return true
    }

    /**
     * Only a read-only session that holds a heap dump counts as not modifiable; every other
     * session is modifiable.
     */
    protected fun isModifiable(session: ToolSession): Boolean {
        return session !is ReadOnlySession || !session.isHeapDump()
    }
}
