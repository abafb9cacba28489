/*
 * Checks that ZendeNo.Attach sends an attach command carrying the project's src/main/java source
 * root, and that each attach opens its own tool-window tab, numbered from 1.
 */
package com.zendeno.integrations.idea

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class AttachTest {
    @Test
    fun `attach sends the project to ZendeNo and opens a numbered Attach tab`(@TempDir dir: File) {
        HostFixture(dir).use {
            it.host.perform("action", "ZendeNo.Attach")
            val log = it.awaitLog("AttachProfilingCommand")
            assertTrue(log.contains("src${File.separator}main${File.separator}java"), log)
            it.host.perform("action", "ZendeNo.Attach")
            // The count of 2 includes the line left by the first attach, so this waits only for
            // the second command.
            it.awaitLog("received AttachProfilingCommand", 2)
            val titles = it.host.toolWindow.contentManager.contents.map { c -> c.displayName }
            assertEquals(listOf("Attach #1", "Attach #2"), titles)
        }
    }
}
