/*
 * Base for actions that act on the ProfilerSession found in the event's data context under
 * ProfilerSession.key. When no session is present, actionPerformed and update return without doing
 * anything, leaving the presentation as it was.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.Icon

abstract class SessionActionBase(text: String, description: String, icon: Icon) : AnAction(text, description, icon)
{
    final override fun actionPerformed(e: AnActionEvent)
    {
        val panel = e.getData(ProfilerSession.key) ?: return

        performSessionAction(panel, e)
    }

    protected abstract fun performSessionAction(session: ProfilerSession, e: AnActionEvent)

    /**
     * Final so subclasses can only hook in through onUpdate, which always receives a non-null
     * session.
     */
    final override fun update(e: AnActionEvent)
    {
        val panel = e.getData(ProfilerSession.key) ?: return

        onUpdate(panel, e)
    }

    protected open fun onUpdate(session: ProfilerSession, e: AnActionEvent)
    {
    }
}
