/*
 * Drives requests that start on the ZendeNo side: opening a heap dump, replying to a graph request
 * with no data, and asking the IDE to show itself. The test checks the resulting tab selection and
 * the error notification.
 */
package com.zendeno.integrations.idea

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class ZendeNoRequestsTest {
    @Test
    fun `ZendeNo opens a heap dump, reports an error and brings its session forward`(@TempDir dir: File) {
        val dump = File(dir, "demo/dump.hprof")
        val noGraph = File(dir, "empty.graph").apply { writeText("") }
        // Each wait line holds the script until the IDE has sent that command. An empty graph file
        // makes the later graph request fail with the "No cpu data recorded" error.
        val script = "wait AttachProfilingCommand\nhprof $dump\nwait LoadSnapshotCommand\ngraph $noGraph\nwait ShowFrontendWindowCommand\nshowide\n"
        HostFixture(dir, script).use {
            it.host.perform("action", "ZendeNo.Attach")
            it.awaitLog("received LoadSnapshotCommand")
            val contents = it.host.toolWindow.contentManager
            // Attach #1 is selected first, so finding the dump tab selected afterwards shows that
            // showide moved the selection.
            contents.setSelectedContent(contents.findContent("Attach #1"))
            it.host.perform("tab", "Attach #1", "ZendeNo.ShowZendeNo")
            it.awaitLog("script showide")
            it.host.waitFor(300)
            val window = it.host.describeToolWindow()
            assertTrue(window.contains("tab \"dump.hprof\" (selected)"), window)
            assertTrue(it.shown.contains("[notification ERROR, ZendeNo error] An error occurred in ZendeNo: No cpu data recorded"), it.shown)
        }
    }
}
