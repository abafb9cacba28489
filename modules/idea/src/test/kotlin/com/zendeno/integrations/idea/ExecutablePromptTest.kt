/*
 * Covers attaching and opening a dump while no executable is configured. With nothing chosen, a
 * file chooser is shown and no session starts. A chosen executable is used at once and saved in
 * the plugin settings.
 */
package com.zendeno.integrations.idea

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class ExecutablePromptTest {
    @Test
    fun `without an executable attach asks for one and stops when none is chosen`(@TempDir dir: File) {
        HostFixture(dir, configured = false).use {
            // With the property cleared, the chooser returns no selection, which is the "none
            // chosen" case.
            System.clearProperty("zendeno.ide.chooseFile")
            it.host.perform("action", "ZendeNo.Attach")
            assertTrue(it.shown.contains("[file chooser Select ZendeNo Executable]"), it.shown)
            assertEquals(0, it.host.toolWindow.contentManager.contentCount)
            // No log file shows that no executable was ever started.
            assertTrue(!it.log.exists())
        }
    }

    @Test
    fun `the chosen executable is stored and used`(@TempDir dir: File) {
        HostFixture(dir, configured = false).use {
            System.setProperty("zendeno.ide.chooseFile", it.executable)
            try {
                it.host.perform("open", "dump.hprof")
            } finally {
                System.clearProperty("zendeno.ide.chooseFile")
            }
            it.awaitLog("LoadSnapshotCommand")
            assertEquals(it.executable, ZendeNoSettingsProvider.getInstance().state.executablePath)
        }
    }
}
