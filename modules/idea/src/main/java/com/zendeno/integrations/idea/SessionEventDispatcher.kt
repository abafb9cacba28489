/*
 * Reloads a canceled session on the UI thread, using its id.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.application.ApplicationManager
import com.zendeno.integrations.handlers.CanceledListener

object SessionEventDispatcher : CanceledListener {
    override fun canceled(id: String) {
        // An id with no session gives null, and nothing is reloaded.
        ApplicationManager.getApplication().invokeLater { SessionManager.getInstance().getSession(id)?.reload() }
    }
}
