/*
 * On the UI thread, brings a selected session's project forward and shows its tab with a refresh
 * to run on show; unknown ids are ignored.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.application.ApplicationManager

class SessionSelectListener(private val manager: SessionManager) : Function1<String, Unit> {
    override fun invoke(sessionId: String) {
        ApplicationManager.getApplication().invokeLater {
            manager.getSession(sessionId)?.let {
                it.bringProjectToFront()
                it.showInToolWindow(RefreshSessionAction(it))
            }
        }
    }
}
