package com.zendeno.integrations.netbeans.launch

import com.zendeno.integrations.launcher.IdeConnector

object SessionFactory {
    @JvmStatic
    fun createSession(runner: ProfilingRunner): IdeConnector {
        // The runner is the error and navigation handler.
        return IdeConnector(runner,
                 runner,
                 null,
                 null,
                 // The session id is ignored; activating any session raises the runner's
                 // window.
                 { runner.bringWindowToFront() })
    }
}
