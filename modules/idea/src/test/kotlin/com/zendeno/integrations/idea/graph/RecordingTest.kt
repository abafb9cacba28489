/*
 * Checks the recording toggles of a session. CPU and memory toggles send recording commands, and
 * memory while CPU is on asks for confirmation. The probe menu is built from probes announced by
 * ZendeNo, and a probe item sends its own command. A later sync from ZendeNo overrides all toggle
 * states.
 */
package com.zendeno.integrations.idea.graph

import com.zendeno.integrations.commands.RecordingType
import com.zendeno.integrations.idea.HostFixture
import com.zendeno.integrations.idea.ProbeDataGroup
import com.zendeno.integrations.idea.ProbeItem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class RecordingTest {
    @Test
    fun `recording toggles send commands, CPU with memory asks first, probes come from ZendeNo and ZendeNo syncs the toggles`(@TempDir dir: File) {
        // After attach, the script sends the probe list, waits for a probe toggle, then syncs
        // memory on and only the files probe on.
        HostFixture(dir, "wait AttachProfilingCommand\nprobes\nwait SetProbeRecordingCommand\nsync MEMORY files\n").use {
            // The probe lines are read from the recorded graph file, which must be registered
            // before Attach starts the executable.
            it.recordedGraph("probe jdbc Databases JDBC calls\nprobe files IO File operations\n")
            it.host.perform("action", "ZendeNo.Attach")
            it.awaitLog("sent ProbeNameDataCommand")
            it.host.perform("tab", "Attach #1", "CPU recording")
            it.awaitLog("recordingType=CPU enabled=true")
            // Cancel declines the CPU-with-memory warning, so this first attempt sends no memory
            // command.
            System.setProperty("zendeno.ide.answer", "Cancel")
            try {
                it.host.perform("tab", "Attach #1", "Memory recording")
            } finally {
                System.clearProperty("zendeno.ide.answer")
            }
            assertTrue(it.shown.contains("not recommended to record CPU and allocation data at the same time"), it.shown)
            it.host.perform("tab", "Attach #1", "Memory recording")
            // Splitting on the text and subtracting 1 counts occurrences; exactly 1 shows the
            // cancelled attempt sent nothing.
            assertEquals(1, it.awaitLog("recordingType=memory enabled=true").split("recordingType=memory").size - 1)

            val panel = frontendOf(it)
            val menu = onEdt { panel.toolbar.actions.filterIsInstance<ProbeDataGroup>().single().getChildren(null) }
            assertEquals(listOf("Databases", "IO"), menu.map { group -> group.templatePresentation.text })
            // Destructuring relies on the menu order shown above: jdbc first, files second.
            val (jdbc, files) = menu.map { group -> group.getChildren(null).single() as ProbeItem }
            assertEquals("JDBC calls", jdbc.templatePresentation.text)
            onEdt { panel.toolbar.perform(jdbc) }
            it.awaitLog("probeName=jdbc enabled=true")

            it.awaitLog("sent SyncRecordingsCommand")
            // After the sync, memory is on and CPU is off. files is on, and jdbc is off although
            // it was enabled just before.
            until("the toggles to follow ZendeNo") { panel.recordingItems.getValue(RecordingType.MEMORY).isChecked }
            assertFalse(panel.recordingItems.getValue(RecordingType.CPU).isChecked)
            assertTrue(files.isChecked)
            assertFalse(jdbc.isChecked)
        }
    }
}
