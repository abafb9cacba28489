/*
 * Base for session actions: it disables them while the panel's updatesDisabled flag is set and
 * lets subclasses hide them through isVisibleFor.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.Icon

abstract class SessionAction(text: String, description: String, icon: Icon)
    : ProfilerAction(text, description, icon) {

    override fun updatePresentation(session: ProfilingSession, e: AnActionEvent) {
        e.presentation.isEnabled = !session.frontendPanel.updatesDisabled
        e.presentation.isVisible = isVisibleFor(session)
    }

    protected open fun isVisibleFor(session: ProfilingSession): Boolean = true

    /**
     * True for any session that is not an HprofSession, and for an HprofSession that is not
     * offline.
     */
    protected fun isOnlineSession(session: ProfilingSession): Boolean =
            session !is HprofSession || !session.isOffline
}
