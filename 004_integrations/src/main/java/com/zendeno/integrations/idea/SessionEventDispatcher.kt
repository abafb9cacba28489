package com.zendeno.integrations.idea

import com.intellij.openapi.application.ApplicationManager
import com.zendeno.integrations.callbacks.MessageHandler

object SessionEventDispatcher : MessageHandler {
    override fun onMessage(id: String) {
        // The reload is deferred to the UI thread, and an unknown id is ignored.
        ApplicationManager.getApplication().invokeLater { SessionManager.instance.getSession(id)?.reload() }
    }
}
