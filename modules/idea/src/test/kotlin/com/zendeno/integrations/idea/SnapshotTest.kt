/*
 * Opening a .hprof file in the editor hands it to ZendeNo. The editor then closes, and a snapshot
 * tab appears that says no graph is available. Opening the same dump again reuses that tab.
 */
package com.zendeno.integrations.idea

import com.intellij.openapi.fileEditor.FileEditorManager
import com.zendeno.integrations.idea.graph.onEdt
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class SnapshotTest {
    @Test
    fun `opening a heap dump hands it to ZendeNo in a snapshot tab without a graph`(@TempDir dir: File) {
        HostFixture(dir).use {
            val editor = onEdt { FileEditorManager.getInstance(it.host.project).openFile(it.host.findFile("dump.hprof"), true).single() }
            // Reading editor.component twice must give the same instance.
            assertSame(editor.component, editor.component)
            it.awaitLog("LoadSnapshotCommand")
            assertTrue(it.shown.contains("[editor] closed dump.hprof"), it.shown)
            val window = it.host.describeToolWindow()
            assertTrue(window.contains("tab \"dump.hprof\""), window)
            assertTrue(window.contains("Graph is not available for HPROF snapshots"), window)
            // A second open of the same dump brings the existing session forward, so the tab count
            // stays at 1.
            it.host.perform("open", "dump.hprof")
            it.awaitLog("ShowFrontendWindowCommand")
            assertEquals(1, it.host.toolWindow.contentManager.contentCount)
        }
    }
}
