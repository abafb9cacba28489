/*
 * Follows one attach session through its tab toolbar. Show ZendeNo, closing the tab and closing
 * the whole project each reach ZendeNo as commands. After the tab is closed, its table stays
 * detached from look-and-feel updates.
 */
package com.zendeno.integrations.idea

import com.intellij.ide.ui.LafManager
import com.zendeno.integrations.idea.graph.frontendOf
import com.zendeno.integrations.idea.graph.onEdt
import com.zendeno.integrations.idea.graph.tableOf
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Color
import java.io.File

class SessionTabTest {
    @Test
    fun `the tab toolbar shows ZendeNo, closing the tab or the project cleans the session up`(@TempDir dir: File) {
        HostFixture(dir).use {
            it.host.perform("action", "ZendeNo.Attach")
            it.awaitLog("AttachProfilingCommand")
            it.host.perform("tab", "Attach #1", "ZendeNo.ShowZendeNo")
            it.awaitLog("ShowFrontendWindowCommand")
            // The table is captured while its tab still exists, because after Close it can no
            // longer be reached through the tool window.
            val table = tableOf(frontendOf(it))
            it.host.perform("tab", "Attach #1", "Close")
            it.awaitLog("CleanupFrontendSessionCommand")
            assertEquals(0, it.host.toolWindow.contentManager.contentCount)
            // the closed tab's table no longer follows look-and-feel changes
            onEdt { table.gridColor = Color.MAGENTA; LafManager.getInstance().run { setCurrentLookAndFeel(currentLookAndFeel) } }
            assertEquals(Color.MAGENTA, table.gridColor)
            // A fresh session is needed so that closing the project has something to clean up.
            it.host.perform("action", "ZendeNo.Attach")
            it.awaitLog("received AttachProfilingCommand", 2)
            it.host.perform("close")
            // The count of 2 includes the cleanup already sent by closing the tab, so this one
            // comes from closing the project.
            it.awaitLog("received CleanupFrontendSessionCommand", 2)
        }
    }
}
