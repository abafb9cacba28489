package com.zendeno.integrations.netbeans.launch

import com.zendeno.integrations.core.Session
import com.zendeno.integrations.handler.ActivationHandler
import com.zendeno.integrations.handler.SessionController
import com.zendeno.integrations.handler.SessionHandler
import com.zendeno.integrations.handler.SessionListener

object SessionFactory {
    @JvmStatic
    fun createSession(sessionHandler: ProfilingRunner): Session {
        // The runner is cast to each handler role, so it must implement SessionHandler,
        // SessionListener and SessionController.
        return Session(sessionHandler as SessionHandler,
                 sessionHandler as SessionListener,
                 null,
                 sessionHandler as SessionController,
                 object : ActivationHandler {
                     // The session id is ignored; activating any session raises the runner's
                     // window.
                     override fun activate(sessionId: String) {
                         sessionHandler.bringWindowToFront()
                     }
                 })
    }
}
