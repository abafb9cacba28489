/*
 * Session action that is disabled while the session's panel is loading, with its visibility
 * decided by isVisible.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.Icon

abstract class SessionToggleAction(text: String, description: String, icon: Icon) : SessionActionBase(text, description, icon)
{
    /**
     * False only for snapshot sessions that are heap dumps; every other session counts as
     * available.
     */
    protected fun isAvailable(session: ProfilerSession): Boolean =
        session !is SnapshotSession || !session.isHeapDump

    protected open fun isVisible(session: ProfilerSession): Boolean = true

    override fun onUpdate(session: ProfilerSession, e: AnActionEvent) {
        e.presentation.isEnabled = !session.frontendPanel.isLoading
        e.presentation.isVisible = isVisible(session)
    }
}
