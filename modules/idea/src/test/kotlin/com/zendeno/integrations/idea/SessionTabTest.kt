package com.zendeno.integrations.idea

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class SessionTabTest {
    @Test
    fun `the tab toolbar shows ZendeNo, closing the tab or the project cleans the session up`(@TempDir dir: File) {
        HostFixture(dir).use {
            it.host.perform("action", "ZendeNo.Attach")
            it.awaitLog("AttachProfilingCommand")
            it.host.perform("tab", "Attach #1", "ZendeNo.ShowZendeNo")
            it.awaitLog("ShowFrontendWindowCommand")
            it.host.perform("tab", "Attach #1", "Close")
            it.awaitLog("CleanupFrontendSessionCommand")
            assertEquals(0, it.host.toolWindow.contentManager.contentCount)
            it.host.perform("action", "ZendeNo.Attach")
            it.awaitLog("received AttachProfilingCommand", 2)
            it.host.perform("close")
            it.awaitLog("received CleanupFrontendSessionCommand", 2)
        }
    }
}
