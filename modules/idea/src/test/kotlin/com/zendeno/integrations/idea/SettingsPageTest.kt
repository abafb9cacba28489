/*
 * Checks that applying the settings page writes the executable path and the open-new-window flag
 * into zendeno.xml, and that an executable path that does not exist is refused with a dialog.
 */
package com.zendeno.integrations.idea

import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class SettingsPageTest {
    @Test
    fun `applying the settings page stores the executable and the window flag in zendeno xml`(@TempDir dir: File) {
        HostFixture(dir, configured = false).use {
            it.host.perform("settings", "ZendeNo executable:=${it.executable}", "Always open new windows in ZendeNo=true")
            val stored = File(it.config, "zendeno.xml").readText()
            assertTrue(stored.contains("name=\"executablePath\" value=\"${it.executable}\""), stored)
            assertTrue(stored.contains("name=\"openNewWindow\" value=\"true\""), stored)
        }
    }

    @Test
    fun `a missing executable is refused`(@TempDir dir: File) {
        HostFixture(dir, configured = false).use {
            it.host.perform("settings", "ZendeNo executable:=${File(dir, "none")}")
            assertTrue(it.shown.contains("[dialog Settings] ZendeNo executable not found."), it.shown)
            // The fixture was built with configured=false, so no zendeno.xml existed before; the
            // refused apply must not create one.
            assertFalse(File(it.config, "zendeno.xml").isFile)
        }
    }
}
